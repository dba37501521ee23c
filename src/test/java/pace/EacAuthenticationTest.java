/*
 * Runs one full EAC exchange against a card simulated through the StandInIsoDep shadow: PACE with
 * a role, then Terminal Authentication with a certificate built and CVCA-signed here, then Chip
 * Authentication with an ephemeral key. The PACE result supplies the card channel, the terminal
 * infos and the getIdPicc() key, and the later steps reuse all three, so the steps must run in
 * this order on one session. At the end the test recomputes the authentication token from the
 * card's static chip key and the ephemeral private key. It then compares that token with the one
 * the card returned.
 */
package pace;

import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;
import card.apdu.DataField;
import chipauth.ChipAuthResult;
import chipauth.ChipAuthenticator;
import idcard.IdCardStandIn;
import kdf.KeyDerivation;
import nfc.card.StandInIsoDep;
import ta.auth.AuthenticationSession;
import ta.auth.TAContext;
import ta.auth.TerminalAuthenticator;
import token.AuthenticationTokenGenerator;
import app.pace.PaceCipherSuite;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class EacAuthenticationTest {
    /**
     * Every key pair in the test is drawn from the card's own curve. That lets the card check the
     * terminal's signature, and it keeps the scalar multiplication in the token check in the same
     * group.
     */
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(IdCardStandIn.CURVE.getCurve(),
            IdCardStandIn.CURVE.getG(), IdCardStandIn.CURVE.getN(), IdCardStandIn.CURVE.getH());

    @Test
    public void terminalAndChipAuthenticationComplete() throws Exception {
        AsymmetricCipherKeyPair cvca = keyPair();
        AsymmetricCipherKeyPair terminal = keyPair();
        // The session gets the CVCA public key, and terminalCertificate signs the terminal
        // certificate with the matching private key.
        var session = new CardSession((ECPublicKeyParameters) cvca.getPublic());
        session.pins.add(CardSession.PIN);
        // The role OID and the five bytes 00 00 00 00 08 are the same ones that
        // terminalCertificate writes into its role element.
        PaceResult pace = session.paceExecutor(Optional.of(new CertificateRoleInfo(
                new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.2.2"), DataField.of(new byte[] {0, 0, 0, 0, 0x08})))).execute();
        // With a role given, the result reports CardSession.CVCA as its new reference. The
        // certificate body below carries the same bytes as its issuer reference.
        assertEquals(Optional.of(DataField.of(CardSession.CVCA.getBytes())), pace.getNewCar());
        CvcRequest certificate = terminalCertificate(cvca, terminal);

        // Terminal Authentication runs over the PACE card channel with the terminal infos from the
        // card access data. beginAuthentication returns a session that holds the card's challenge.
        AuthenticationSession ta = new TerminalAuthenticator(TAContext.builder()
                .setCard(pace.getCard())
                .setTAInfos(pace.getCardAccess().getTerminalInfos())
                .setTerminalCertificate(certificate)
                .setAuthenticatedAuxiliaryData(Optional.empty())
                .build()).beginAuthentication();
        AsymmetricCipherKeyPair ephemeral = keyPair();
        // The uncompressed encoding is 0x04, then X, then Y. With 32-byte coordinates, bytes 1 to
        // 32 are X, which is what copyOfRange(1, 33) takes.
        byte[] ephemeralPoint = ((ECPublicKeyParameters) ephemeral.getPublic()).getQ().getEncoded(false);
        byte[] ephemeralX = Arrays.copyOfRange(ephemeralPoint, 1, 33);
        // The signed message is the getIdPicc() public key bytes, then the challenge, then the
        // ephemeral X coordinate, concatenated in that order.
        byte[] signature = sign((ECPrivateKeyParameters) terminal.getPrivate(),
                Arrays.concatenate(pace.getIdPicc().getPublicKey().getBytes(), ta.getChallenge().getBytes(), ephemeralX));
        // The chain holds only this one certificate, signed directly with the CVCA key given to
        // CardSession.
        ta.resume(new auth.age.EncodedPublicKey(DataField.of(ephemeralPoint)), DataField.of(signature), List.of(certificate));

        // Chip Authentication sends the same ephemeral point whose X coordinate was signed above.
        ChipAuthResult ca = new ChipAuthenticator(pace.getCard(),
                new passport.security.EncodedPublicKey(DataField.of(ephemeralPoint))).perform();

        // the eService's check: the token proves the card holds the key of EF.CardSecurity
        byte[] shared = BigIntegers.asUnsignedByteArray(32, session.card.getChipAuthenticationKey().getQ()
                .multiply(((ECPrivateKeyParameters) ephemeral.getPrivate()).getD()).normalize().getAffineXCoord().toBigInteger());
        // The key material is the 32-byte shared X coordinate followed by the nonce that the card
        // returned from Chip Authentication.
        var secret = SecretImpl.of(Arrays.concatenate(shared, ca.getNonce().getData().getBytes()));
        // Counter 2 with the AES-128 suite yields the key that the token generator below uses as
        // its MAC key.
        var kMac = new KeyDerivation().deriveKey(secret, 2, PaceCipherSuite.AES128);
        // The expected token is computed over the CA OID and the ephemeral public key, the same
        // key that was sent to the card.
        var expected = new AuthenticationTokenGenerator(new KeyParameter(kMac.getBytes()))
                .generate(IdCardStandIn.CA_OID, (ECPublicKeyParameters) ephemeral.getPublic());
        // The card's token comes back as raw bytes, so it is wrapped as an implicitly tagged [5]
        // octet string to compare it with the generator's ASN.1 object.
        assertEquals(expected.toASN1Primitive(), new DERTaggedObject(false, 5,
                new DEROctetString(ca.getAuthenticationToken().getData().getBytes())));
        // The security object from Chip Authentication must hold exactly one security info.
        assertEquals(1, ca.getSecurityObject().getSecurityInfos().size());
    }

    /**
     * Builds the certificate as nested, implicitly tagged application-class ASN.1. The body holds
     * the CVCA reference, the terminal's uncompressed public key under an OID, a holder name, the
     * role OID with its five bytes, and two six-byte values. The body's DER encoding is signed
     * with the CVCA key and the signature is appended. The result is parsed back through
     * CvcRequest.parse, so a malformed layout fails here rather than at the card.
     */
    private static CvcRequest terminalCertificate(AsymmetricCipherKeyPair cvca, AsymmetricCipherKeyPair terminal) throws Exception {
        var key = new ASN1EncodableVector();
        key.add(new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.2.2.3"));
        // The terminal key goes in as its uncompressed point under context tag 6.
        key.add(new DERTaggedObject(false, 6, new DEROctetString(((ECPublicKeyParameters) terminal.getPublic()).getQ().getEncoded(false))));
        var chat = new ASN1EncodableVector();
        chat.add(new ASN1ObjectIdentifier("0.4.0.127.0.7.3.1.2.2"));
        chat.add(app(0x13, new byte[] {0, 0, 0, 0, 0x08}));
        var body = new ASN1EncodableVector();
        body.add(app(0x29, new byte[] {0}));
        body.add(new DERTaggedObject(false, BERTags.APPLICATION, 2, new DEROctetString(CardSession.CVCA.getBytes())));
        body.add(new DERTaggedObject(false, BERTags.APPLICATION, 0x49, new DERSequence(key)));
        body.add(app(0x20, "DETESTTERM00001".getBytes()));
        body.add(new DERTaggedObject(false, BERTags.APPLICATION, 0x4C, new DERSequence(chat)));
        body.add(app(0x25, new byte[] {2, 6, 0, 1, 0, 1}));
        body.add(app(0x24, new byte[] {2, 6, 1, 2, 3, 1}));
        // The body is encoded once, and these exact bytes are both signed and placed in the
        // certificate, so the signature covers the bytes the certificate carries.
        byte[] encodedBody = new DERTaggedObject(false, BERTags.APPLICATION, 0x4E, new DERSequence(body)).getEncoded();
        var certificate = new ASN1EncodableVector();
        certificate.add(ASN1Primitive.fromByteArray(encodedBody));
        certificate.add(app(0x37, sign((ECPrivateKeyParameters) cvca.getPrivate(), encodedBody)));
        return CvcRequest.parse(new DERTaggedObject(false, BERTags.APPLICATION, 0x21, new DERSequence(certificate)).toASN1Primitive());
    }

    /**
     * Implicit tagging replaces the OCTET STRING tag with the given application tag, so only the
     * value bytes follow the tag.
     */
    private static DERTaggedObject app(int tag, byte[] value) {
        return new DERTaggedObject(false, BERTags.APPLICATION, tag, new DEROctetString(value));
    }

    /**
     * Hashes the message with SHA-256 and signs the 32-byte hash with ECDSA. The result is r then
     * s, each left-padded to 32 bytes, 64 bytes in all. asUnsignedByteArray(32, ...) throws if
     * either value needs more than 32 bytes.
     */
    private static byte[] sign(ECPrivateKeyParameters key, byte[] message) {
        var digest = new SHA256Digest();
        digest.update(message, 0, message.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        var signer = new ECDSASigner();
        signer.init(true, key);
        BigInteger[] rs = signer.generateSignature(hash);
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, rs[0]), BigIntegers.asUnsignedByteArray(32, rs[1]));
    }

    /**
     * Each call gives a fresh random pair on DOMAIN; the test draws three: CVCA, terminal and
     * ephemeral.
     */
    private static AsymmetricCipherKeyPair keyPair() {
        var generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        return generator.generateKeyPair();
    }
}
