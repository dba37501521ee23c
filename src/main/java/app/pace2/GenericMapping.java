/*
 * Runs the elliptic-curve mapping step of PACE. It takes the curve that the selected protocol
 * names from the parameter map and asks the card for its encrypted nonce, which it decrypts with
 * the key derived from the password. It then exchanges ephemeral public keys with the card and
 * combines the nonce, its own private key and the card's key into new domain parameters. The
 * result carries these, with the selection's protocol info, random source and transceiver, into
 * the next step.
 */
package app.pace2;

import app.auth.asn1.ProtocolInfo;
import app.auth.asn1.ZeroTaggedBlock;
import app.pace.EcKeyPairGenerator;
import app.pace.PaceCipherSuite;
import auth.AuthenticationFactory;
import auth.InvalidSecretException;
import auth.MapNonceBuilder;
import card.apdu.CommandProcessor;
import card.apdu.DataProcessException;
import kdf.KeyDerivation;
import pace.EcKeyAgreement;
import pace.PaceException;
import pace.SecretImpl;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * Generic mapping of PACE: the card's encrypted nonce is decrypted with the key derived from the
 * password, and an ECDH on the standard domain maps the generator to an ephemeral one.
 */
public class GenericMapping {
    /**
     * Counter value given to the key derivation for the key that is derived from the password.
     */
    private static final int PASSWORD_KEY_COUNTER = 3;

    public static final class MappingResult extends ContextHolder {
        private final ProtocolInfo paceParameters;
        private final ECDomainParameters domainParameters;
        private final SecureRandom random;
        private final CommandProcessor transceiver;

        private MappingResult(PaceInfoSelector.PaceSelectionResult input, ECDomainParameters domainParameters) {
            super(input.getContext());
            this.paceParameters = input.getPaceParameters();
            this.domainParameters = domainParameters;
            this.random = input.getRandom();
            this.transceiver = input.getTransceiver();
        }

        ProtocolInfo getPaceParameters() {
            return paceParameters;
        }

        ECDomainParameters getDomainParameters() {
            return domainParameters;
        }

        SecureRandom getRandom() {
            return random;
        }

        CommandProcessor getTransceiver() {
            return transceiver;
        }
    }

    public MappingResult execute(PaceInfoSelector.PaceSelectionResult input) throws PaceException, InvalidSecretException {
        var protocol = input.getPaceParameters();
        // Keyed by the version value of the protocol info; the cast expects X9ECParameters values,
        // as the factory's curve table holds.
        var curve = (X9ECParameters) input.getParameterMap().get(protocol.getVersion().getValue());
        var domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        try {
            var encryptedNonce = (ZeroTaggedBlock) input.getTransceiver().process(new AuthenticationFactory().createEncryptedNonceStep());
            var passwordKey = new KeyDerivation().deriveKey(input.getChannel(), PASSWORD_KEY_COUNTER, PaceCipherSuite.fromOid(protocol.getOid()));
            byte[] nonce = decryptNonce(passwordKey.getBytes(), encryptedNonce.getData().getBytes());

            // A fresh ephemeral key pair on the standard domain; its public key goes to the card
            // in the map-nonce command, and the card answers with its own.
            var keyPair = new EcKeyPairGenerator(domain, input.getRandom()).generateKeyPair();
            var cardMappingKey = (ECPublicKeyParameters) input.getTransceiver().process(new MapNonceBuilder()
                    .setEcPublicKeyParameters((ECPublicKeyParameters) keyPair.getPublic())
                    .build());
            var mapped = EcKeyAgreement.mapDomainParameters(SecretImpl.of(nonce), (ECPrivateKeyParameters) keyPair.getPrivate(), cardMappingKey);
            return new MappingResult(input, mapped);
        } catch (InvalidSecretException e) {
            throw e;
        } catch (DataProcessException | RuntimeException e) {
            throw new PaceException("Error during generic mapping", e);
        }
    }

    /**
     * AES in CBC mode with an IV of block-size zero bytes, decrypting block by block. A 16-byte
     * nonce takes one block at offset 0, and a 32-byte one takes blocks at 0 and 16. A length that
     * is not a multiple of 16 makes processBlock throw a runtime exception, which execute turns
     * into PaceException.
     */
    private static byte[] decryptNonce(byte[] key, byte[] encrypted) {
        BlockCipher cipher = CBCBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), new byte[cipher.getBlockSize()]));
        byte[] nonce = new byte[encrypted.length];
        for (int offset = 0; offset < encrypted.length; offset += cipher.getBlockSize()) {
            cipher.processBlock(encrypted, offset, nonce, offset);
        }
        return nonce;
    }
}
