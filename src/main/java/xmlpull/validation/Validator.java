package xmlpull.validation;

/**
 * 
 * Validates the XML described by a validation context object.
 */
public interface Validator {

    /**
     * 
     * Validates the given context.
     * 
     * @param info information for the whole XML portion.
     * @throws ValidationException if the validation wasn't successful.
     */
    public void validate(ValidationInfo info) throws ValidationException;
}
