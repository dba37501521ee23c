// Stand-in for a device: the German ID card on the NFC reader (see the class comment).
package idcard;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the German ID card on the NFC link (a device: no real card here). It answers the
 * APDUs that the app's card stack sends over IsoDep. It holds a PIN, CAN and PUK, EF.DIR,
 * EF.CardAccess, EF.CardSecurity and a chip authentication key pair, runs the card's half of PACE
 * (ECDH generic mapping, AES-128, brainpoolP256r1), secure messaging, terminal authentication
 * (certificate from a trusted CVCA key, ECDSA-SHA-256) and chip authentication with BouncyCastle,
 * and counts PIN tries (3; one left suspends the PIN until a PACE with the CAN).
 */
public class IdCardStandIn {
    public static final X9ECParameters CURVE = TeleTrusTNamedCurves.getByName("brainpoolP256r1");
    public static final int PACE_PARAMETER_ID = 13;
    public static final ASN1ObjectIdentifier PACE_OID = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.4.2.2");
    public static final ASN1ObjectIdentifier TA_OID = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.2");
    public static final ASN1ObjectIdentifier CA_OID = new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.3.2.2");
    public static final ASN1ObjectIdentifier SECURITY_OBJECT = new ASN1ObjectIdentifier("0.4.0.127.0.7.3.2.1");
    public static final int SFI_CARD_ACCESS = 0x1C;
    public static final int SFI_CARD_SECURITY = 0x1D;
    public static final int SFI_DIR = 0x1E;

    private static final int SW_OK = 0x9000;
    private static final int MAX_PIN_TRIES = 3;

    private String pin;
    private final String can;
    private final String puk;
    private final ECDomainParameters domain =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final AsymmetricCipherKeyPair chipKey;
    private final Map<String, ECPublicKeyParameters> trustedKeys = new LinkedHashMap<>();

    private int pinTries = MAX_PIN_TRIES;
    private boolean pinResumed;
    private int currentFile;

    // PACE
    private int paceStep;
    private int passwordRef;
    private boolean chatGiven;
    private byte[] paceNonce;
    private ECDomainParameters mappedDomain;
    private AsymmetricCipherKeyPair paceKey;
    private byte[] terminalPaceKey;
    private byte[] pendingEnc;
    private byte[] pendingMac;

    // secure messaging
    private byte[] kEnc;
    private byte[] kMac;
    private BigInteger ssc = BigInteger.ZERO;
    private byte[] nextEnc;
    private byte[] nextMac;

    // terminal and chip authentication
    private byte[] idPicc;
    private byte[] challenge;
    private ECPublicKeyParameters verifyingKey;
    private ECPublicKeyParameters terminalKey;
    private byte[] terminalEphemeralX;
    private byte[] auxiliaryData = new byte[0];
    private boolean terminalAuthenticated;
    private boolean chipAuthSelected;

    /**
     * @param trustAnchorCar the CAR that names the CVCA key in certificate chains
     * @param trustAnchor    the CVCA public key the card trusts for terminal certificates
     */
    public IdCardStandIn(String pin, String can, String puk, String trustAnchorCar, ECPublicKeyParameters trustAnchor) {
        this.pin = pin;
        this.can = can;
        this.puk = puk;
        this.trustedKeys.put(trustAnchorCar, trustAnchor);
        this.chipKey = generateKeyPair(domain);
        files.put(SFI_DIR, Hex.decode("610B4F09E80704007F00070302"));
        files.put(SFI_CARD_ACCESS, encode(new DERSet(new ASN1EncodableVector() {{
            add(new DERSequence(new ASN1EncodableVector() {{
                add(PACE_OID);
                add(new ASN1Integer(2));
                add(new ASN1Integer(PACE_PARAMETER_ID));
            }}));
            add(new DERSequence(new ASN1EncodableVector() {{
                add(TA_OID);
                add(new ASN1Integer(2));
            }}));
        }})));
        byte[] securityInfos = encode(new DERSet(new ASN1EncodableVector() {{
            add(new DERSequence(new ASN1EncodableVector() {{
                add(CA_OID);
                add(new ASN1Integer(2));
                add(new ASN1Integer(1));
            }}));
        }}));
        // The SignedData has empty digest algorithm and signer info sets and no certificates, so
        // EF.CardSecurity is unsigned. On a real card, a document signer signs this file so that
        // passive authentication can check it.
        var signedData = new SignedData(new DERSet(), new ContentInfo(SECURITY_OBJECT, new DEROctetString(securityInfos)),
                null, null, new DERSet());
        files.put(SFI_CARD_SECURITY, encode(new ContentInfo(CMSObjectIdentifiers.signedData, signedData)));
    }

