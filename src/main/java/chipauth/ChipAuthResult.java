package chipauth;

import passport.security.DataGroup1;
import passport.security.DataGroup2;
import passport.security.SecurityObject;

/**
 * What chip authentication hands to the eService: EF.CardSecurity, the card's nonce and its
 * authentication token, from which the eService derives the new session keys.
 */
public final class ChipAuthResult {
    private final SecurityObject securityObject;
    private final DataGroup1 nonce;
    private final DataGroup2 authenticationToken;

    ChipAuthResult(SecurityObject securityObject, DataGroup1 nonce, DataGroup2 authenticationToken) {
        this.securityObject = securityObject;
        this.nonce = nonce;
        this.authenticationToken = authenticationToken;
    }

    public SecurityObject getSecurityObject() {
        return securityObject;
    }

    public DataGroup1 getNonce() {
        return nonce;
    }

    public DataGroup2 getAuthenticationToken() {
        return authenticationToken;
    }
}
