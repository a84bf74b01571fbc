/*
 * Converts Locale values to and from strings for JAXB, splitting on the first underscore into
 * language and country, and passing null through both ways.
 */
package com.vmware.o11n.sdk.util;

import java.util.Locale;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocaleAdapter extends XmlAdapter<String, Locale> {

	@Override
	public Locale unmarshal(String v) throws Exception {
		if(v == null) {
			return null;
		}
		// The limit of 2 keeps all text after the first underscore as the country, so "en_US_x"
		// gives language "en" and country "US_x".
		String[] component = v.split("_", 2);
		if(component.length == 2) {
			return new Locale(component[0], component[1]);
		} else {
			return new Locale(component[0]);
		}
	}

	@Override
	public String marshal(Locale v) throws Exception {
		return v == null ? null : v.toString();
	}
}