    /** The PIN the card holds now (the change-PIN command replaces it). */
    public String getPin() {
        return pin;
    }

    public int getPinTries() {
        return pinTries;
    }

    public byte[] getFile(int shortFileId) {
        return files.get(shortFileId).clone();
    }

    public ECPublicKeyParameters getChipAuthenticationKey() {
        return (ECPublicKeyParameters) chipKey.getPublic();
    }

    /** The secure messaging keys in use: {KEnc, KMac}, or null before PACE. */
    public byte[][] getSessionKeys() {
        return kEnc == null ? null : new byte[][] {kEnc.clone(), kMac.clone()};
    }

    /** One command APDU in, one response APDU (data and status word) out. */
    public synchronized byte[] transceive(byte[] apdu) {
        Command command;
        try {
            command = Command.parse(apdu);
        } catch (RuntimeException e) {
            return sw(0x6700);
        }
        if ((command.cla & 0x0C) == 0x0C) {
            if (kEnc == null) {
                return sw(0x6988);
            }
            Command inner = unwrap(command);
            if (inner == null) {
                closeSecureMessaging();
                return sw(0x6988);
            }
            Response response = handle(inner, true);
            byte[] wrapped = wrap(response);
            if (nextEnc != null) {
                kEnc = nextEnc;
                kMac = nextMac;
                ssc = BigInteger.ZERO;
                nextEnc = null;
                nextMac = null;
            }
            return wrapped;
        }
        if (command.ins == 0x86 && paceStep == 0 && kEnc != null) {
            return sw(0x6982);
        }
        closeSecureMessaging();
        Response response = handle(command, false);
        return Arrays.concatenate(response.data, sw(response.sw));
    }

    private void closeSecureMessaging() {
        kEnc = null;
        kMac = null;
        terminalAuthenticated = false;
        chipAuthSelected = false;
    }

    private Response handle(Command c, boolean secured) {
        try {
            switch (c.ins) {
                // SELECT answers 9000 for any application or file and never changes currentFile. A
                // real card selects the named file and rejects unknown ones with 6A82. Here, only
                // READ BINARY with a short file ID in P1 changes which file is read.
                case 0xA4:
                    return new Response(SW_OK);
                case 0xB0:
                    return readBinary(c, secured);
                case 0x22:
                    return manageSecurityEnvironment(c, secured);
                case 0x86:
                    return secured ? chipAuthenticate(c) : paceStep(c);
                case 0x84:
                    if (!secured) {
                        return new Response(0x6982);
                    }
                    challenge = randomBytes(8);
                    return new Response(challenge, SW_OK);
                case 0x2A:
                    return secured ? verifyCertificate(c) : new Response(0x6982);
                case 0x82:
                    return secured ? externalAuthenticate(c) : new Response(0x6982);
                case 0x2C:
                    return secured ? changePin(c) : new Response(0x6982);
                default:
                    return new Response(0x6D00);
            }
        } catch (IOException | RuntimeException e) {
            return new Response(0x6A80);
        }
    }

    /** RESET RETRY COUNTER with new reference data of the PIN (P1 02, P2 03): only after PACE with the PIN. */
    private Response changePin(Command c) {
        // Only P1 02 is handled. A real card also unblocks the PIN with RESET RETRY COUNTER after
        // a PACE with the PUK (P1 03), which gets 6A86 here. The real card also limits the PIN's
        // length and digits, whereas this check accepts any bytes from five long.
        if (c.p1 != 0x02 || c.p2 != 0x03 || passwordRef != 3 || c.data.length < 5) {
            return new Response(0x6A86);
        }
        pin = new String(c.data, java.nio.charset.StandardCharsets.ISO_8859_1);
        pinTries = MAX_PIN_TRIES;
        return new Response(SW_OK);
    }

