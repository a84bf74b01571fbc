// Stand-in for the automation platform's "carries person details" contract of authentications.
package com.vmware.vcac.authentication.http.context;

import com.vmware.vcac.authentication.context.PersonDetail;

/**
 * An authentication that knows details of the person.
 */
public interface HasPersonDetails {

    PersonDetail getPersonDetails();
}
