// Stand-in for the automation platform's designer-side layout element contract.
package com.vmware.vcac.platform.designer.data.layout;

import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.layout.LayoutElement;

/**
 * A layout element as edited in the designer; converts to the presentation layout element.
 */
public interface DesignerLayoutElement extends HasFieldDependencies {

    LayoutElement convertToPresentation();

    Iterable<FieldDefinition> getFields();
}
