/*
 * Represents a reference to an inventory object, identified either by a catalog href or by a type
 * and id. Its serialized form is a URI string. serialize prefers the href, decoding its catalog
 * path into that URI, and otherwise builds the URI from type and id. deserialize parses such a URI
 * back into id and type and then derives the href from them, so afterwards both forms are filled
 * in. toString, toObject and serialize(String) all go through serialize.
 */
package com.vmware.o11n.web.common.model.parameters;

import ch.dunes.model.type.Type;
import ch.dunes.util.StringUtil;
import ch.dunes.util.URI;

import com.vmware.o11n.sdk.exception.InvalidObjectReferenceException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.util.DunesURIHelper;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.URLUtils;
import com.vmware.o11n.web.UnsafeCharacterTrimmer;
import com.vmware.o11n.web.common.model.Value;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * General dunes object parameter value POJO.
 *
 */
@XmlType(name = "sdk-object")
@XmlAccessorType(XmlAccessType.FIELD)
public class SDKObject extends Value {

  private static final long serialVersionUID = 1L;

  private static final String ID_CATEGORY_SEPARATOR = "_";

  @XmlAttribute
  private String type;

  @XmlAttribute(name = "href")
  private String hRef;

  @XmlAttribute(name = "id")
  private String id;

  @XmlAttribute(name = "display-value")
  @XmlJavaTypeAdapter(value = UnsafeCharacterTrimmer.class)
  private String displayValue;

  public SDKObject() {
    // empty constructor - this constructor is required for unmarshalling use.
  }

  public SDKObject(String type, String id) {
    this.type = type;
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getHRef() {
    return hRef;
  }

  public void setHRef(String hRef) {
    this.hRef = hRef;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String serialize() {

    String result = null;

    // An href takes precedence whenever it is set, even if id and type are also present.
    if (hRef != null) {
      // Try to interpret the href.
      // Support only catalog link for now.
      result = decodeHRef();

      if (result == null) {
        throw new InvalidObjectReferenceException(hRef);
      }

    } else if (id != null && type != null) {
      // the objectRef is null - try to construct the reference from id and
      // type.
      result = DunesURIHelper.createDunesUri(type, id);

      if (result == null) {
        throw new InvalidObjectReferenceException(type, id);
      }

    } else {
      // The input data should have, at least, a type and id fields -
      // otherwise it is not possible to serialize the
      // JSON data as required by the vCO.
      throw new IllegalStateException("Parameter of type: " + type + " did not have objectRef or id.");
    }

    return result;
  }

  private String decodeHRef() {
    try {

      String[] decodedSegments;
      int index = hRef.indexOf("/catalog");
      if (index < 0) {
        throw new InvalidObjectReferenceException(hRef);
      }

      // Skips "/catalog" and the one character after it; for an href ending in "/catalog/A/B/C"
      // the rest "A/B/C" decodes to segments A, B and C, giving createDunesUri(A, B, C), and any
      // segments past the third are ignored.
      String objectPart = hRef.substring(index + "/catalog".length() + 1);
      decodedSegments = URLUtils.decodePathSegments(URLUtils.decode(objectPart));

      // For objects in the 'catalog' service - the structure of the segments
      // is <DunesBaseResource> : <categoryOrType> : <id>
      if (decodedSegments.length < 3) {
        throw new InvalidObjectReferenceException(hRef);
      }

      return DunesURIHelper.createDunesUri(decodedSegments[0], decodedSegments[1], decodedSegments[2]);

    } catch (UnsupportedEncodingException e) {
      throw new RestApiException(e);
    }

  }

  @Override
  public void deserialize(String value) {

    // Blank input returns at once and leaves every field unchanged.
    if (StringUtil.isBlank(value)) {
      return;
    }

    // Input in typed string form is reduced to the value held by the returned holder before being
    // parsed as a URI.
    Type.TypeValueHolder valueHolder = Type.fromTypedStringRepresentation(value);
    if (valueHolder != null) {
      value = valueHolder.value;
    }

    URI uri = DunesURIHelper.toUri(value);

    if (null != uri) {
      this.id = uri.getId();
      this.type = uri.getDunesObjectName();
    }

    // Action ids are extended with the category and name query parameters, so id 7 with category c
    // and name n becomes "7_c.n", and that combined id is used for both the id field and the href.
    if (this.type != null && this.type.equals("Action")) {
      String actionId = this.id + "_" + uri.getQuery().get("category") + "." + uri.getQuery().get("name");
      this.id = actionId;
      this.hRef = InventoryServiceUtils.getQueryHref(DunesURIHelper.extractNamespace(this.type), DunesURIHelper.extractSimpleType(this.type), actionId);
    } else if (this.id != null && this.type != null) {
      this.hRef = InventoryServiceUtils.getQueryHref(DunesURIHelper.extractNamespace(this.type), DunesURIHelper.extractSimpleType(this.type), id);
    }
  }

  @Override
  public String toString() {
    // Only the missing-reference IllegalStateException becomes an empty string; an invalid href or
    // reference still throws.
    try {
      return serialize();
    } catch (IllegalStateException e) {
      return "";
    }
  }

  @Override
  public String serialize(String targetType) {
    // Takes the target type only when none is set, and the assignment stays on this object after
    // the call.
    if (StringUtil.isBlank(type)) {
      type = targetType;
    }

    return serialize();
  }

  public void setDisplayValue(String value) {
    displayValue = value;
  }

  protected String getDisplayValue() {
    return displayValue;
  }

  /**
   * May be null when the object was built from an href alone.
   */
  @Override
  public String getObjectType() {
    return getType();
  }

  @Override
  public Object toObject() {
    // The object form is the serialized URI string, so it throws in the same cases as serialize.
    return serialize();
  }
}
