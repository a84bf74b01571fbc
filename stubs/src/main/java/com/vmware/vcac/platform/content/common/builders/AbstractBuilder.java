// Stand-in for the automation platform's base of nested builders (build, and done() back to the parent builder).
package com.vmware.vcac.platform.content.common.builders;

/**
 * A builder of T that may be nested in a parent builder; {@link #done()} returns to the parent.
 */
public abstract class AbstractBuilder<T, Parent> {

    private final Parent parent;

    public AbstractBuilder() {
        this(null);
    }

    public AbstractBuilder(Parent parent) {
        this.parent = parent;
    }

    public abstract T build();

    public Parent done() {
        return parent;
    }

    protected Parent getParent() {
        return parent;
    }
}
