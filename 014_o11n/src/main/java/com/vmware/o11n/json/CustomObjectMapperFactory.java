/*
 * Builds a Jackson ObjectMapper that reads both Jackson and JAXB annotations and applies a fixed
 * set of inclusion and enum options; each call returns a new, independently configured mapper.
 */
package com.vmware.o11n.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

/**
 * Creates ObjectMapper instances that honour both Jackson and JAXB annotations.
 */
public class CustomObjectMapperFactory {
	
	/**
	 * Creates a new customized ObjectMapper.
	 */
	public static ObjectMapper getCustomObjectMapper() {
	    ObjectMapper res = new ObjectMapper();
        // The pair consults the Jackson introspector first and falls back to the JAXB one, so a
        // Jackson annotation wins where both annotate the same property.
        res.setAnnotationIntrospector(new AnnotationIntrospectorPair(
                new JacksonAnnotationIntrospector(), new JaxbAnnotationIntrospector(TypeFactory.defaultInstance())));
        // Properties whose value is null are left out of the output rather than written as null.
        res.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        res.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        res.enable(MapperFeature.USE_WRAPPER_NAME_AS_PROPERTY_NAME);
        res.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        res.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        return res;
	}
}
