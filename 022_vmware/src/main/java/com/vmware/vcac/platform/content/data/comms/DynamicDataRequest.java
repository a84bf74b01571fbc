package com.vmware.vcac.platform.content.data.comms;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.ObjectUtil;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A request for dynamic data.
 */
@XmlType(name="dynamicDataRequest")
@XmlRootElement
public class DynamicDataRequest {

   /**
    * Serialized as repeated "id" elements in XML but as an "ids" array in JSON.
    */
   @XmlElement(name="id", type=String.class)
   @JsonProperty("ids")
   protected Collection<String> ids;

   private String tenantId;

   /**
    * For serializers only; it leaves ids null, which getIds maps to an empty list.
    */
   protected DynamicDataRequest() {
      super();
   }

   public DynamicDataRequest(Collection<String> ids) {
      super();
      Assert.notNull(ids, "Ids was null");
      this.ids = ids;
   }

   public DynamicDataRequest(Collection<String> ids, String tenantId) {
      super();
      Assert.notNull(ids, "Ids was null");
      this.ids= ids;
      this.tenantId = tenantId;
   }

   /**
    * @return The ids of the data points that are being requested.  May be empty but not null.
    */
   public Collection<String> getIds() {
      // A deserialized request with no ids reads as empty, so callers need no null check.
      if (ids == null) {
         return Collections.emptyList();
      }
      return ids;
   }

   /**
    * The tenant ID for which the values are being evaluated on behalf of
    */
   public String getTenantId() {
      return tenantId;
   }

   /**
    * Set the tenant ID for the request
    */
   public void setTenantId(String tenantId) {
      this.tenantId = tenantId;
   }

   /**
    * equals compares the raw field, so a null ids and an empty collection are unequal. hashCode is
    * not overridden, so equal requests may hash differently.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == this) return true;

      if (!(obj instanceof DynamicDataRequest)) return false;

      DynamicDataRequest other = (DynamicDataRequest) obj;
      return
         ObjectUtil.equalObjects(this.ids, other.ids) &&
         ObjectUtil.equalObjects(this.tenantId, other.tenantId);
   }

   @Override
   public String toString() {
      return "DynamicDataRequest[ids=" + ids + ",tenantId=" + tenantId + "]";
   }
}
