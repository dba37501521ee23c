/*
 * Builds the MSE:Set AT data for terminal authentication from the context carried by a challenge
 * response and sends it to the card. The parts are written in a fixed order into one buffer and
 * sent as a single command, and the same response is returned so the next step can use it.
 */
package taprotocol;

import auth.age.EncodedPublicKey;
import nfc.card.ApduInstruction;
import ta.auth.TerminalAuthException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * MSE:Set AT for terminal authentication: 80 signature algorithm of the terminal key, 83 the
 * terminal certificate's CHR, 67 the authenticated auxiliary data (when given), 91 the compressed
 * ephemeral public key.
 */
public class AuthDataStep {
    public GetChallengeStep.Response buildAuthData(EncodedPublicKey ephemeralKey, GetChallengeStep.Response response)
            throws TerminalAuthException {
        var context = response.getContext();
        var terminal = context.getTerminalCertificate().getCertificate();
        try (var data = new ByteArrayOutputStream()) {
            // Implicit context tag 0 encodes as 80; its value is what the terminal public key's
            // getUsage returns.
            data.write(new DERTaggedObject(false, 0, terminal.getPublicKey().getUsage()).getEncoded());
            data.write(new DERTaggedObject(false, 3, new DEROctetString(terminal.getChr().getBytes())).getEncoded());
            // Left out when the context holds no auxiliary data; when present, the value must be
            // ASN1Encodable, as the cast requires.
            if (context.getAuthenticatedAuxiliaryData().isPresent()) {
                data.write(((ASN1Encodable) context.getAuthenticatedAuxiliaryData().get()).toASN1Primitive().getEncoded());
            }
            data.write(ephemeralKey.toASN1Primitive().getEncoded());
            TaCommands.send(context.getCard(), ApduInstruction.TA_MSE_SET_AT, data.toByteArray(), (short) 0, "MSE:Set AT");
            return response;
        } catch (IOException e) {
            // Every part is encoded before the command is sent, so an encoding failure ends the
            // step before anything reaches the card.
            throw new TerminalAuthException("Cannot encode authentication data", e);
        }
    }
}
