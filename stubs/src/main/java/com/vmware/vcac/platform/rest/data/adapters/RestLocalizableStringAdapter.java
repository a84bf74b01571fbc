// Stand-in for the automation platform's XML adapter of localizable strings (text or "{messageKey}" kept as written).
package com.vmware.vcac.platform.rest.data.adapters;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Carries a localizable string through XML; surrounding whitespace of the XML text is dropped.
 */
public class RestLocalizableStringAdapter extends XmlAdapter<String, String> {

    @Override
    public String unmarshal(String value) {
        return value == null ? null : value.trim();
    }

    @Override
    public String marshal(String value) {
        return value;
    }
}
