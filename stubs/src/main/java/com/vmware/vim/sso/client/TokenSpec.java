// Stand-in for the sign-on token client: what kind of token to ask for.
package com.vmware.vim.sso.client;

/**
 * Lifetime, renewability and delegation wanted for a token.
 */
public final class TokenSpec {

    private final long _tokenLifetime;
    private final boolean _renewable;
    private final DelegationSpec _delegationSpec;

    private TokenSpec(Builder builder) {
        _tokenLifetime = builder._tokenLifetime;
        _renewable = builder._renewable;
        _delegationSpec = builder._delegationSpec;
    }

    /**
     * Wanted lifetime in seconds.
     */
    public long getTokenLifetime() {
        return _tokenLifetime;
    }

    public boolean isRenewable() {
        return _renewable;
    }

    public DelegationSpec getDelegationSpec() {
        return _delegationSpec;
    }

    /**
     * Whether the token may be delegated, to whom, or on whose behalf (act-as).
     */
    public static final class DelegationSpec {

        private final boolean _delegable;
        private final String _delegateTo;
        private final SamlToken _actAsToken;

        public DelegationSpec(boolean delegable) {
            this(delegable, null);
        }

        public DelegationSpec(boolean delegable, String delegateTo) {
            _delegable = delegable;
            _delegateTo = delegateTo;
            _actAsToken = null;
        }

        /**
         * Asks for a token acting as the subject of the given token.
         */
        public DelegationSpec(SamlToken actAsToken, boolean delegable) {
            _delegable = delegable;
            _delegateTo = null;
            _actAsToken = actAsToken;
        }

        public SamlToken getActAsToken() {
            return _actAsToken;
        }

        public boolean isDelegable() {
            return _delegable;
        }

        public String getDelegateTo() {
            return _delegateTo;
        }
    }

    /**
     * Builds a token spec.
     */
    public static final class Builder {

        private final long _tokenLifetime;
        private boolean _renewable;
        private DelegationSpec _delegationSpec;

        public Builder(long tokenLifetime) {
            if (tokenLifetime <= 0) {
                throw new IllegalArgumentException("Token lifetime should be positive");
            }
            _tokenLifetime = tokenLifetime;
        }

        public Builder renewable(boolean renewable) {
            _renewable = renewable;
            return this;
        }

        public Builder delegationSpec(DelegationSpec delegationSpec) {
            _delegationSpec = delegationSpec;
            return this;
        }

        public TokenSpec createTokenSpec() {
            return new TokenSpec(this);
        }
    }
}
