package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.sso.version.version2_5;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Solution user.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminSolutionUser")
@data
@propertyOrder({
   "id",
   "alias",
   "details",
   "disabled",
   "external",
})
public class SolutionUser extends DynamicDataImpl {

   /**
    * Java serialVersionUID for serialization-compatibility
    */
   private static final long serialVersionUID = 1L;

   /** PrincipalId of the solution user.
    */
   public PrincipalId id;

   /** 'Friendly' name of this user.
    */
   public PrincipalId alias;

   /** Solution user details.
    */
   public SolutionDetails details;

   /** True if the solution user is disabled.
    */
   public boolean disabled;

   // A boxed Boolean, so null means the value was not supplied, apart from false; it is optional
   // and tied to version2_5.
   public Boolean external;

   // Leaves references null and disabled false.
   public SolutionUser() {
   }

   // Arguments follow the declared property order.
   public SolutionUser(
      PrincipalId id,
      PrincipalId alias,
      SolutionDetails details,
      boolean disabled,
      Boolean external) {
      this.id = id;
      this.alias = alias;
      this.details = details;
      this.disabled = disabled;
      this.external = external;
   }

   /**
    * PrincipalId of the solution user.
    *
    * @return PrincipalId of the solution user.
    */
   @versionClass(version1.class)
   public PrincipalId getId() { return this.id; }

   /**
    * PrincipalId of the solution user.
    *
    * @param id PrincipalId of the solution user.
    * @see #getId()
    */
   @versionClass(version1.class)
   public void setId(PrincipalId id) { this.id = id; }

   /**
    * 'Friendly' name of this user.
    *
    * @return 'Friendly' name of this user.
    */
   @optional
   @versionClass(version1.class)
   public PrincipalId getAlias() { return this.alias; }

   /**
    * 'Friendly' name of this user.
    *
    * @param alias 'Friendly' name of this user.
    * @see #getAlias()
    */
   @optional
   @versionClass(version1.class)
   public void setAlias(PrincipalId alias) { this.alias = alias; }

   /**
    * Solution user details.
    *
    * @return Solution user details.
    */
   @versionClass(version1.class)
   public SolutionDetails getDetails() { return this.details; }

   /**
    * Solution user details.
    *
    * @param details Solution user details.
    * @see #getDetails()
    */
   @versionClass(version1.class)
   public void setDetails(SolutionDetails details) { this.details = details; }

   /**
    * True if the solution user is disabled.
    *
    * @return True if the solution user is disabled.
    */
   @versionClass(version1.class)
   public boolean isDisabled() { return this.disabled; }

   /**
    * True if the solution user is disabled.
    *
    * @param disabled True if the solution user is disabled.
    * @see #isDisabled()
    */
   @versionClass(version1.class)
   public void setDisabled(boolean disabled) { this.disabled = disabled; }

   /**
    * @return Boolean representing whether this solution user was created in an
    * external tenant.
    */
   @optional
   @versionClass(version2_5.class)
   @Deprecated
   public Boolean isExternal() { return this.external; }

   /**
    * @return Boolean representing whether this solution user was created in an
    * external tenant.
    */
   @optional
   @versionClass(version2_5.class)
   public Boolean getExternal() { return this.external; }

   /**
    * @param external Boolean representing whether this solution user was created
    * in an external tenant.
    * @see #getExternal()
    */
   @optional
   @versionClass(version2_5.class)
   public void setExternal(Boolean external) { this.external = external; }

   // Reference fields print as class name and hex hash code, while the boolean and Boolean fields
   // print their values directly. A null external prints as "null" because StringBuilder.append
   // accepts a null object.
   @Override
   public String toString() {
      // The starting capacity of 200 is only a sizing hint.
      StringBuilder objString = new StringBuilder(200);
      objString.append("com.vmware.vim.binding.sso.admin.SolutionUser");
      objString.append(":\n");
      objString.append("id = ");
      // Checked for null first because getClass() on a null field would throw.
      if (null == this.id) {
         objString.append("null");
      } else {
         objString.append(this.id.getClass().getName()).append("@")
            .append(Integer.toHexString(this.id.hashCode()));
      }
      objString.append(",\n");
      objString.append("alias = ");
      if (null == this.alias) {
         objString.append("null");
      } else {
         objString.append(this.alias.getClass().getName()).append("@")
            .append(Integer.toHexString(this.alias.hashCode()));
      }
      objString.append(",\n");
      objString.append("details = ");
      if (null == this.details) {
         objString.append("null");
      } else {
         objString.append(this.details.getClass().getName()).append("@")
            .append(Integer.toHexString(this.details.hashCode()));
      }
      objString.append(",\n");
      // A primitive boolean cannot be null, so it needs no null check.
      objString.append("disabled = ").append(this.disabled);
      objString.append(",\n");
      objString.append("external = ").append(this.external);
      objString.append("\ninherited from ").append(super.toString());
      
      return objString.toString();
   }
}