    private Response readBinary(Command c, boolean secured) {
        int offset;
        if ((c.p1 & 0x80) != 0) {
            currentFile = c.p1 & 0x1F;
            offset = c.p2;
        } else {
            offset = (c.p1 << 8) | c.p2;
        }
        byte[] file = files.get(currentFile);
        if (file == null) {
            return new Response(0x6A82);
        }
        if (currentFile == SFI_CARD_SECURITY && !secured) {
            return new Response(0x6982);
        }
        if (offset >= file.length) {
            return new Response(0x6B00);
        }
        int length = Math.min(c.le < 0 ? 256 : c.le, file.length - offset);
        return new Response(Arrays.copyOfRange(file, offset, offset + length), SW_OK);
    }

    private Response manageSecurityEnvironment(Command c, boolean secured) throws IOException {
        Map<Integer, byte[]> tlv = Tlv.parse(c.data);
        int target = (c.p1 << 8) | c.p2;
        if (target == 0xC1A4) {
            return selectPace(tlv);
        }
        if (!secured) {
            return new Response(0x6982);
        }
        if (target == 0x81B6) {
            verifyingKey = trustedKeys.get(new String(tlv.get(0x83), "ISO-8859-1"));
            return new Response(verifyingKey == null ? 0x6A88 : SW_OK);
        }
        if (target == 0x81A4) {
            terminalKey = trustedKeys.get(new String(tlv.get(0x83), "ISO-8859-1"));
            terminalEphemeralX = tlv.get(0x91);
            auxiliaryData = tlv.containsKey(0x67) ? Tlv.encode(0x67, tlv.get(0x67)) : new byte[0];
            return new Response(terminalKey == null || terminalEphemeralX == null ? 0x6A88 : SW_OK);
        }
        if (target == 0x41A4) {
            if (!terminalAuthenticated) {
                return new Response(0x6982);
            }
            chipAuthSelected = Arrays.areEqual(Tlv.encode(0x06, tlv.get(0x80)), CA_OID.getEncoded());
            return new Response(chipAuthSelected ? SW_OK : 0x6A80);
        }
        return new Response(0x6A86);
    }

    private Response selectPace(Map<Integer, byte[]> tlv) throws IOException {
        if (!Arrays.areEqual(Tlv.encode(0x06, tlv.get(0x80)), PACE_OID.getEncoded())) {
            return new Response(0x6A80);
        }
        passwordRef = tlv.get(0x83)[0];
        chatGiven = tlv.containsKey(0x7F4C);
        paceStep = 1;
        if (passwordRef == 3) {
            if (pinTries == 0) {
                return new Response(0x63C0);
            }
            return new Response(pinTries == MAX_PIN_TRIES ? SW_OK : 0x63C0 | pinTries);
        }
        return new Response(SW_OK);
    }

    private Response paceStep(Command c) throws IOException {
        Map<Integer, byte[]> outer = Tlv.parse(c.data);
        Map<Integer, byte[]> data = Tlv.parse(outer.get(0x7C));
        if (paceStep == 1 && data.isEmpty()) {
            if (passwordRef == 3 && pinTries == 0) {
                return new Response(0x63C0);
            }
            if (passwordRef == 3 && pinTries == 1 && !pinResumed) {
                return new Response(0x6985);
            }
            paceNonce = randomBytes(16);
            byte[] encrypted = aesCbc(true, kdf(password(), 3), new byte[16], paceNonce);
            paceStep = 2;
            return new Response(Tlv.encode(0x7C, Tlv.encode(0x80, encrypted)), SW_OK);
        }
        if (paceStep == 2 && data.containsKey(0x81)) {
            ECPoint terminalMapping = domain.getCurve().decodePoint(data.get(0x81));
            AsymmetricCipherKeyPair mappingKey = generateKeyPair(domain);
            ECPoint shared = terminalMapping.multiply(((ECPrivateKeyParameters) mappingKey.getPrivate()).getD());
            ECPoint generator = domain.getG().multiply(new BigInteger(1, paceNonce)).add(shared).normalize();
            mappedDomain = new ECDomainParameters(domain.getCurve(), generator, domain.getN(), domain.getH());
            paceStep = 3;
            return new Response(Tlv.encode(0x7C, Tlv.encode(0x82, publicPoint(mappingKey))), SW_OK);
        }
        if (paceStep == 3 && data.containsKey(0x83)) {
            terminalPaceKey = data.get(0x83);
            ECPoint terminalPoint = domain.getCurve().decodePoint(terminalPaceKey);
            paceKey = generateKeyPair(mappedDomain);
            if (terminalPoint.equals(((ECPublicKeyParameters) paceKey.getPublic()).getQ())) {
                return new Response(0x6A80);
            }
            byte[] secret = xCoordinate(terminalPoint.multiply(((ECPrivateKeyParameters) paceKey.getPrivate()).getD()));
            pendingEnc = kdf(secret, 1);
            pendingMac = kdf(secret, 2);
            paceStep = 4;
            return new Response(Tlv.encode(0x7C, Tlv.encode(0x84, publicPoint(paceKey))), SW_OK);
        }
        if (paceStep == 4 && data.containsKey(0x85)) {
            paceStep = 0;
            byte[] expected = authenticationToken(pendingMac, PACE_OID, publicPoint(paceKey));
            if (!Arrays.constantTimeAreEqual(expected, data.get(0x85))) {
                return wrongPassword();
            }
            if (passwordRef == 3) {
                pinTries = MAX_PIN_TRIES;
                pinResumed = false;
            } else if (passwordRef == 2) {
                pinResumed = true;
            }
            kEnc = pendingEnc;
            kMac = pendingMac;
            ssc = BigInteger.ZERO;
            idPicc = xCoordinate(((ECPublicKeyParameters) paceKey.getPublic()).getQ());
            byte[] token = Tlv.encode(0x86, authenticationToken(kMac, PACE_OID, terminalPaceKey));
            if (chatGiven) {
                token = Arrays.concatenate(token, Tlv.encode(0x87, trustedKeys.keySet().iterator().next().getBytes("ISO-8859-1")));
            }
            return new Response(Tlv.encode(0x7C, token), SW_OK);
        }
        paceStep = 0;
        return new Response(0x6A80);
    }

