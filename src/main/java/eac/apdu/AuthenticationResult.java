/*
 * Read access to the nonce and authentication token parsed from a General Authenticate response;
 * GeneralAuthenticationResult implements it.
 */
package eac.apdu;

import passport.security.DataGroup1;
import passport.security.DataGroup2;

public interface AuthenticationResult {
    DataGroup1 getNonce();

    DataGroup2 getAuthenticationToken();
}
