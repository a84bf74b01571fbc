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
 * The PersonUser data object type represents a person user.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPersonUser")
@data
@propertyOrder({ "id", "alias",
   "details", "disabled", "locked" })
public class PersonUser extends DynamicDataImpl
{
   // Kept at 1 so serialized PersonUser instances stay readable while the five fields keep their
   // types.
   private static final long serialVersionUID = 1L;

   /**
    * ID of the user.
    */
   public PrincipalId id;

   /**
    * Optional alias ID of the user.
    */
   public PrincipalId alias;

   /**
    * Object containing details of this user.
    */
   public PersonDetails details;

   /**
    * True if the user is disabled.
    */
   public boolean disabled;

   /**
    * True if the user is locked.
    */
   public boolean locked;

   /**
    * The default constructor for PersonUser.
    */
   public PersonUser()
   {
   }

   /**
    * A parameterized constructor for PersonUser for all properties.
    */
   public PersonUser(
         PrincipalId id,
         PrincipalId alias,
         PersonDetails details,
         boolean disabled,
         boolean locked)
   {
      this.id = id;
      // Only alias is marked @optional, so null here is the expected value for a user without an
      // alias; the id and details slots carry no such mark.
      this.alias = alias;
      this.details = details;
      this.disabled = disabled;
      // The disabled and locked flags are set independently, so a user can be both disabled and
      // locked at once.
      this.locked = locked;
   }

   /**
    * @return the value of the id property.
    */
   @versionClass(version1.class)
   public PrincipalId getId()
   {
      return this.id;
   }

   /**
    * Sets the id property.
    * @param id Must be a value for the id property.
    */
   @versionClass(version1.class)
   public void setId(PrincipalId id)
   {
      this.id = id;
   }

   /**
    * @return the value of the alias property.
    */
   @optional
   @versionClass(version1.class)
   public PrincipalId getAlias()
   {
      return this.alias;
   }

   /**
    * Sets the alias property.
    * This is an optional property.
    */
   @optional
   @versionClass(version1.class)
   public void setAlias(PrincipalId alias)
   {
      // Passing null clears the alias, which the @optional mark on this setter allows.
      this.alias = alias;
   }

   /**
    * @return the value of the details property.
    */
   @versionClass(version1.class)
   public PersonDetails getDetails()
   {
      return this.details;
   }

   /**
    * Sets the details property.
    * @param details Must be a value for the details property.
    */
   @versionClass(version1.class)
   public void setDetails(PersonDetails details)
   {
      this.details = details;
   }

   /**
    * @return the value of the disabled property.
    */
   @versionClass(version1.class)
   public boolean isDisabled()
   {
      return this.disabled;
   }

   /**
    * Sets the disabled property.
    * @param disabled Must be a value for the disabled property.
    */
   @versionClass(version1.class)
   public void setDisabled(boolean disabled)
   {
      this.disabled = disabled;
   }

   /**
    * @return the value of the locked property.
    */
   @versionClass(version1.class)
   public boolean isLocked()
   {
      return this.locked;
   }

   /**
    * Sets the locked property.
    * @param locked Must be a value for the locked property.
    */
   @versionClass(version1.class)
   public void setLocked(boolean locked)
   {
      this.locked = locked;
   }

   @Override
   public String toString()
   {
      StringBuilder objString = new StringBuilder(200);
      objString.append("com.vmware.vim.binding.sso.admin.PersonUser");
      objString.append(":\n");
      objString.append("id = ");
      // Each principal and the details object prints as class name and hex hash, never as its
      // contents, so the output shows no person details.
      if (id == null)
      {
         objString.append("null");
      }
      else
      {
         objString.append(id.getClass().getName());
         objString.append("@");
         // The suffix comes from hashCode, so equal identifiers can print the same text even when
         // they are separate objects.
         objString.append(Integer.toHexString(id.hashCode()));
      }
      objString.append(",\n");
      objString.append("alias = ");
      if (alias == null)
      {
         objString.append("null");
      }
      else
      {
         objString.append(alias.getClass().getName());
         objString.append("@");
         objString.append(Integer.toHexString(alias.hashCode()));
      }
      objString.append(",\n");
      objString.append("details = ");
      if (details == null)
      {
         objString.append("null");
      }
      else
      {
         objString.append(details.getClass().getName());
         objString.append("@");
         objString.append(Integer.toHexString(details.hashCode()));
      }
      objString.append(",\n");
      objString.append("disabled = ");
      objString.append(this.disabled);
      objString.append(",\n");
      objString.append("locked = ");
      objString.append(this.locked);
      // The parent's description is appended last, after both flags.
      objString.append("\ninherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
