package com.vmware.o11n.json;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class MappingJacksonHttpMessageConverter2 extends MappingJackson2HttpMessageConverter {


	private static final String PARAMETER_FORMAT = "v";
	private static final String FORMAT_NAME = "5.1.1";

	@Override
	protected boolean canRead(MediaType mediaType) {

		// A request with no Content-Type is always accepted.
		if (mediaType == null) {
			return true;
		}
		for (MediaType supportedMediaType : getSupportedMediaTypes()) {
			// we can't use the includes method directly since we need to ensure that the format of the media is correct.
			if (supportedMediaType.includes(mediaType) && checkFormat(mediaType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean canWrite(MediaType mediaType) {
		if (mediaType == null || MediaType.ALL.equals(mediaType)) {
			return true;
		}
		for (MediaType supportedMediaType : getSupportedMediaTypes()) {

			// we can't use the isCompatibleWith method directly since we need to ensure that the format of the media is correct.			
			if (supportedMediaType.isCompatibleWith(mediaType) && checkFormat(mediaType)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkFormat(MediaType mediaType) {

		String formatParameter = mediaType.getParameter(PARAMETER_FORMAT);
		// accept the media type if it has no format or if the format is FORMAT_NAME
		if (formatParameter == null || formatParameter.equals(FORMAT_NAME)) {
			return true;
		}
		return false;
	}
}
