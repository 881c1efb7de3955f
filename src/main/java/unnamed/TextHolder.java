/*
 * A view model holding a single text2 string with getter and setter.
 */
package unnamed;

public interface TextHolder extends ControllerModel {

    void setText2(String text2);

    String getText2();

}
