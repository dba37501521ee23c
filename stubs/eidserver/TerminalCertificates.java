/*
 * Every construction generates new CVCA, DV and terminal key pairs and self-signs the CVCA in this
 * one object, whereas in the TR-03110 PKI the CVCA and the DV are separate authorities with their
 * own lasting keys. A card built with the CVCA key of an earlier instance rejects these
 * certificates, because each instance signs with different keys.
 */
package eidserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;

/**
 * Test terminal PKI of the eID server stand-in: a CVCA, a DV and an authentication terminal
 * certificate (TR-03110 card verifiable certificates, ECDSA with SHA-256 on brainpoolP256r1),
 * made at start, and the terminal's certificate description, whose hash the terminal certificate
 * carries.
 */
public final class TerminalCertificates {

    static final String TA_ECDSA_SHA_256 = "0.4.0.127.0.7.2.2.2.2.3";
    private static final String ID_AT = "0.4.0.127.0.7.3.1.2.2";
    private static final String DESCRIPTION_EXTENSION = "0.4.0.127.0.7.3.1.3.1";
    private static final String PLAIN_FORMAT = "0.4.0.127.0.7.3.1.3.1.1";

    static final ECDomainParameters CURVE;

    static {
        X9ECParameters parameters = ECNamedCurveTable.getByName("brainpoolP256r1");
        CURVE = new ECDomainParameters(parameters.getCurve(), parameters.getG(), parameters.getN(), parameters.getH());
    }

    private final SecureRandom random = new SecureRandom();
    private final AsymmetricCipherKeyPair cvcaKey;
    private final AsymmetricCipherKeyPair terminalKey;
    private final byte[] cvca;
    private final byte[] dv;
    private final byte[] terminal;
    private final byte[] description;
    private final byte[] cvcaReference;

    /**
     * @param subjectUrl          the service's URL as the description gives it
     * @param tlsCertificateHashes SHA-256 of each TLS certificate the description vouches for
     * @param terminalRights      the 5 CHAT bytes of the terminal (role bits 00 + rights)
     */
    public TerminalCertificates(String subjectUrl, byte[][] tlsCertificateHashes, byte[] terminalRights) {
        this.cvcaKey = newKey();
        AsymmetricCipherKeyPair dvKey = newKey();
        this.terminalKey = newKey();
        this.description = description(subjectUrl, tlsCertificateHashes);
        this.cvcaReference = "DETESTCVCA00001".getBytes(StandardCharsets.US_ASCII);
        byte[] dvReference = "DETESTDV0000001".getBytes(StandardCharsets.US_ASCII);
        byte[] terminalReference = "DETESTTERM00001".getBytes(StandardCharsets.US_ASCII);
        byte[] cvcaRights = terminalRights.clone();
        cvcaRights[0] |= (byte) 0xC0;
        byte[] dvRights = terminalRights.clone();
        dvRights[0] |= (byte) 0x80;
        this.cvca = certificate(cvcaKey, cvcaReference, cvcaKey, cvcaReference, cvcaRights, true, null);
        this.dv = certificate(cvcaKey, cvcaReference, dvKey, dvReference, dvRights, false, null);
        byte[] descriptionHash = sha256(description);
        this.terminal = certificate(dvKey, dvReference, terminalKey, terminalReference, terminalRights, false,
            descriptionHash);
    }

