// Stand-in for the sign-on server's admin client API data type LockoutPolicy.
package com.vmware.vim.sso.admin;

/**
 * When accounts get locked after failed logins.
 */
public class LockoutPolicy {

    private final String _description;
    private final long _failedAttemptIntervalSec;
    private final int _maxFailedAttempts;
    private final long _autoUnlockIntervalSec;

    public LockoutPolicy(String description, long failedAttemptIntervalSec, int maxFailedAttempts, long autoUnlockIntervalSec) {
        _description = description;
        _failedAttemptIntervalSec = failedAttemptIntervalSec;
        _maxFailedAttempts = maxFailedAttempts;
        _autoUnlockIntervalSec = autoUnlockIntervalSec;
    }

    public String getDescription() {
        return _description;
    }

    public long getFailedAttemptIntervalSec() {
        return _failedAttemptIntervalSec;
    }

    public int getMaxFailedAttempts() {
        return _maxFailedAttempts;
    }

    public long getAutoUnlockIntervalSec() {
        return _autoUnlockIntervalSec;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LockoutPolicy)) {
            return false;
        }
        LockoutPolicy other = (LockoutPolicy) o;
        return java.util.Objects.equals(_description, other._description)
            && java.util.Objects.equals(_failedAttemptIntervalSec, other._failedAttemptIntervalSec)
            && java.util.Objects.equals(_maxFailedAttempts, other._maxFailedAttempts)
            && java.util.Objects.equals(_autoUnlockIntervalSec, other._autoUnlockIntervalSec);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_description, _failedAttemptIntervalSec, _maxFailedAttempts, _autoUnlockIntervalSec);
    }

    @Override
    public String toString() {
        return "LockoutPolicy [" + "description=" + _description + ", " + "failedAttemptIntervalSec=" + _failedAttemptIntervalSec + ", " + "maxFailedAttempts=" + _maxFailedAttempts + ", " + "autoUnlockIntervalSec=" + _autoUnlockIntervalSec + "]";
    }
}
