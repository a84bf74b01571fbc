// Stand-in for the automation platform's builder contract of flow elements (with a column span).
package com.vmware.vcac.platform.content.layout.builder;

import com.vmware.vcac.platform.content.layout.LayoutFlowElement;

/**
 * Builds a flow element spanning some columns.
 */
public interface LayoutFlowElementBuilder {

    int getSpan();

    LayoutFlowElementBuilder withSpan(int span);

    LayoutFlowElement build();
}
