/*
 * Reads EF.CardAccess from the card by its short file identifier, parses the content as ASN.1 into
 * CardAccessData and stores it in the context's session store. The result pairs that data with the
 * terminal context. It hands on the context's transceiver, password type, authorizations,
 * parameter map and key store to the next PACE step.
 */
package app.pace2;

import app.auth.asn1.PasswordType;
import app.auth.cvc.CardAccessData;
import card.apdu.CommandProcessor;
import card.apdu.DataProcessException;
import nfc.card.BinaryFileReader;
import pace.PaceException;
import pace.Secret;

import org.bouncycastle.asn1.ASN1InputStream;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * First PACE step: reads EF.CardAccess (short file identifier 0x1C) and parses its security infos.
 */
public class CardAccessReader {
    private static final byte EF_CARD_ACCESS_SFI = 0x1C;

    /**
     * Every value except the parsed card-access data is delegated to the wrapped context.
     */
    public static final class CardAccessResult extends ContextHolder {
        private final CardAccessData cardAccessData;

        private CardAccessResult(TerminalContext context, CardAccessData cardAccessData) {
            super(context);
            this.cardAccessData = cardAccessData;
        }

        CardAccessData getCardAccessData() {
            return cardAccessData;
        }

        List getAuthorizations() {
            return getContext().getAuthorizations();
        }

        Map getParameterMap() {
            return getContext().getParameterMap();
        }

        CommandProcessor getTransceiver() {
            return getContext().getTransceiver();
        }

        PasswordType getKeyReference() {
            return getContext().getKeyReference();
        }

        Optional getKeyStore() {
            return getContext().getKeyStore();
        }

        boolean isFallbackAllowed() {
            return getContext().isFallbackAllowed();
        }
    }

    public CardAccessResult read(TerminalContext context) throws PaceException {
        try {
            var data = (CardAccessData) new BinaryFileReader(context.getTransceiver()).readAll(EF_CARD_ACCESS_SFI, content -> {
                try (var in = new ASN1InputStream(content)) {
                    return CardAccessData.parse(in);
                } catch (IOException | RuntimeException e) {
                    throw new DataProcessException("Invalid EF.CardAccess", e);
                }
            });
            // Stored before the result is built, so the session holds the data whenever read
            // returns normally; a read or parse failure stores nothing and surfaces as
            // PaceException.
            context.getSessionStore().setCardAccess(data);
            return new CardAccessResult(context, data);
        } catch (DataProcessException e) {
            throw new PaceException("Failed to read EF.CardAccess", e);
        }
    }
}
