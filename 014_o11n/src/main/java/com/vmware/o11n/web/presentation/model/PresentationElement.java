package com.vmware.o11n.web.presentation.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.springframework.util.StringUtils;

@XmlSeeAlso(
{
	PrimaryField.class, Group.class
})
@XmlType(name = "PresentationElement", propOrder =
{
	"id",
	"hidden",
	"displayName",
	"description",
	"messages"
})
@XmlAccessorType(XmlAccessType.FIELD)
// top-level presentation element
// can be either a field or a group of fields
public abstract class PresentationElement
{
	// Optional in the XML, so the identifier may be null; Field equality and hashing allow for
	// this.
	@XmlAttribute(name = "id", required = false)
	private String id;

	@XmlElement(name = "description")
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	private String description;

	@XmlElement(name = "display-name")
	@XmlJavaTypeAdapter(UnsafeCharacterTrimmer.class)
	private String displayName;

	@XmlAttribute(name = "hidden")
	private boolean hidden = false;

	// Messages are serialized both ways; decorators below are deliberately not.
	@JsonProperty("messages")
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
	@JsonSubTypes(@JsonSubTypes.Type(name = "message", value = PresentationMessageInfo.class))
	@XmlElementWrapper(name = "messages")
	@XmlElements(@XmlElement(name = "message", type = PresentationMessageInfo.class))
	private List<PresentationMessageInfo> messages = new ArrayList<PresentationMessageInfo>();

	// internal use only, not to be serialized
	@XmlTransient
	@JsonIgnore private List<BaseDecorator> decorators = new ArrayList<BaseDecorator>();

	public String getIdentifier()
	{
		return (this.id);
	}

	public void setIdentifier(String id)
	{
		this.id = id;
	}

	public String getDescription()
	{
		return (this.description);
	}

	public void setDescription(String desc)
	{
		this.description = desc;
	}

	public String getDisplayName()
	{
		return (this.displayName);
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public List<PresentationMessageInfo> getMessages()
	{
		return messages;
	}

	public void setMessages(List<PresentationMessageInfo> messages)
	{
		doSetMessages(messages);
	}

	/**
	 * do the setting of the messages
	 * 
	 * @param messages the messages to set
	 */
	private void doSetMessages(List<? extends IPresentationMessage> messages)
	{
		// Passing this element's own list back in is a no-op; clearing it first would otherwise
		// empty both.
		if (messages != this.messages)
		{
			// we want to keep the initial object:
			this.messages.clear();
			if (messages != null)
			{
				for (IPresentationMessage msg : messages)
				{
					// Each message is wrapped in a new PresentationMessageInfo, so the element
					// never holds the caller's objects.
					this.messages.add(new PresentationMessageInfo(msg));
				}
			}
		}
	}

	/**
	 * Add an error to this element's message list with severity WARNING, using
	 * the provided message (or the exception message if empty) as the summary
	 */
	public void handleError(String code, String message, Throwable t)
	{
		// A null severity is turned into WARNING by the overload.
		this.handleError(null, code, message, t);
	}

	/**
	 * Add an error to this element's message list with the provided severity and
	 * use the provided message as the summary and the exception's message as
	 * details
	 */
	public void handleError(IPresentationMessage.Severity severity, String code, String message, Throwable t)
	{
		// add to message list
		PresentationMessageInfo messageInfo = new PresentationMessageInfo();
		messageInfo.setCode(code);
		if (null == severity)
		{
			severity = IPresentationMessage.Severity.WARNING;
		}
		messageInfo.setSeverityInfo(PresentationMessageSeverityInfo.parseSeverity(severity));
		if (!StringUtils.hasText(message))
		{
			// With an empty message the summary and details both become the exception message; t
			// must not be null, since its message is always read.
			message = t.getMessage();
		}
		messageInfo.setSummary(message);
		messageInfo.setDetails(t.getMessage());
		// Duplicates are skipped according to PresentationMessageInfo.equals, which compares the
		// wrapped messages.
		if (!this.messages.contains(messageInfo))
		{
			this.messages.add(messageInfo);
		}
	}

	@JsonIgnore
	public List<? extends BaseDecorator> getDecorators()
	{
		return decorators;
	}

	@JsonIgnore
	public void setDecorators(List<BaseDecorator> decorators)
	{
		this.decorators = decorators;
	}

	public void addDecorator(BaseDecorator decorator)
	{
		decorators.add(decorator);
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public abstract void accept(PresentationElementVisitor visitor);
}
