/*
 * Holds what a validation problem refers to: a locator, a name, an optional value and an attribute
 * index, which ValidationException carries as its context.
 */
package xmlpull.validation;

import xmlpull.LocationInfo;

public class ValidationInfo {
    protected LocationInfo locator;
    protected final String name;
    protected String value;
    /**
     * Stores the attributeIndex argument unchecked.
     */
    protected final int position;


    public ValidationInfo(LocationInfo locator, String name, int attributeIndex) {
        // Leaves value null.
        this(locator, name, attributeIndex, null);
    }

    /**
     * Stores every argument as given, with no null checks.
     */
    public ValidationInfo(LocationInfo locator, String name, int attributeIndex, String value) {
        super();
        this.locator = locator;
        this.name = name;
        this.position = attributeIndex;
        this.value = value;
    }

    public LocationInfo getLocator() {
        return locator;
    }

    /**
     * Name of the xml context.
     */
    public String getName() {
        return name;
    }

    /**
     * The attribute index given at construction.
     */
    public int getPosition() {
        return position;
    }
}
