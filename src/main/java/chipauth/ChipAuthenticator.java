/*
 * Runs chip authentication on a card reached through a CommandProcessor and returns the data held
 * by ChipAuthResult. perform first reads and parses EF.CardSecurity and takes its first chip
 * authentication info whose getSize() is 2. It then announces that info's key and parameter to the
 * card and sends the ephemeral public key given to the constructor. Card and parsing errors come
 * out as ChipAuthException.
 */
package chipauth;

import card.apdu.CommandProcessor;
import card.apdu.DataProcessException;
import eac.apdu.GeneralAuthenticateBuilder;
import eac.apdu.GeneralAuthenticationResult;
import eac.apdu.MseSetAtBuilder;
import nfc.card.BinaryFileReader;
import passport.security.ChipAuthenticationInfo;
import passport.security.EncodedPublicKey;
import passport.security.SecurityObject;
import passport.security.SecurityOids;

import org.bouncycastle.asn1.ASN1InputStream;

import java.io.IOException;

/**
 * Chip authentication over the secure channel of PACE: reads EF.CardSecurity, selects the
 * card's chip authentication protocol (MSE:Set AT) and sends the terminal's ephemeral public key
 * (General Authenticate), which gives the card's nonce and authentication token.
 */
public class ChipAuthenticator {
    /**
     * Short file identifier under which readAll reads EF.CardSecurity.
     */
    private static final byte EF_CARD_SECURITY_SFI = 0x1D;

    private final CommandProcessor card;
    private final EncodedPublicKey ephemeralPublicKey;

    public ChipAuthenticator(CommandProcessor card, EncodedPublicKey ephemeralPublicKey) {
        this.card = card;
        this.ephemeralPublicKey = ephemeralPublicKey;
    }

    public ChipAuthResult perform() throws ChipAuthException {
        try {
            var securityObject = readCardSecurity();
            var info = findChipAuthenticationInfo(securityObject);
            // MSE:Set AT must come first so that the card knows which protocol and key the
            // following General Authenticate refers to.
            card.process(new MseSetAtBuilder()
                    .setCryptographicMechanismReference(info.getKeyInfo())
                    .setCaParameterId(info.getParameterId())
                    .build());
            var result = (GeneralAuthenticationResult) card.process(new GeneralAuthenticateBuilder()
                    .setEphemeralPublicKey(ephemeralPublicKey)
                    .build());
            return new ChipAuthResult(securityObject, result.getNonce(), result.getAuthenticationToken());
        } catch (DataProcessException | IOException e) {
            // Card and I/O errors are wrapped so that callers handle one checked type.
            throw new ChipAuthException("Chip authentication failed", e);
        }
    }

    private SecurityObject readCardSecurity() throws DataProcessException {
        return (SecurityObject) new BinaryFileReader(card).readAll(EF_CARD_SECURITY_SFI, content -> {
            // Parse failures, runtime ones included, become DataProcessException, which perform
            // turns into ChipAuthException.
            try (var in = new ASN1InputStream(content)) {
                return SecurityObject.read(in);
            } catch (IOException | RuntimeException e) {
                throw new DataProcessException("Invalid EF.CardSecurity", e);
            }
        });
    }

    private static ChipAuthenticationInfo findChipAuthenticationInfo(SecurityObject securityObject) throws ChipAuthException {
        for (Object item : securityObject.getSecurityInfos()) {
            var info = (ChipAuthenticationInfo) item;
            // Matches the chip authentication OID together with a getSize() of 2, and the first
            // such entry wins.
            if (info.getOid().on(SecurityOids.chipAuthOid) && info.getSize() == 2) {
                return info;
            }
        }
        // Reached when no entry matches, and also when the list is empty.
        throw new ChipAuthException("No chip authentication info in EF.CardSecurity");
    }
}
