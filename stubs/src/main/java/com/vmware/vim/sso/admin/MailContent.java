// Stand-in for the sign-on server's admin client API data type MailContent.
package com.vmware.vim.sso.admin;

/**
 * A mail sent by the server: sender, receiver, subject and body.
 */
public class MailContent {

    private final String _from;
    private final String _to;
    private final String _subject;
    private final String _content;

    public MailContent(String from, String to, String subject, String content) {
        _from = from;
        _to = to;
        _subject = subject;
        _content = content;
    }

    public String getFrom() {
        return _from;
    }

    public String getTo() {
        return _to;
    }

    public String getSubject() {
        return _subject;
    }

    public String getContent() {
        return _content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailContent)) {
            return false;
        }
        MailContent other = (MailContent) o;
        return java.util.Objects.equals(_from, other._from)
            && java.util.Objects.equals(_to, other._to)
            && java.util.Objects.equals(_subject, other._subject)
            && java.util.Objects.equals(_content, other._content);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_from, _to, _subject, _content);
    }

    @Override
    public String toString() {
        return "MailContent [" + "from=" + _from + ", " + "to=" + _to + ", " + "subject=" + _subject + ", " + "content=" + _content + "]";
    }
}
