/*
 * Empty abstract base whose protected constructor allows only subclass creation.
 */
package xmlpull;

public abstract class PullFactory {
    protected PullFactory() {
    }
}
