// Stand-in for the sign-on server's admin client type conversions between the client data types and the SOAP binding types.
package com.vmware.vim.sso.admin.impl.util;

import com.vmware.vim.binding.sso.admin.IdentitySourceManagementService;
import com.vmware.vim.binding.sso.admin.LockoutPolicyService;
import com.vmware.vim.binding.sso.admin.PasswordFormat;
import com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService;
import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.AuthenticationAccountInfo;
import com.vmware.vim.sso.admin.Domain;
import com.vmware.vim.sso.admin.ExternalDomainAttributeMapping;
import com.vmware.vim.sso.admin.ExternalDomainDetails;
import com.vmware.vim.sso.admin.ExternalDomainObjectMapping;
import com.vmware.vim.sso.admin.ExternalDomainSchemaDetails;
import com.vmware.vim.sso.admin.Group;
import com.vmware.vim.sso.admin.GroupDetails;
import com.vmware.vim.sso.admin.IdentitySource;
import com.vmware.vim.sso.admin.IdentitySources;
import com.vmware.vim.sso.admin.LdapIdentitySource;
import com.vmware.vim.sso.admin.LdapIdentitySourceDetails;
import com.vmware.vim.sso.admin.LockoutPolicy;
import com.vmware.vim.sso.admin.PasswordPolicy;
import com.vmware.vim.sso.admin.PersonDetails;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.client.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts client data types to the SOAP binding types (toVmodl/toEvdatix) and back
 * (fromVmodl/fromEvdatix). Certificates travel as base64 DER.
 */
public final class VmodlTypeConversions {

    private VmodlTypeConversions() {
    }

    // ---- principals ----

    public static com.vmware.vim.binding.sso.PrincipalId toVmodl(PrincipalId id) {
        return toEvdatix(id);
    }

    public static com.vmware.vim.binding.sso.PrincipalId[] toVmodl(PrincipalId[] ids) {
        if (ids == null) {
            return null;
        }
        com.vmware.vim.binding.sso.PrincipalId[] result = new com.vmware.vim.binding.sso.PrincipalId[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = toEvdatix(ids[i]);
        }
        return result;
    }

    public static PrincipalId fromVmodl(com.vmware.vim.binding.sso.PrincipalId id) {
        return fromEvdatix(id);
    }

    public static com.vmware.vim.binding.sso.PrincipalId toEvdatix(PrincipalId id) {
        return id == null ? null : new com.vmware.vim.binding.sso.PrincipalId(id.getName(), id.getDomain());
    }

    public static PrincipalId fromEvdatix(com.vmware.vim.binding.sso.PrincipalId id) {
        return id == null ? null : new PrincipalId(id.getName(), id.getDomain());
    }

    // ---- details ----

    public static com.vmware.vim.binding.sso.admin.GroupDetails toVmodl(GroupDetails details) {
        return details == null ? null : new com.vmware.vim.binding.sso.admin.GroupDetails(details.getDescription());
    }

    public static com.vmware.vim.binding.sso.admin.PersonDetails toVmodl(PersonDetails details) {
        return details == null ? null : new com.vmware.vim.binding.sso.admin.PersonDetails(details.getDescription(),
                details.getEmailAddress(), details.getFirstName(), details.getLastName(), details.getUserPrincipalName());
    }

    public static com.vmware.vim.binding.sso.admin.SolutionDetails toVmodl(SolutionDetails details) {
        return details == null ? null : new com.vmware.vim.binding.sso.admin.SolutionDetails(details.getDescription(),
                certificateToEvdatix(details.getCertificate()));
    }

    public static GroupDetails fromEvdatix(com.vmware.vim.binding.sso.admin.GroupDetails details) {
        return details == null ? null : new GroupDetails(details.getDescription());
    }

    // ---- groups and users ----

    public static Group fromEvdatix(com.vmware.vim.binding.sso.admin.Group group) {
        return group == null ? null
                : new Group(fromEvdatix(group.getId()), fromEvdatix(group.getAlias()), fromEvdatix(group.getDetails()));
    }

    public static Set<Group> fromEvdatix(com.vmware.vim.binding.sso.admin.Group[] groups) {
        Set<Group> result = new HashSet<Group>();
        if (groups != null) {
            for (com.vmware.vim.binding.sso.admin.Group g : groups) {
                result.add(fromEvdatix(g));
            }
        }
        return result;
    }

    public static PersonUser fromEvdatix(com.vmware.vim.binding.sso.admin.PersonUser user) {
        if (user == null) {
            return null;
        }
        com.vmware.vim.binding.sso.admin.PersonDetails d = user.getDetails();
        PersonDetails details = d == null ? null : new PersonDetails.Builder().setFirstName(d.getFirstName())
                .setLastName(d.getLastName()).setDescription(d.getDescription()).setEmailAddress(d.getEmailAddress())
                .setUserPrincipalName(d.getUserPrincipalName()).createPersonDetails();
        return new PersonUser(fromEvdatix(user.getId()), fromEvdatix(user.getAlias()), details, user.isDisabled(),
                user.isLocked());
    }

