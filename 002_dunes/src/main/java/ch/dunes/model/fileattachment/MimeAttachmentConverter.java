package ch.dunes.model.fileattachment;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Displayable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import java.util.Base64;

/**
 * Convertor of MimeAttachment values. The string form is the URL-encoded name, the URL-encoded
 * MIME type and the Base64 content, separated by ":".
 */
public class MimeAttachmentConverter implements Convertor, Displayable {

    private static final String SEP = ":";

    public MimeAttachmentConverter() {
    }

    @Override
    public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        if (value == null) {
            return null;
        }
        // Limit -1 keeps empty trailing parts, so an empty content still gives three parts. Name
        // and type are URL-encoded and Base64 has no ":", so exactly two separators are expected.
        // Example: "a.txt:text%2Fplain:aGk=".
        String[] parts = value.split(SEP, -1);
        if (parts.length != 3) {
            throw new ConvertorException("Bad MimeAttachment format");
        }
        try {
            MimeAttachment attachment = new MimeAttachment();
            attachment.setName(URLDecoder.decode(parts[0], "UTF-8"));
            attachment.setMimeType(URLDecoder.decode(parts[1], "UTF-8"));
            attachment.setContent(Base64.getDecoder().decode(parts[2]));
            return attachment;
        } catch (UnsupportedEncodingException e) {
            throw new ConvertorException("Unable to read MimeAttachment", e);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 and malformed %-escapes both throw IllegalArgumentException and are
            // reported here.
            throw new ConvertorException("Bad MimeAttachment content", e);
        }
    }

    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
        if (!(value instanceof MimeAttachment)) {
            throw new ConvertorException("Not a MimeAttachment : " + value);
        }
        MimeAttachment attachment = (MimeAttachment) value;
        try {
            // A null name, type or content is written as empty, so it reads back as "" or an empty
            // array, never null.
            buffer.append(URLEncoder.encode(attachment.getName() == null ? "" : attachment.getName(), "UTF-8"));
            buffer.append(SEP);
            buffer.append(URLEncoder.encode(attachment.getMimeType() == null ? "" : attachment.getMimeType(), "UTF-8"));
            buffer.append(SEP);
            buffer.append(Base64.getEncoder().encodeToString(attachment.getContent() == null ? new byte[0] : attachment.getContent()));
        } catch (UnsupportedEncodingException e) {
            throw new ConvertorException("Unable to write MimeAttachment", e);
        }
    }

    @Override
    public String toDisplayValue(String value) {
        // Shows only the decoded name before the first ":". A string without a separator displays
        // as empty.
        int sep = value == null ? -1 : value.indexOf(SEP);
        if (sep < 0) {
            return "";
        }
        try {
            return URLDecoder.decode(value.substring(0, sep), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.substring(0, sep);
        }
    }

    @Override
    public String toDisplayValue(Object value) {
        return value instanceof MimeAttachment ? ((MimeAttachment) value).getName() : "";
    }
}
