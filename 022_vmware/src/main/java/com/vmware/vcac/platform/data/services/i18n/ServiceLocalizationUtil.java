package com.vmware.vcac.platform.data.services.i18n;

import com.vmware.vcac.platform.util.ArrayUtil;
import com.vmware.vcac.platform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The client side services discovery and localization helper methods would use
 * these helper methods to identify the type of the input strings for grouping
 * together all the messages coming from the same service. Example a client side
 * service discovery consumer can group strings sorting them by the service Id
 * of the source service and then lookup each group strings at one shot with
 * same Accept-Language header and populate the consumer model.
 * 
 * 
 */
public abstract class ServiceLocalizationUtil {

    protected static final String MSG_KEY_SEPARATOR = "@";
    public static final String MSG_KEY_PREFIX = "{";

    public static final String MSG_KEY_SUFFIX = "}";

    private static final String MSG_KEY_WITH_ARGS_SUFFIX = "]}";

    /**
     * Return the messageKey and arguments from the schema format
     * e.g. {key, [arg1, arg2]} is extracted to key "key" and args "arg1 , arg2". If no
     * args are present the input is extracted to just a key with empty args
     * array. It looks for the pattern key, [{arg1}, {arg2}] or {key} to
     * recognize args list in message key. Return null if the string is not in
     * expected message key format.
     * 
     * @param msgKey
     *            the msg key
     * @return the extracted message key and arguments
     */
    public static MessageLocaleResolvable extractMessageKey(String msgKey) {
        if (msgKey != null && isMessageKeyFormat(msgKey)) {
            MessageLocaleResolvable items = null;
            // Only keys ending in "]}" are tried for arguments; anything else falls through to the
            // plain key path below.
            if (msgKey.endsWith(MSG_KEY_WITH_ARGS_SUFFIX)) {
                // Splitting with a limit of 2 separates the code from the argument list at the
                // first ", [" only, so brackets inside arguments stay intact.
                String[] split = msgKey.split(",\\s*\\[", 2);
                if (split.length == 2) {

                    // The leading "{" is removed from the code; the trailing "]}" is stripped from
                    // the argument part instead.
                    String code = split[0].trim().substring(MSG_KEY_PREFIX.length());

                    String args = split[1].trim();

                    // Strip extra closing ']' braces that are a part of the
                    // message suffix
                    args = args.substring(0, args.length() - (MSG_KEY_WITH_ARGS_SUFFIX.length())).trim();

                    // "{key,[]}" yields a key with no arguments rather than one empty argument.
                    if (args.length() == 0) {
                        items = new MessageLocaleResolvable(code);
                    } else {
                        if (args.startsWith(MSG_KEY_PREFIX) && args.endsWith(MSG_KEY_SUFFIX)) {
                            args = args.substring(MSG_KEY_PREFIX.length(), args.length()
                                    - MSG_KEY_SUFFIX.length());
                        }

                        // Split on "},{" outside of nested brackets; an escaped "}\,{" is restored afterwards
                        boolean escapedSplitter = args.matches(".*\\}\\s\\\\,\\s\\{.*");
                        // The lookahead skips separators that are followed by a "]" with no "["
                        // before it, so a "},{" inside a nested bracket list is not split.
                        String[] arguments = args.split("\\s*\\}\\s*,\\s*\\{\\s*(?![^\\[]*\\])");

                        if (escapedSplitter) {
                            for (int i = 0; i < arguments.length; i++) {
                                String arg = arguments[i];
                                // Escaped separators "}\,{" survive the split because the regex
                                // needs an unescaped comma, and are turned back into "},{" here.
                                arguments[i] = arg.replaceAll("(\\}\\s*)(\\\\,)(\\s*\\{)", "$1,$3");
                            }
                        }
                        items = new MessageLocaleResolvable(code, arguments);
                    }
                }
            }

            // We may have msgs without args, so fall through and try to
            // extract the msg key
            if (items == null) {
                // Reached for plain keys and also for "]}" keys that lacked ", [", so the whole
                // text between the outer braces becomes the code.
                String code = msgKey.substring(MSG_KEY_PREFIX.length(),
                        msgKey.length() - MSG_KEY_SUFFIX.length());
                items = new MessageLocaleResolvable(code);
            }
            return items;
        }
        return null;
    }

    public static boolean isMsgKeyWithArguments(String msgKey) {
        MessageLocaleResolvable messageLocaleResolvable = extractMessageKey(msgKey);
        return messageLocaleResolvable != null
                && !ArrayUtil.isNullOrEmpty(messageLocaleResolvable.getArguments());
    }

