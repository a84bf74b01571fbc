/*
 * Immutable message with a required severity and summary and an optional code and details. The
 * shorter constructors pass null for the missing parts to the four-argument constructor, which
 * enforces the non-null rules. Equality compares all four fields and treats two null codes or two
 * null details as equal. hashCode is derived from the same fields and cached after the first
 * computation.
 */
package com.vmware.o11n.web.presentation.service;

import com.vmware.o11n.web.presentation.model.IPresentationMessage;

public class PresentationMessage implements IPresentationMessage {

	private final String code;
	private final Severity severity;
	private final String summary;
	private final String details;
	/**
	 * Zero means the hash is not yet computed. If the computed hash is itself zero, it is
	 * recomputed on each call and gives the same result, since every field is final.
	 */
	private volatile int cachedHashCode;

	public PresentationMessage(final Severity severity, final String summary) {
		this(severity, summary, null);
	}

	public PresentationMessage(final Severity severity, final String summary, final String details) {
		this(null, severity, summary, details);
	}

	public PresentationMessage(final String code, final Severity severity, final String summary, final String details) {
		if (severity == null) {
			throw new IllegalArgumentException("A PresentationMessage cannot have a null severity.");
		}
		if (summary == null) {
			throw new IllegalArgumentException("A PresentationMessage cannot have a null summary.");
		}
		this.code = code;
		this.severity = severity;
		this.summary = summary;
		this.details = details;
	}

	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public Severity getSeverity() {
		return this.severity;
	}

	@Override
	public String getSummary() {
		return this.summary;
	}

	@Override
	public String getDetails() {
		return this.details;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof PresentationMessage) {
			final PresentationMessage other = (PresentationMessage) o;
			return (this.code == null ? other.code == null : this.code.equals(other.code))
					&& this.severity == other.severity
					&& this.summary.equals(other.summary)
					&& (this.details == null ? other.details == null : this.details.equals(other.details));
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (this.cachedHashCode == 0) {
			int result = 17;
			if (this.code != null) {
				result = 31 * result + this.code.hashCode();
			}
			// The severity adds its ordinal rather than its identity-based hashCode, so the hash
			// stays the same from one run to the next.
			result = 31 * result + this.severity.ordinal();
			result = 31 * result + this.summary.hashCode();
			if (this.details != null) {
				result = 31 * result + this.details.hashCode();
			}
			this.cachedHashCode = result;
		}
		return this.cachedHashCode;
	}

	@Override
	public String toString() {
		return this.severity + ": "
				+ (this.code != null ? this.code : "[no_code]") + ", "
				+ this.summary
				+ (this.details != null ? "  (" + this.details + ")" : "");
	}
}