    private Response wrongPassword() {
        if (passwordRef == 3) {
            pinTries--;
            pinResumed = false;
            return new Response(0x63C0 | pinTries);
        }
        return new Response(0x6300);
    }

    /**
     * Only the signature is checked, against the key chosen by MSE SET DST. A real card also
     * checks the certificate's dates against its own current date and narrows the holder's rights
     * to those of the chain. Neither check is made here, so terminal authentication unlocks only
     * chip authentication and never restricts what the terminal may do.
     */
    private Response verifyCertificate(Command c) throws IOException {
        if (verifyingKey == null) {
            return new Response(0x6982);
        }
        Map<Integer, byte[]> certificate = Tlv.parse(c.data);
        byte[] body = Tlv.encode(0x7F4E, certificate.get(0x7F4E));
        if (!verify(verifyingKey, body, certificate.get(0x5F37))) {
            return new Response(0x6300);
        }
        Map<Integer, byte[]> fields = Tlv.parse(certificate.get(0x7F4E));
        Map<Integer, byte[]> key = Tlv.parse(fields.get(0x7F49));
        ECPoint point = domain.getCurve().decodePoint(key.get(0x86));
        trustedKeys.put(new String(fields.get(0x5F20), "ISO-8859-1"), new ECPublicKeyParameters(point, domain));
        return new Response(SW_OK);
    }

    private Response externalAuthenticate(Command c) {
        if (terminalKey == null || challenge == null || idPicc == null) {
            return new Response(0x6985);
        }
        byte[] message = Arrays.concatenate(idPicc, challenge, terminalEphemeralX, auxiliaryData);
        challenge = null;
        terminalAuthenticated = verify(terminalKey, message, c.data);
        return new Response(terminalAuthenticated ? SW_OK : 0x6300);
    }

    private Response chipAuthenticate(Command c) throws IOException {
        if (!chipAuthSelected) {
            return new Response(0x6982);
        }
        byte[] point = Tlv.parse(Tlv.parse(c.data).get(0x7C)).get(0x80);
        ECPoint terminalPoint = domain.getCurve().decodePoint(point);
        if (!Arrays.areEqual(xCoordinate(terminalPoint), terminalEphemeralX)) {
            return new Response(0x6A80);
        }
        byte[] secret = xCoordinate(terminalPoint.multiply(((ECPrivateKeyParameters) chipKey.getPrivate()).getD()));
        byte[] nonce = randomBytes(8);
        nextEnc = kdf(Arrays.concatenate(secret, nonce), 1);
        nextMac = kdf(Arrays.concatenate(secret, nonce), 2);
        byte[] token = authenticationToken(nextMac, CA_OID, point);
        chipAuthSelected = false;
        return new Response(Tlv.encode(0x7C, Arrays.concatenate(Tlv.encode(0x81, nonce), Tlv.encode(0x82, token))), SW_OK);
    }