    /**
     * Return true if the string is in the expected message key format.
     * 
     * @param msgKey
     *            the msg key
     * @return true, if is message key format
     */
    public static boolean isMessageKeyFormat(String msgKey) {
        if (msgKey == null) {
            return false;
        }
        return msgKey.startsWith(MSG_KEY_PREFIX) && msgKey.endsWith(MSG_KEY_SUFFIX);
    }

    /**
     * Return the message key in generic message key format irrespective of the
     * service Id it is associated with.
     * 
     * @param msgKey
     *            the msg key
     * @return the string
     */
    public static String toMessageKeyFormat(String msgKey) {
        return toMessageKeyFormat(msgKey, (Object[]) null);
    }

    /**
     * Return the message key in generic message key format irrespective of the
     * service Id it is associated with. It will also contain the arguments with
     * the message key if it is not null.
     * 
     * @param msgKey
     *            the msg key
     * @param args
     *            the msg arguments
     * @return the string
     */
    public static String toMessageKeyFormat(String msgKey, Object[] args) {
        if (msgKey == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(MSG_KEY_PREFIX).append(msgKey);
        // An empty argument array writes no brackets, so the result reads back as a key without
        // arguments.
        if (args != null && args.length > 0) {
            sb.append(",[");
            for (Object arg : args) {
                sb.append(MSG_KEY_PREFIX).append(arg).append(MSG_KEY_SUFFIX).append(",");
            }
            // Each argument is wrapped as "{arg}," so the final comma is dropped, e.g. key "k"
            // with args a, b gives "{k,[{a},{b}]}".
            sb.deleteCharAt(sb.length() - 1); // remove the last comma
            sb.append("]");
        }
        sb.append(MSG_KEY_SUFFIX);
        return sb.toString();
    }

    /**
     * Return the message key in generic message key format irrespective of the
     * service Id it is associated with.
     * 
     * @param msgKeys
     *            the msg keys
     * @return the list< string>
     */
    public static List<String> toMessageKeyFormat(List<String> msgKeys) {
        // A null or empty list is returned as is, not copied.
        if (msgKeys == null || msgKeys.isEmpty()) {
            return msgKeys;
        }
        List<String> msgKeysFormatted = new ArrayList<String>(msgKeys.size());
        for (String msgKey : msgKeys) {
            msgKeysFormatted.add(toMessageKeyFormat(msgKey));
        }
        return msgKeysFormatted;
    }

    /**
     * Return the message key in generic message key format with the service Id
     * prefixed.
     * 
     * @param serviceTypeId
     *            the service type id
     * @param msgKey
     *            the msg key
     * @return the string
     */
    public static String toMessageKeyFormat(String serviceTypeId, String msgKey) {
        return toMessageKeyFormat(serviceTypeId, msgKey, null);
    }

    /**
     * Return the message key in generic message key format with the service Id
     * prefixed. It will also contain the arguments with the message key if
     * they are not null.
     * 
     * @param serviceTypeId
     *            the service type id
     * @param msgKey
     *            the msg key
     * @param args
     *            the msg arguments
     * @return the string
     */
    public static String toMessageKeyFormat(String serviceTypeId, String msgKey, Object[] args) {
        // If the service id is missing the key is formatted without it, and the arguments are
        // dropped as well.
        if (serviceTypeId == null || msgKey == null) {
            return toMessageKeyFormat(msgKey);
        } else {
            return toMessageKeyFormat(serviceTypeId + MSG_KEY_SEPARATOR + msgKey, args);
        }
    }

    /**
     * Return the service Id if the input string is in the expected message key
     * format and the Id is associated with the message key.
     * 
     * @param msgKey
     *            the prefixed msg key
     * @return the service type id
     */
    public static String getServiceTypeId(String msgKey) {
        if (!isMessageKeyFormat(msgKey)) {
            return null;
        }
        String messageKey;
        Object extractedMsgKey = extractMessageKey(msgKey);
        if (extractedMsgKey instanceof MessageLocaleResolvable) {
            messageKey = ((MessageLocaleResolvable) extractedMsgKey).getMsgKey();
        } else {
            // extractMessageKey cannot return null here because the format was checked above.
            messageKey = extractedMsgKey.toString();
        }
        if (StringUtil.isBlank(messageKey) || !messageKey.contains(MSG_KEY_SEPARATOR)) {
            return null;
        }
        // Only the text before the first "@" is returned.
        return messageKey.split(MSG_KEY_SEPARATOR)[0];
    }
}
