// Stand-in for the sign-on server's admin client API data type PasswordPolicy.
package com.vmware.vim.sso.admin;

/**
 * Rules for local passwords.
 */
public class PasswordPolicy {

    private final String _description;
    private final int _prohibitedPreviousPasswordsCount;
    private final int _minLength;
    private final int _maxLength;
    private final int _minAlphabeticCount;
    private final int _minUppercaseCount;
    private final int _minLowercaseCount;
    private final int _minNumericCount;
    private final int _minSpecialCharCount;
    private final int _maxIdenticalAdjacentCharacters;
    private final int _passwordLifetimeDays;

    public PasswordPolicy(String description, int prohibitedPreviousPasswordsCount, int minLength, int maxLength, int minAlphabeticCount, int minUppercaseCount, int minLowercaseCount, int minNumericCount, int minSpecialCharCount, int maxIdenticalAdjacentCharacters, int passwordLifetimeDays) {
        _description = description;
        _prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
        _minLength = minLength;
        _maxLength = maxLength;
        _minAlphabeticCount = minAlphabeticCount;
        _minUppercaseCount = minUppercaseCount;
        _minLowercaseCount = minLowercaseCount;
        _minNumericCount = minNumericCount;
        _minSpecialCharCount = minSpecialCharCount;
        _maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
        _passwordLifetimeDays = passwordLifetimeDays;
    }

    public String getDescription() {
        return _description;
    }

    public int getProhibitedPreviousPasswordsCount() {
        return _prohibitedPreviousPasswordsCount;
    }

    public int getMinLength() {
        return _minLength;
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public int getMinAlphabeticCount() {
        return _minAlphabeticCount;
    }

    public int getMinUppercaseCount() {
        return _minUppercaseCount;
    }

    public int getMinLowercaseCount() {
        return _minLowercaseCount;
    }

    public int getMinNumericCount() {
        return _minNumericCount;
    }

    public int getMinSpecialCharCount() {
        return _minSpecialCharCount;
    }

    public int getMaxIdenticalAdjacentCharacters() {
        return _maxIdenticalAdjacentCharacters;
    }

    public int getPasswordLifetimeDays() {
        return _passwordLifetimeDays;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PasswordPolicy)) {
            return false;
        }
        PasswordPolicy other = (PasswordPolicy) o;
        return java.util.Objects.equals(_description, other._description)
            && java.util.Objects.equals(_prohibitedPreviousPasswordsCount, other._prohibitedPreviousPasswordsCount)
            && java.util.Objects.equals(_minLength, other._minLength)
            && java.util.Objects.equals(_maxLength, other._maxLength)
            && java.util.Objects.equals(_minAlphabeticCount, other._minAlphabeticCount)
            && java.util.Objects.equals(_minUppercaseCount, other._minUppercaseCount)
            && java.util.Objects.equals(_minLowercaseCount, other._minLowercaseCount)
            && java.util.Objects.equals(_minNumericCount, other._minNumericCount)
            && java.util.Objects.equals(_minSpecialCharCount, other._minSpecialCharCount)
            && java.util.Objects.equals(_maxIdenticalAdjacentCharacters, other._maxIdenticalAdjacentCharacters)
            && java.util.Objects.equals(_passwordLifetimeDays, other._passwordLifetimeDays);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(_description, _prohibitedPreviousPasswordsCount, _minLength, _maxLength, _minAlphabeticCount, _minUppercaseCount, _minLowercaseCount, _minNumericCount, _minSpecialCharCount, _maxIdenticalAdjacentCharacters, _passwordLifetimeDays);
    }

    @Override
    public String toString() {
        return "PasswordPolicy [" + "description=" + _description + ", " + "prohibitedPreviousPasswordsCount=" + _prohibitedPreviousPasswordsCount + ", " + "minLength=" + _minLength + ", " + "maxLength=" + _maxLength + ", " + "minAlphabeticCount=" + _minAlphabeticCount + ", " + "minUppercaseCount=" + _minUppercaseCount + ", " + "minLowercaseCount=" + _minLowercaseCount + ", " + "minNumericCount=" + _minNumericCount + ", " + "minSpecialCharCount=" + _minSpecialCharCount + ", " + "maxIdenticalAdjacentCharacters=" + _maxIdenticalAdjacentCharacters + ", " + "passwordLifetimeDays=" + _passwordLifetimeDays + "]";
    }
}
