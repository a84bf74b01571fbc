package com.vmware.o11n.web.presentation.model;

import java.io.Serializable;

/**
 * A presentation message (warning/error/info) with an identifiable code, a
 * severity level and a summary with optional details
 */
public interface IPresentationMessage extends Serializable
{
	// common
	public static final String CODE_CANNOT_FIND_PARAMETER_WITH_NAME = "VCO-MSG0001";
	public static final String CODE_CANNOT_FIND_SDK_OBJECT = "VCO-MSG0002";

	// cnv: specific to conversion service
	public static final String CODE_CNV_VALUE_CANNOT_BE_CONVERTED_TO_TYPE = "VCO-CNV0001";
	public static final String CODE_CNV_CANNOT_CONVERT_STRING_TO_DATE_USING_ISO = "VCO-CNV0002";
	public static final String CODE_CNV_CANNOT_CONVERT_STRING_TO_DATE_USING_PATTERN = "VCO-CNV0003";
	public static final String CODE_CNV_INVALID_NUMBER_FORMAT_PATTERN = "VCO-CNV0004";

	// cns: specific to constraint service
	public static final String CODE_CNS_CANNOT_ASSIGN_CONSTRAINT_TO_FIELD_TYPE = "VCO-CNS0001";
	public static final String CODE_CNS_INVALID_REGULAR_EXPRESSION = "VCO-CNS0002";
	public static final String CODE_CNS_INVALID_DATE_FORMAT_PATTERN = "VCO-CNS0003";

	// need to update some dependent other fields / parameters along with this
	public static final String CODE_CNS_DEPENDENT_FIELDS_NOT_UPDATED = "VCO-CNS004";

	/**
	 * The short codes are the strings used where a severity is written as text; WARNING is "WARN",
	 * not its enum name.
	 */
	enum Severity
	{
		INFO("INFO"), WARNING("WARN"), ERROR("ERROR");

		private final String shortCode;

		private Severity(String shortCode)
		{
			this.shortCode = shortCode;
		}

		public String getShortCode()
		{
			return this.shortCode;
		}

		/**
		 * Matching is exact and case-sensitive; null or an unknown code throws
		 * IllegalArgumentException rather than returning null.
		 */
		public static Severity parseShortCode(String shortCode)
		{
			if (shortCode == null)
			{
				throw new IllegalArgumentException("Cannot parse null into a IPresentationMessage."
				        + "Severity element");
			}
			for (Severity s : values())
			{
				if (s.getShortCode().equals(shortCode))
				{
					return s;
				}
			}
			throw new IllegalArgumentException("No IPresentationMessage.Severity element with " + "short code '"
			        + shortCode + "'");
		}
	}

	/**
	 * The presentation message code (ex: VCO-MSG0001)
	 */
	public String getCode();

	/**
	 * The presentation message severity: INFO/WARNING/ERROR
	 */
	public Severity getSeverity();

	/**
	 * The presentation message summary. This holds the generic message
	 */
	public String getSummary();

	/**
	 * The presentation message details. This holds specific details applicable
	 * to elements within a presentation group
	 */
	public String getDetails();
}
