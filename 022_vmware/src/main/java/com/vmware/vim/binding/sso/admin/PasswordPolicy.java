package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The PasswordPolicy data object type defines password policy requirements.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPasswordPolicy")
@data
@propertyOrder({ "description",
                 "prohibitedPreviousPasswordsCount",
                 "passwordFormat",
                 "passwordLifetimeDays"})
public class PasswordPolicy extends DynamicDataImpl {
   // Kept at 1 so serialized PasswordPolicy instances stay readable while the four fields keep
   // their types.
   private static final long serialVersionUID = 1L;

   /**
    * Password policy description.
    */
   public String description;

   /**
    * Number of prior passwords the current password may not repeat.
    */
   public int prohibitedPreviousPasswordsCount;

   /**
    * Defines password parameters.
    */
   public PasswordFormat passwordFormat;

   /**
    * Time in days after which the password expires.
    */
   public Integer passwordLifetimeDays;

   /**
    * The default constructor for PasswordPolicy.
    */
   public PasswordPolicy() {
   }

   /**
    * A parameterized constructor for PasswordPolicy for all properties.
    */
   public PasswordPolicy(
         String description,
         int prohibitedPreviousPasswordsCount,
         PasswordFormat passwordFormat,
         Integer passwordLifetimeDays) {
      this.description = description;
      this.prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
      // The format is kept by reference, so later edits to the passed PasswordFormat show up
      // through this policy.
      this.passwordFormat = passwordFormat;
      this.passwordLifetimeDays = passwordLifetimeDays;
   }

   /**
    * @return the value of the description property.
    */
   @versionClass(version1.class)
   public String getDescription() {
      return this.description;
   }

   /**
    * Sets the description property.
    */
   @versionClass(version1.class)
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * @return the value of the prohibitedPreviousPasswordsCount property.
    */
   @versionClass(version1.class)
   public int getProhibitedPreviousPasswordsCount() {
      return this.prohibitedPreviousPasswordsCount;
   }

   /**
    * Sets the prohibitedPreviousPasswordsCount property.
    */
   @versionClass(version1.class)
   public void setProhibitedPreviousPasswordsCount(int prohibitedPreviousPasswordsCount) {
      this.prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
   }

   /**
    * @return the value of the passwordFormat property.
    */
   @versionClass(version1.class)
   public PasswordFormat getPasswordFormat() {
      return this.passwordFormat;
   }

   /**
    * Sets the passwordFormat property.
    */
   @versionClass(version1.class)
   public void setPasswordFormat(PasswordFormat passwordFormat) {
      this.passwordFormat = passwordFormat;
   }

   /**
    * @return the value of the passwordLifetimeDays property.
    */
   @optional
   @versionClass(version1.class)
   public Integer getPasswordLifetimeDays() {
      return this.passwordLifetimeDays;
   }

   /**
    * Sets the passwordLifetimeDays property.
    * This is an optional property.
    */
   @optional
   @versionClass(version1.class)
   public void setPasswordLifetimeDays(Integer passwordLifetimeDays) {
      // Null is accepted here and leaves the optional lifetime unset; the @optional mark on both
      // accessors matches that.
      this.passwordLifetimeDays = passwordLifetimeDays;
   }

   @Override
   public String toString() {
      StringBuilder objString = new StringBuilder(160);
      objString.append("com.vmware.vim.binding.sso.admin.PasswordPolicy");
      objString.append(":\n");
      objString.append("description = ");
      // StringBuilder writes a null description as the text "null", so an unset description and
      // one holding that word print the same.
      objString.append(this.description);
      objString.append(",\n");
      objString.append("prohibitedPreviousPasswordsCount = ");
      objString.append(this.prohibitedPreviousPasswordsCount);
      objString.append(",\n");
      objString.append("passwordFormat = ");
      // The nested format prints only as class name and hex hash, not as its field values.
      if (passwordFormat == null) {
         objString.append("null");
      } else {
         objString.append(passwordFormat.getClass().getName());
         objString.append("@");
         objString.append(Integer.toHexString(passwordFormat.hashCode()));
      }
      objString.append(",\n");
      objString.append("passwordLifetimeDays = ");
      // A null lifetime prints as "null", which keeps it separate from an explicit 0.
      objString.append(this.passwordLifetimeDays);
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