    // --- secure messaging (ICAO 9303 / TR-03110, AES) ---

    private Command unwrap(Command c) {
        ssc = ssc.add(BigInteger.ONE);
        try {
            Map<Integer, byte[]> objects = Tlv.parse(c.data);
            byte[] cryptogram = objects.get(0x87);
            byte[] le = objects.get(0x97);
            byte[] header = new byte[] {(byte) c.cla, (byte) c.ins, (byte) c.p1, (byte) c.p2};
            ByteArrayOutputStream macInput = new ByteArrayOutputStream();
            macInput.write(counter());
            macInput.write(cryptogram == null && le == null ? header : pad(header));
            if (cryptogram != null) {
                macInput.write(Tlv.encode(0x87, cryptogram));
            }
            if (le != null) {
                macInput.write(Tlv.encode(0x97, le));
            }
            if (!Arrays.constantTimeAreEqual(mac(kMac, macInput.toByteArray()), objects.get(0x8E))) {
                return null;
            }
            Command inner = new Command();
            inner.cla = c.cla & ~0x0C;
            inner.ins = c.ins;
            inner.p1 = c.p1;
            inner.p2 = c.p2;
            inner.data = cryptogram == null ? new byte[0]
                    : unpad(aesCbc(false, kEnc, iv(), Arrays.copyOfRange(cryptogram, 1, cryptogram.length)));
            inner.le = le == null ? -1 : (new BigInteger(1, le).intValue() == 0 ? 256 : new BigInteger(1, le).intValue());
            return inner;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private byte[] wrap(Response response) {
        ssc = ssc.add(BigInteger.ONE);
        byte[] objects = new byte[0];
        if (response.data.length > 0) {
            byte[] encrypted = aesCbc(true, kEnc, iv(), pad(response.data));
            objects = Tlv.encode(0x87, Arrays.prepend(encrypted, (byte) 0x01));
        }
        objects = Arrays.concatenate(objects, Tlv.encode(0x99, sw(response.sw)));
        byte[] mac = mac(kMac, Arrays.concatenate(counter(), objects));
        return Arrays.concatenate(objects, Tlv.encode(0x8E, mac), sw(response.sw));
    }

    private byte[] counter() {
        return BigIntegers.asUnsignedByteArray(16, ssc);
    }

    private byte[] iv() {
        AESEngine engine = new AESEngine();
        engine.init(true, new KeyParameter(kEnc));
        byte[] iv = new byte[16];
        engine.processBlock(counter(), 0, iv, 0);
        return iv;
    }

    // --- crypto helpers ---

    private byte[] password() throws IOException {
        String secret = passwordRef == 2 ? can : passwordRef == 4 ? puk : pin;
        return secret.getBytes("ISO-8859-1");
    }

    private static byte[] kdf(byte[] secret, int counter) {
        SHA1Digest digest = new SHA1Digest();
        byte[] input = Arrays.concatenate(secret, new byte[] {0, 0, 0, (byte) counter});
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Arrays.copyOf(hash, 16);
    }

    private static byte[] aesCbc(boolean encrypt, byte[] key, byte[] iv, byte[] data) {
        CBCBlockCipher cipher = new CBCBlockCipher(new AESEngine());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            cipher.processBlock(data, i, out, i);
        }
        return out;
    }

    private static byte[] mac(byte[] key, byte[] data) {
        CMac cmac = new CMac(new AESEngine(), 64);
        cmac.init(new KeyParameter(key));
        byte[] padded = pad(data);
        cmac.update(padded, 0, padded.length);
        byte[] out = new byte[8];
        cmac.doFinal(out, 0);
        return out;
    }

    private static byte[] authenticationToken(byte[] key, ASN1ObjectIdentifier oid, byte[] point) throws IOException {
        byte[] keyObject = Tlv.encode(0x7F49, Arrays.concatenate(oid.getEncoded(), Tlv.encode(0x86, point)));
        CMac cmac = new CMac(new AESEngine(), 64);
        cmac.init(new KeyParameter(key));
        cmac.update(keyObject, 0, keyObject.length);
        byte[] out = new byte[8];
        cmac.doFinal(out, 0);
        return out;
    }

    private static boolean verify(ECPublicKeyParameters key, byte[] message, byte[] signature) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(message, 0, message.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, key);
        int half = signature.length / 2;
        return signer.verifySignature(hash, new BigInteger(1, Arrays.copyOfRange(signature, 0, half)),
                new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)));
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 16 + 1) * 16);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] data) {
        int end = data.length - 1;
        while (data[end] == 0) {
            end--;
        }
        if (data[end] != (byte) 0x80) {
            throw new IllegalArgumentException("Bad padding");
        }
        return Arrays.copyOf(data, end);
    }

    private AsymmetricCipherKeyPair generateKeyPair(ECDomainParameters parameters) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(parameters, random));
        return generator.generateKeyPair();
    }

    private static byte[] publicPoint(AsymmetricCipherKeyPair keyPair) {
        return ((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false);
    }

    private byte[] xCoordinate(ECPoint point) {
        return BigIntegers.asUnsignedByteArray((domain.getCurve().getFieldSize() + 7) / 8,
                point.normalize().getAffineXCoord().toBigInteger());
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] encode(org.bouncycastle.asn1.ASN1Encodable object) {
        try {
            return object.toASN1Primitive().getEncoded("DER");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Response {
        final byte[] data;
        final int sw;

        Response(int sw) {
            this(new byte[0], sw);
        }

        Response(byte[] data, int sw) {
            this.data = data;
            this.sw = sw;
        }
    }

    /** A command APDU in short or extended form. */
    private static final class Command {
        int cla;
        int ins;
        int p1;
        int p2;
        byte[] data = new byte[0];
        int le = -1;

        static Command parse(byte[] a) {
            Command c = new Command();
            c.cla = a[0] & 0xFF;
            c.ins = a[1] & 0xFF;
            c.p1 = a[2] & 0xFF;
            c.p2 = a[3] & 0xFF;
            if (a.length == 5) {
                c.le = a[4] == 0 ? 256 : a[4] & 0xFF;
            } else if (a.length > 5 && a[4] == 0 && a.length >= 7) {
                int length = ((a[5] & 0xFF) << 8) | (a[6] & 0xFF);
                if (a.length == 7) {
                    c.le = length == 0 ? 65536 : length;
                } else {
                    c.data = Arrays.copyOfRange(a, 7, Math.min(a.length, 7 + length));
                    if (a.length - 7 - length == 2) {
                        int le = ((a[a.length - 2] & 0xFF) << 8) | (a[a.length - 1] & 0xFF);
                        c.le = le == 0 ? 65536 : le;
                    }
                }
            } else if (a.length > 5) {
                int length = a[4] & 0xFF;
                c.data = Arrays.copyOfRange(a, 5, Math.min(a.length, 5 + length));
                if (a.length - 5 - length == 1) {
                    c.le = a[a.length - 1] == 0 ? 256 : a[a.length - 1] & 0xFF;
                }
            }
            return c;
        }
    }

    /** BER-TLV of the card's data objects: tags of one or two bytes, definite lengths. */
    private static final class Tlv {
        static Map<Integer, byte[]> parse(byte[] data) {
            Map<Integer, byte[]> objects = new LinkedHashMap<>();
            int i = 0;
            while (data != null && i < data.length) {
                int tag = data[i++] & 0xFF;
                if ((tag & 0x1F) == 0x1F) {
                    tag = (tag << 8) | (data[i++] & 0xFF);
                }
                int length = data[i++] & 0xFF;
                if (length > 0x80) {
                    int count = length & 0x7F;
                    length = 0;
                    for (int k = 0; k < count; k++) {
                        length = (length << 8) | (data[i++] & 0xFF);
                    }
                }
                objects.put(tag, Arrays.copyOfRange(data, i, i + length));
                i += length;
            }
            return objects;
        }

        static byte[] encode(int tag, byte[] value) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag & 0xFF);
            if (value.length < 0x80) {
                out.write(value.length);
            } else if (value.length < 0x100) {
                out.write(0x81);
                out.write(value.length);
            } else {
                out.write(0x82);
                out.write(value.length >> 8);
                out.write(value.length & 0xFF);
            }
            out.write(value, 0, value.length);
            return out.toByteArray();
        }
    }
}
