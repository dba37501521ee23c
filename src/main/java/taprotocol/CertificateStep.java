/*
 * Sends each certificate of the given list to the card in list order, two commands per
 * certificate, and returns the response unchanged. The loop neither sorts nor checks the chain, so
 * the caller's order is the order the card sees; a certificate that fails to encode stops the loop
 * with TerminalAuthException after the earlier ones were already sent.
 */
package taprotocol;

import app.auth.cvc.CvcRequest;
import nfc.card.ApduInstruction;
import ta.auth.TerminalAuthException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.util.List;

/**
 * Hands the certificate chain to the card, from the one below the card's trust anchor down to the
 * terminal certificate: MSE:Set DST with the certificate's CAR, then PSO:Verify Certificate with
 * its body and signature.
 */
public class CertificateStep {
    public GetChallengeStep.Response processCertificates(List certificates, GetChallengeStep.Response response)
            throws TerminalAuthException {
        var card = response.getContext().getCard();
        for (Object item : certificates) {
            // Every item must be a CvcRequest; any other type ends the run with
            // ClassCastException.
            var certificate = (CvcRequest) item;
            try {
                byte[] car = certificate.getCertificate().getCar().getBytes();
                // Implicit context tag 3 wraps the CAR as the 83 reference object.
                byte[] reference = new DERTaggedObject(false, 3, new DEROctetString(car)).getEncoded();
                TaCommands.send(card, ApduInstruction.MSE_SET_DST, reference, (short) 0, "MSE:Set DST");
                // The certificate's outer tag is stripped and its content read as a sequence;
                // element 0 is the body and element 1 the signature, each kept with its own tag
                // and length.
                var content = ASN1Sequence.getInstance(
                        ASN1TaggedObject.getInstance(certificate.toASN1Primitive()).getBaseUniversal(false, BERTags.SEQUENCE));
                byte[] bodyAndSignature = Arrays.concatenate(content.getObjectAt(0).toASN1Primitive().getEncoded(),
                        content.getObjectAt(1).toASN1Primitive().getEncoded());
                TaCommands.send(card, ApduInstruction.PSO_VERIFY_CERTIFICATE, bodyAndSignature, (short) 0, "PSO:Verify Certificate");
            } catch (IOException e) {
                throw new TerminalAuthException("Invalid certificate", e);
            }
        }
        return response;
    }
}