    public static Set<PersonUser> fromEvdatix(com.vmware.vim.binding.sso.admin.PersonUser[] users) {
        Set<PersonUser> result = new HashSet<PersonUser>();
        if (users != null) {
            for (com.vmware.vim.binding.sso.admin.PersonUser u : users) {
                result.add(fromEvdatix(u));
            }
        }
        return result;
    }

    public static PrincipalDiscoveryService.SearchCriteria toEvdatix(PrincipalDiscovery.SearchCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        PrincipalDiscoveryService.SearchCriteria result = new PrincipalDiscoveryService.SearchCriteria();
        result.setSearchString(criteria.getSearchString());
        result.setDomain(criteria.getDomain());
        return result;
    }

    public static String toEvdatix(RoleManagement.WSTrustRole role) {
        return role == null ? null : role.name();
    }

    // ---- identity sources ----

    public static IdentitySources fromEvdatix(com.vmware.vim.binding.sso.admin.IdentitySources sources) {
        if (sources == null) {
            return null;
        }
        Set<IdentitySource> all = new LinkedHashSet<IdentitySource>();
        if (sources.getAll() != null) {
            for (com.vmware.vim.binding.sso.admin.IdentitySource s : sources.getAll()) {
                all.add(fromEvdatix(s));
            }
        }
        Set<LdapIdentitySource> ldaps = new LinkedHashSet<LdapIdentitySource>();
        if (sources.getLdaps() != null) {
            for (com.vmware.vim.binding.sso.admin.LdapIdentitySource s : sources.getLdaps()) {
                ldaps.add((LdapIdentitySource) fromEvdatix(s));
            }
        }
        return new IdentitySources(all, fromEvdatix(sources.getSystem()), fromEvdatix(sources.getLocalOS()), ldaps,
                fromEvdatix(sources.getNativeAD()));
    }

    public static IdentitySource fromEvdatix(com.vmware.vim.binding.sso.admin.IdentitySource source) {
        if (source == null) {
            return null;
        }
        Set<Domain> domains = new LinkedHashSet<Domain>();
        if (source.getDomains() != null) {
            for (com.vmware.vim.binding.sso.admin.Domain d : source.getDomains()) {
                domains.add(new Domain(d.getName(), d.getAlias()));
            }
        }
        if (source instanceof com.vmware.vim.binding.sso.admin.LdapIdentitySource) {
            com.vmware.vim.binding.sso.admin.LdapIdentitySource ldap = (com.vmware.vim.binding.sso.admin.LdapIdentitySource) source;
            com.vmware.vim.binding.sso.admin.LdapIdentitySource.AuthenticationDetails auth = ldap.getAuthenticationDetails();
            return new LdapIdentitySource(source.getName(), domains,
                    ldap.getType() == null ? null : LdapIdentitySource.KnownType.valueOf(ldap.getType()),
                    fromEvdatix(ldap.getDetails()),
                    auth == null || auth.getAuthenticationType() == null ? null
                            : LdapIdentitySource.KnownAuthenticationType.valueOf(auth.getAuthenticationType()),
                    auth == null ? null : auth.getUsername());
        }
        return new IdentitySource(source.getName(), domains);
    }

    public static LdapIdentitySourceDetails fromEvdatix(com.vmware.vim.binding.sso.admin.LdapIdentitySourceDetails d) {
        return d == null ? null : new LdapIdentitySourceDetails(d.getFriendlyName(), d.getUserBaseDn(), d.getGroupBaseDn(),
                d.getPrimaryURL(), d.getFailoverURL(), d.getSearchTimeoutSeconds());
    }

    public static com.vmware.vim.binding.sso.admin.LdapIdentitySourceDetails toEvdatix(LdapIdentitySourceDetails d) {
        return d == null ? null : new com.vmware.vim.binding.sso.admin.LdapIdentitySourceDetails(d.getFriendlyName(),
                d.getUserBaseDn(), d.getGroupBaseDn(), d.getPrimaryUrl(), d.getFailoverUrl(), d.getSearchTimeoutSeconds());
    }

    public static AuthenticationAccountInfo fromEvdatix(IdentitySourceManagementService.AuthenticationAccountInfo info) {
        return info == null ? null
                : new AuthenticationAccountInfo(info.getUserName(), info.getSpn(), info.isUseMachineAccount());
    }

    // ---- external domains ----

