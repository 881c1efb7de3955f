package xmlpull.impl;

import xmlpull.PullFactory;

public abstract class AbstractPullFactory extends PullFactory {
    /**
     * Protected constructor to prevent instantiation except by subclasses.
     */
    protected AbstractPullFactory() {
    }
}
