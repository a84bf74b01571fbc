// Stand-in for the sign-on server's SOAP binding service SsoAdminLockoutPolicyService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Reads and updates the lockout policy.
 */
@managed
@wsdlName("SsoAdminLockoutPolicyService")
public interface LockoutPolicyService extends ManagedObject {

    LockoutPolicy getLockoutPolicy();

    void updateLockoutPolicy(LockoutPolicy policy);

    /**
     * Wire type SsoAdminLockoutPolicy.
     */
    @wsdlName("SsoAdminLockoutPolicy")
    class LockoutPolicy extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String description;
        public long failedAttemptIntervalSec;
        public int maxFailedAttempts;
        public long autoUnlockIntervalSec;

        public LockoutPolicy() {
        }

        public LockoutPolicy(String description, long failedAttemptIntervalSec, int maxFailedAttempts,
                long autoUnlockIntervalSec) {
            this.description = description;
            this.failedAttemptIntervalSec = failedAttemptIntervalSec;
            this.maxFailedAttempts = maxFailedAttempts;
            this.autoUnlockIntervalSec = autoUnlockIntervalSec;
        }

        public String getDescription() {
            return description;
        }

        public long getFailedAttemptIntervalSec() {
            return failedAttemptIntervalSec;
        }

        public int getMaxFailedAttempts() {
            return maxFailedAttempts;
        }

        public long getAutoUnlockIntervalSec() {
            return autoUnlockIntervalSec;
        }
    }
}