    private AsymmetricCipherKeyPair newKey() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(CURVE, random));
        return generator.generateKeyPair();
    }

    /** The CVCA certificate, the card's trust anchor. */
    public byte[] getCvca() {
        return cvca.clone();
    }

    public byte[] getCvcaReference() {
        return cvcaReference.clone();
    }

    public ECPublicKeyParameters getCvcaPublicKey() {
        return (ECPublicKeyParameters) cvcaKey.getPublic();
    }

    public byte[] getDv() {
        return dv.clone();
    }

    public byte[] getTerminal() {
        return terminal.clone();
    }

    public byte[] getDescription() {
        return description.clone();
    }

    /** Signs as the terminal: ECDSA-SHA-256, r||s. */
    public byte[] signAsTerminal(byte[] data) {
        return sign((ECPrivateKeyParameters) terminalKey.getPrivate(), data);
    }

    private byte[] certificate(AsymmetricCipherKeyPair issuerKey, byte[] issuerReference, AsymmetricCipherKeyPair holderKey,
            byte[] holderReference, byte[] rights, boolean domainParameters, byte[] descriptionHash) {
        byte[] point = ((ECPublicKeyParameters) holderKey.getPublic()).getQ().getEncoded(false);
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        write(key, oid(TA_ECDSA_SHA_256));
        if (domainParameters) {
            int size = 32;
            write(key, tlv(0x81, BigIntegers.asUnsignedByteArray(size, CURVE.getCurve().getField().getCharacteristic())));
            write(key, tlv(0x82, BigIntegers.asUnsignedByteArray(size, CURVE.getCurve().getA().toBigInteger())));
            write(key, tlv(0x83, BigIntegers.asUnsignedByteArray(size, CURVE.getCurve().getB().toBigInteger())));
            write(key, tlv(0x84, CURVE.getG().getEncoded(false)));
            write(key, tlv(0x85, BigIntegers.asUnsignedByteArray(size, CURVE.getN())));
            write(key, tlv(0x86, point));
            write(key, tlv(0x87, BigIntegers.asUnsignedByteArray(CURVE.getH())));
        } else {
            write(key, tlv(0x86, point));
        }
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        write(chat, oid(ID_AT));
        write(chat, tlv(0x53, rights));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, tlv(0x5F29, new byte[] {0}));
        write(body, tlv(0x42, issuerReference));
        write(body, tlv(0x7F49, key.toByteArray()));
        write(body, tlv(0x5F20, holderReference));
        write(body, tlv(0x7F4C, chat.toByteArray()));
        // The effective and expiry dates here are constants. Certificates issued in the TR-03110
        // PKI carry the date on which they were issued.
        write(body, tlv(0x5F25, new byte[] {2, 5, 0, 1, 0, 1}));
        write(body, tlv(0x5F24, new byte[] {3, 9, 1, 2, 3, 1}));
        if (descriptionHash != null) {
            ByteArrayOutputStream extension = new ByteArrayOutputStream();
            write(extension, oid(DESCRIPTION_EXTENSION));
            write(extension, tlv(0x80, descriptionHash));
            write(body, tlv(0x65, tlv(0x73, extension.toByteArray())));
        }
        byte[] encodedBody = tlv(0x7F4E, body.toByteArray());
        byte[] signature = sign((ECPrivateKeyParameters) issuerKey.getPrivate(), encodedBody);
        ByteArrayOutputStream certificate = new ByteArrayOutputStream();
        write(certificate, encodedBody);
        write(certificate, tlv(0x5F37, signature));
        return tlv(0x7F21, certificate.toByteArray());
    }

    private byte[] sign(ECPrivateKeyParameters key, byte[] data) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, key);
        BigInteger[] rs = signer.generateSignature(sha256(data));
        byte[] signature = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, rs[0]), 0, signature, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, rs[1]), 0, signature, 32, 32);
        return signature;
    }

    private static byte[] description(String subjectUrl, byte[][] hashes) {
        try {
            ASN1EncodableVector hashSet = new ASN1EncodableVector();
            for (byte[] hash : hashes) {
                hashSet.add(new DEROctetString(hash));
            }
            ASN1EncodableVector fields = new ASN1EncodableVector();
            fields.add(new ASN1ObjectIdentifier(PLAIN_FORMAT));
            fields.add(new DERTaggedObject(true, 1, new DERUTF8String("Test issuer")));
            fields.add(new DERTaggedObject(true, 2, new DERPrintableString("https://issuer.test")));
            fields.add(new DERTaggedObject(true, 3, new DERUTF8String("Test service provider")));
            fields.add(new DERTaggedObject(true, 4, new DERPrintableString(subjectUrl)));
            fields.add(new DERTaggedObject(true, 5, new DERUTF8String("Terms of usage of the test service")));
            fields.add(new DERTaggedObject(true, 7, new DERSet(hashSet)));
            return new DERSequence(fields).getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }

    static byte[] oid(String oid) {
        try {
            return new ASN1ObjectIdentifier(oid).getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tag (one or two bytes), DER length, value. */
    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xFF);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        }
        out.write(value, 0, length);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
