package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Data object for a user, built from an id, an optional alias, a kind string and an optional
 * description.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminUser")
@data
@propertyOrder({
   "id",
   "alias",
   "kind",
   "description",
})
public class User extends DynamicDataImpl {

   /**
    * Java serialVersionUID for serialization-compatibility
    */
   private static final long serialVersionUID = 1L;

   /** PrincipalId of the user.
    */
   public PrincipalId id;

   /** 'Friendly' name of this user.
    */
   public PrincipalId alias;
   // Kept as a String and not as the Kind enum; no code shown checks that it matches a Kind
   // constant.
   public String kind;

   /** User description.
    */
   public String description;

   // The allowed values for kind. The field takes the constant's name as text, for example
   // "person".
   @versionClass(version1.class)
   @wsdlName("SsoAdminUserKind")
   public enum Kind {
      /**
       * The constant name is the text sent for a person user.
       */
      person,
      /**
       * The constant name is the text sent for a solution user.
       */
      solution,
   }

   // Leaves all fields null.
   public User() {
   }

   // Arguments follow the declared property order. The kind argument is stored without checking it
   // against the enum.
   public User(
      PrincipalId id,
      PrincipalId alias,
      String kind,
      String description) {
      this.id = id;
      this.alias = alias;
      this.kind = kind;
      this.description = description;
   }

   /**
    * PrincipalId of the user.
    *
    * @return PrincipalId of the user.
    */
   @versionClass(version1.class)
   public PrincipalId getId() { return this.id; }

   /**
    * PrincipalId of the user.
    *
    * @param id PrincipalId of the user.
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

   // Returns the raw kind string, which may be null or a value outside Kind.
   @versionClass(version1.class)
   public String getKind() { return this.kind; }

   // Accepts any string for kind, with no check against the enum.
   @versionClass(version1.class)
   public void setKind(String kind) { this.kind = kind; }

   /**
    * User description.
    *
    * @return User description.
    */
   @optional
   @versionClass(version1.class)
   public String getDescription() { return this.description; }

   /**
    * User description.
    *
    * @param description User description.
    * @see #getDescription()
    */
   @optional
   @versionClass(version1.class)
   public void setDescription(String description) { this.description = description; }

   // The id and alias print as class name and hex hash code, while the kind and description
   // strings print as they stand.
   @Override
   public String toString() {
      // The starting capacity of 160 is only a sizing hint.
      StringBuilder objString = new StringBuilder(160);
      objString.append("com.vmware.vim.binding.sso.admin.User");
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
      objString.append("kind = ").append(this.kind);
      objString.append(",\n");
      objString.append("description = ").append(this.description);
      objString.append("\ninherited from ").append(super.toString());
      
      return objString.toString();
   }
}
