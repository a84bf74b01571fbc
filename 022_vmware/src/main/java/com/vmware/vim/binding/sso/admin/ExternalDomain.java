package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Represents an external domain to be integrated into SSO
 *
 */
@versionClass(version1.class)
@wsdlName(value = "SsoAdminExternalDomain")
@data
@propertyOrder({"type", "name", "alias", "details", "authenticationDetails"})
public class ExternalDomain extends DynamicDataImpl {
   // The version number is fixed, so an instance serialized by one build reads back in another
   // only while the fields stay compatible. Changing it makes older serialized instances fail to
   // deserialize.
   private static final long serialVersionUID = 1L;
   // This is a plain String, so nothing here ties it to the Type enum. A value that matches no
   // Type name is stored as given.
   public String type;
   public String name;
   public String alias;
   public ExternalDomainDetails details;
   public AuthenticationDetails authenticationDetails;
   public ExternalDomain() {}
   // Arguments are stored as passed, with no null checks and no copies. Argument order follows the
   // propertyOrder annotation on the class.
   public ExternalDomain(String type, String name, String alias, ExternalDomainDetails details, AuthenticationDetails authenticationDetails) {
      this.type = type;
      this.name = name;
      this.alias = alias;
      this.details = details;
      this.authenticationDetails = authenticationDetails;
   }

   /**
    *
    * @value ActiveDirectory Active Directory identity source
    * @value OpenLdap OpenLdap based identity source
    * @value NIS Network information services based directory
    */
    @versionClass(version1.class)
    @wsdlName(value = "SsoAdminExternalDomainType")
    public enum Type {
        /**
         * Constant names are the values exchanged under the SsoAdminExternalDomainType name, so
         * renaming one changes what the wire carries.
         */
        ActiveDirectory, OpenLdap, NIS, ;
    };


   /**
    * Describes the authentication mechanism used
    * to access contents of the domain
    *
    * @value anonymous Accessed anonymously
    * @value password Use explicitly provided username and password
    * @value reuseSession Reuse existing SSO session
    */
    @versionClass(version1.class)
    @wsdlName(value = "SsoAdminExternalDomainAuthenticationType")
    public enum AuthenticationType {
        /**
         * Constant names are the values exchanged under the
         * SsoAdminExternalDomainAuthenticationType name, so renaming one changes what the wire
         * carries.
         */
        anonymous, password, reuseSession, ;
    };

   /**
    * Configured authentication for this external domain.
    *
    * @param authenticationType
    *     Authentication mechanism to be used when accessing the domain.
    * @param username
    *     If authenticationType is password, this would be username to be used.
    */
    @versionClass(version1.class)
    @wsdlName(value = "SsoAdminExternalDomainAuthenticationDetails")
    @data
    @propertyOrder({"authenticationType", "username"})
    public static class AuthenticationDetails extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;
        // This is a plain String, not the AuthenticationType enum, so no check here limits it to
        // anonymous, password or reuseSession.
        public String authenticationType;
        // Per the property description this only carries meaning when authenticationType is
        // password. It is optional and may be null.
        public String username;
        public AuthenticationDetails() {}
        public AuthenticationDetails(String authenticationType, String username) {
           this.authenticationType = authenticationType;
           this.username = username;
        }

        @versionClass(version1.class)
        public String getAuthenticationType() {
           return this.authenticationType;
        }

        @versionClass(version1.class)
        public void setAuthenticationType(String authenticationType) {
           this.authenticationType = authenticationType;
        }

        @optional
        @versionClass(version1.class)
        public String getUsername() {
           return this.username;
        }

        // Marked optional for the wire model, so leaving it null is a valid serialized state.
        @optional
        @versionClass(version1.class)
        public void setUsername(String username) {
           this.username = username;
        }

        // Both properties are plain strings, so they are printed directly, and a null prints as
        // "null".
        public String toString() {
            final StringBuilder objString = new StringBuilder(80);
            objString.append("com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationDetails");
            objString.append(":\n");
            objString.append("authenticationType = ");
            objString.append(this.authenticationType);
            objString.append(",\n");
            objString.append("username = ");
            objString.append(this.username);
            objString.append("\ninherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
   }

   /**
    * Type of the external domain.
    *
    */
   @versionClass(version1.class)
   public String getType() {
      return this.type;
   }

   /**
    * Type of the external domain.
    *
    */
   @versionClass(version1.class)
   public void setType(String type) {
      this.type = type;
   }

   /**
    * Name of the external domain.
    *
    */
   @versionClass(version1.class)
   public String getName() {
      return this.name;
   }

   /**
    * Name of the external domain.
    *
    */
   @versionClass(version1.class)
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Alias for the configured domain.
    *
    */
   @optional
   @versionClass(version1.class)
   public String getAlias() {
      return this.alias;
   }

   /**
    * Alias for the configured domain.
    *
    */
   @optional
   @versionClass(version1.class)
   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * Domain specific information.
    *
    */
   @versionClass(version1.class)
   public ExternalDomainDetails getDetails() {
      return this.details;
   }

   /**
    * Domain specific information.
    *
    */
   @versionClass(version1.class)
   public void setDetails(ExternalDomainDetails details) {
      this.details = details;
   }

   /**
    * Configuration information for accessing the external domain.
    *
    */
   @versionClass(version1.class)
   public AuthenticationDetails getAuthenticationDetails() {
      return this.authenticationDetails;
   }

   /**
    * Configuration information for accessing the external domain.
    *
    */
   @versionClass(version1.class)
   public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
      this.authenticationDetails = authenticationDetails;
   }

   public String toString() {
       // The capacity is only an initial size hint. The builder grows as needed, so long values
       // are never cut off.
       final StringBuilder objString = new StringBuilder(200);
       objString.append("com.vmware.vim.binding.sso.admin.ExternalDomain");
       objString.append(":\n");
       objString.append("type = ");
       objString.append(this.type);
       objString.append(",\n");
       objString.append("name = ");
       objString.append(this.name);
       objString.append(",\n");
       objString.append("alias = ");
       objString.append(this.alias);
       objString.append(",\n");
       objString.append("details = ");
       // The nested objects are printed as class name and identity-style hash, not through their
       // own toString, so this output never includes their contents. A null value prints as the
       // literal text "null".
       if (details == null) {
           objString.append("null");
       } else {
           objString.append(this.details.getClass().getName());
           objString.append("@");
           // Integer.toHexString gives the hash in unsigned hex without padding, for example 255
           // becomes "ff" and -1 becomes "ffffffff".
           objString.append(Integer.toHexString(this.details.hashCode()));
       }
       objString.append(",\n");
       objString.append("authenticationDetails = ");
       if (authenticationDetails == null) {
           objString.append("null");
       } else {
           objString.append(this.authenticationDetails.getClass().getName());
           objString.append("@");
           objString.append(Integer.toHexString(this.authenticationDetails.hashCode()));
       }
       // The superclass text is appended last, so the fields declared here always appear first.
       objString.append("\ninherited from ");
       objString.append(super.toString());
       return objString.toString();
   }
}
