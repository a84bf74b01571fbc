package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Qualifier "inetAddress": A string value must be an IP address or a host name.
 */
public class TQStringInetAddress extends TypeQualifier {

    public static final String NAME = "inetAddress";

    public TQStringInetAddress() {
        super(NAME, "boolean", true);
    }

    @Override
    protected String check(Object constraint, Object value) {
        // Any constraint other than false, null included, turns the check on.
        if (Boolean.FALSE.equals(constraint) || isEmpty(value)) {
            return null;
        }
        // Four dotted groups of one to three digits; each group is then checked against 255 below.
        java.util.regex.Pattern ip = java.util.regex.Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
        // Labels of letters, digits and inner hyphens, joined by dots: "my-host.lan" passes,
        // "-a.b" does not. "1.2.3" fails the IP pattern but passes here.
        java.util.regex.Pattern host = java.util.regex.Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");
        for (Object o : asArray(value)) {
            if (o == null) {
                continue;
            }
            String s = o.toString();
            java.util.regex.Matcher m = ip.matcher(s);
            if (m.matches()) {
                for (int i = 1; i <= 4; i++) {
                    if (Integer.parseInt(m.group(i)) > 255) {
                        return "'" + s + "' is not a valid IP address";
                    }
                }
            } else if (s.indexOf(':') >= 0) {
                // A colon is taken as IPv6: only an Inet6Address result passes, and a parse
                // failure is reported as an invalid address.
                try {
                    if (!(java.net.InetAddress.getByName(s) instanceof java.net.Inet6Address)) {
                        return "'" + s + "' is not a valid IP address";
                    }
                } catch (java.net.UnknownHostException e) {
                    return "'" + s + "' is not a valid IP address";
                }
            } else if (!host.matcher(s).matches()) {
                return "'" + s + "' is not a valid host name or IP address";
            }
        }
        return null;
    }
}
