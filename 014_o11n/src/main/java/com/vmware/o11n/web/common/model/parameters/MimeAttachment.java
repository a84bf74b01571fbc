/*
 * Represents a file attachment as a name, a MIME type and raw content, bound from XML attributes
 * and a content element. serialize and deserialize go through the model MimeAttachment and
 * MimeAttachmentConverter with the remote context. toModelObject and fromModelObject copy the
 * three fields to and from that model object. toObject hands a model object to callers.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.fileattachment.MimeAttachmentConverter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(name = "mime-attachment")
@XmlAccessorType(XmlAccessType.FIELD)
public class MimeAttachment extends Value {
    
    @XmlAttribute
    @XmlJavaTypeAdapter(value=UnsafeCharacterTrimmer.class)
    private String name;
    
    @XmlAttribute(name="mime-type")
    @XmlJavaTypeAdapter(value=UnsafeCharacterTrimmer.class)
    private String mimeType;
    
    /**
     * JAXB maps a byte array to base64 text in XML.
     */
    @XmlElement
    private byte[] content;
    
    /**
     * Set only by deserialize; toObject returns it when set, and otherwise builds a model object
     * from the current fields for attachments built from XML or setters.
     */
    @XmlTransient
    private ch.dunes.model.fileattachment.MimeAttachment mimeObject;
 
    @Override
    public String serialize() {
        StringBuffer sb = new StringBuffer();
        MimeAttachmentConverter converter = new MimeAttachmentConverter();

        try {
            // A fresh model object is built from the current fields on each call, so setter
            // changes always reach the text.
            converter.toString(sb, toModelObject(), ConvertorContext.REMOTE_CONTEXT);
        } catch (ConvertorException e) {
            throw new RestApiException(e.getMessage(), e);
        }
        return sb.toString();
    }
    
    @Override
    public void deserialize(String value) {
        MimeAttachmentConverter converter = new MimeAttachmentConverter();
        
        try {
            
            // The parsed model object is stored before its fields are copied out; if conversion
            // throws, the fields and the stored object stay as they were.
            this.mimeObject = (ch.dunes.model.fileattachment.MimeAttachment)
                    converter.toObject(value, null, ConvertorContext.REMOTE_CONTEXT);
            
        } catch (ConvertorException e) {
            throw new RestApiException(e.getMessage(), e);
        }
        
        fromModelObject(mimeObject);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }    
    
    /**
     * Copies the three fields into a new model object on every call.
     */
    private ch.dunes.model.fileattachment.MimeAttachment toModelObject() {   
            ch.dunes.model.fileattachment.MimeAttachment mimeObject 
                    = new ch.dunes.model.fileattachment.MimeAttachment();
            
            mimeObject.setName(this.name);
            mimeObject.setMimeType(this.mimeType);
            mimeObject.setContent(this.content);
            
            return mimeObject;
    }

    private void fromModelObject(ch.dunes.model.fileattachment.MimeAttachment mimeObject) {
        this.name = mimeObject.getName();
        this.mimeType = mimeObject.getMimeType();
        this.content = mimeObject.getContent();
    }

    @Override
    public String getObjectType() {
        return "MimeAttachment";
    }
    
    @Override
    public Object toObject() {
        // After deserialize the stored model object is returned even if setters later changed the
        // fields; otherwise a new one is built from the current fields.
        return this.mimeObject != null ? this.mimeObject : toModelObject();
    }

}
