// Stand-in for the automation platform's form given inline as a layout.
package com.vmware.vcac.platform.content.forms;

import java.io.Serializable;

import com.vmware.vcac.platform.content.layout.Layout;

/**
 * A form whose layout is given directly.
 */
public class StaticForm implements FormReference, Serializable {

    private static final long serialVersionUID = 1L;

    private Layout layout;

    protected StaticForm() {
    }

    public StaticForm(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    public <T> T accept(FormReferenceVisitor<T> visitor) {
        return visitor.visited(this);
    }
}
