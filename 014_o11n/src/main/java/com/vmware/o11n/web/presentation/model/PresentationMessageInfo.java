/*
 * Wraps an IPresentationMessage for XML and JSON binding. Getters read through to the wrapped
 * message, while each setter stores its part and rebuilds a PresentationMessage from all four
 * stored parts. A message wrapped by the constructor is replaced by the first setter call.
 */
package com.vmware.o11n.web.presentation.model;

import ch.dunes.log.IgnoredException;

import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.presentation.service.PresentationMessage;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class is for the purpose of serialization to a web format
 * and deserialization from web to java. It will delegate all
 * calls to the underlying IPresentationMessage.
 */
@XmlType(name = "elementMessage", propOrder =
{
	"summary",
	"details"
})
public class PresentationMessageInfo implements IPresentationMessage
{
	// The getters read only from msg; the four fields below only feed buildPresentationMessage.
	private IPresentationMessage msg;
	private Severity severity;
	private String code;
	private String summary;
	private String details;

	public PresentationMessageInfo()
	{
	}

	public PresentationMessageInfo(IPresentationMessage msg)
	{
		if (msg == null)
		{
			throw new IllegalArgumentException("The 'msg' argument cannot be null.");
		}
		this.msg = msg;
	}

	@XmlAttribute(name = "code", required = false)
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	public String getCode()
	{
		// Returns null until a message exists, even after setCode if the rebuild failed.
		return (msg != null) ? msg.getCode() : null;
	}

	public void setCode(String code)
	{
		this.code = code;
		buildPresentationMessage();
	}

	@XmlAttribute(name = "severity", required = true)
	public PresentationMessageSeverityInfo getSeverityInfo()
	{
		return (msg != null)
		        ? PresentationMessageSeverityInfo.parseSeverity(msg.getSeverity())
		        : null;
	}

	public void setSeverityInfo(PresentationMessageSeverityInfo severityInfo)
	{
		// A null severityInfo throws NullPointerException here, before any rebuild.
		this.severity = severityInfo.toPresentationMessageSeverity();
		buildPresentationMessage();
	}

	@XmlElement(name = "Summary", required = true)
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	public String getSummary()
	{
		return (msg != null) ? msg.getSummary() : null;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
		buildPresentationMessage();
	}

	@XmlElement(name = "Details", required = false)
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	public String getDetails()
	{
		return (msg != null) ? msg.getDetails() : null;
	}

	public void setDetails(String details)
	{
		this.details = details;
		buildPresentationMessage();
	}

	// Parts that have not been set yet are passed as null, e.g. after setCode alone. If the
	// PresentationMessage constructor throws, msg keeps its previous value.
	private void buildPresentationMessage()
	{
		try
		{
			this.msg = new PresentationMessage(code, severity, summary, details);
		}
		catch (Exception e)
		{
			// failures are ignored; the previous message is kept
			IgnoredException.ignore(e);
		}
	}

	public Severity getSeverity()
	{
		return (msg != null) ? msg.getSeverity() : null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof PresentationMessageInfo))
		{
			return false;
		}

		PresentationMessageInfo other = (PresentationMessageInfo) o;
		// Equality and hash depend only on the wrapped message, so two wrappers without one are
		// equal. PresentationElement.handleError's contains check relies on this.
		return (msg == null)
		        ? other.msg == null
		        : msg.equals(other.msg);
	}

	@Override
	public int hashCode()
	{
		return (msg == null) ? 0 : msg.hashCode();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName()
		        + ": "
		        + ((msg == null) ? "[null]" : msg.toString());
	}
}