    public static com.vmware.vim.binding.sso.admin.ExternalDomainDetails toEvdatix(ExternalDomainDetails d) {
        if (d == null) {
            return null;
        }
        return new com.vmware.vim.binding.sso.admin.ExternalDomainDetails(d.getFriendlyName(), d.getUserBaseDn(),
                d.getGroupBaseDn(), d.getPrimaryUrl(), d.getFailoverUrl(), d.getSearchTimeoutSeconds(),
                toEvdatix(d.getSchemaDetails()),
                d.getUpnSuffixes() == null ? null : d.getUpnSuffixes().toArray(new String[d.getUpnSuffixes().size()]));
    }

    public static com.vmware.vim.binding.sso.admin.ExternalDomainSchemaDetails toEvdatix(ExternalDomainSchemaDetails d) {
        if (d == null) {
            return null;
        }
        List<com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping> objects =
                new ArrayList<com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping>();
        for (ExternalDomainObjectMapping o : d.getObjectMappings()) {
            List<com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping> attrs =
                    new ArrayList<com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping>();
            for (ExternalDomainAttributeMapping a : o.getAttributeMappings()) {
                attrs.add(new com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping(a.getAttributeId(),
                        a.getAttributeName()));
            }
            objects.add(new com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping(o.getObjectId(),
                    o.getObjectClass(),
                    attrs.toArray(new com.vmware.vim.binding.sso.admin.ExternalDomainAttributeMapping[attrs.size()])));
        }
        return new com.vmware.vim.binding.sso.admin.ExternalDomainSchemaDetails(
                objects.toArray(new com.vmware.vim.binding.sso.admin.ExternalDomainObjectMapping[objects.size()]));
    }

    // ---- policies ----

    public static LockoutPolicy fromEvdatix(LockoutPolicyService.LockoutPolicy p) {
        return p == null ? null : new LockoutPolicy(p.getDescription(), p.getFailedAttemptIntervalSec(),
                p.getMaxFailedAttempts(), p.getAutoUnlockIntervalSec());
    }

    public static LockoutPolicyService.LockoutPolicy toEvdatix(LockoutPolicy p) {
        return p == null ? null : new LockoutPolicyService.LockoutPolicy(p.getDescription(),
                p.getFailedAttemptIntervalSec(), p.getMaxFailedAttempts(), p.getAutoUnlockIntervalSec());
    }

    public static PasswordPolicy fromEvdatix(com.vmware.vim.binding.sso.admin.PasswordPolicy p) {
        if (p == null) {
            return null;
        }
        PasswordFormat f = p.getPasswordFormat();
        PasswordFormat.LengthRestriction len = f == null ? null : f.getLengthRestriction();
        PasswordFormat.AlphabeticRestriction alpha = f == null ? null : f.getAlphabeticRestriction();
        return new PasswordPolicy(p.getDescription(), p.getProhibitedPreviousPasswordsCount(),
                len == null ? 0 : len.getMinLength(), len == null ? 0 : len.getMaxLength(),
                alpha == null ? 0 : alpha.getMinAlphabeticCount(), alpha == null ? 0 : alpha.getMinUppercaseCount(),
                alpha == null ? 0 : alpha.getMinLowercaseCount(), f == null ? 0 : f.getMinNumericCount(),
                f == null ? 0 : f.getMinSpecialCharCount(), f == null ? 0 : f.getMaxIdenticalAdjacentCharacters(),
                p.getPasswordLifetimeDays() == null ? 0 : p.getPasswordLifetimeDays().intValue());
    }

    public static com.vmware.vim.binding.sso.admin.PasswordPolicy toEvdatix(PasswordPolicy p) {
        if (p == null) {
            return null;
        }
        PasswordFormat format = new PasswordFormat(
                new PasswordFormat.LengthRestriction(p.getMinLength(), p.getMaxLength()),
                new PasswordFormat.AlphabeticRestriction(p.getMinAlphabeticCount(), p.getMinUppercaseCount(),
                        p.getMinLowercaseCount()),
                p.getMinNumericCount(), p.getMinSpecialCharCount(), p.getMaxIdenticalAdjacentCharacters());
        return new com.vmware.vim.binding.sso.admin.PasswordPolicy(p.getDescription(),
                p.getProhibitedPreviousPasswordsCount(), format, Integer.valueOf(p.getPasswordLifetimeDays()));
    }

    // ---- binary state ----

    public static Binary toEvdatix(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new Binary(out.toByteArray());
    }

    public static InputStream fromEvdatix(Binary data) {
        return data == null ? null : new ByteArrayInputStream(data.getData());
    }

    // ---- certificates ----

    public static String certificateToEvdatix(X509Certificate certificate) {
        if (certificate == null) {
            return null;
        }
        try {
            return Base64.encodeBase64String(certificate.getEncoded());
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IllegalArgumentException("Cannot encode certificate", e);
        }
    }

    public static X509Certificate certificateFromEvdatix(String base64Certificate) {
        if (base64Certificate == null) {
            return null;
        }
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.decodeBase64(base64Certificate)));
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Malformed certificate", e);
        }
    }

}
