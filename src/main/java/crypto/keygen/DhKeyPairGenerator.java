/*
 * Produces Diffie-Hellman key pairs from the parameters stored by init, which must be called first
 * and also runs the registry's key-generation constraint check. generateKeyPair asks the shared
 * PrivateValueGenerator for a private value. It derives the public value as g^x mod p and pairs
 * both keys over the same DHParameters instance.
 */
package crypto.keygen;

import org.bouncycastle.crypto.constraints.ConstraintUtils;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.CryptoServicePurpose;

import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

import java.math.BigInteger;

public class DhKeyPairGenerator {
    private DHKeyGenerationParameters params;

    public AsymmetricCipherKeyPair generateKeyPair() {
        final PrivateValueGenerator privvalGen = PrivateValueGenerator.INSTANCE;
        final DHParameters dhParams = params.getParameters();

        // The random source is the one carried by the generation parameters passed to init.
        final BigInteger priv = privvalGen.generatePrivateValue(dhParams, params.getRandom());
        // The public value is g raised to priv modulo p, computed with modPow.
        final BigInteger pub = privvalGen.computePublicValue(dhParams, priv);

        final DHPublicKeyParameters pubKey = new DHPublicKeyParameters(pub, dhParams);
        final DHPrivateKeyParameters privKey = new DHPrivateKeyParameters(priv, dhParams);

        return new AsymmetricCipherKeyPair(pubKey, privKey);
    }

    /**
     * Throws ClassCastException unless params is a DHKeyGenerationParameters. The strength passed to the
     * constraint check is derived from the bit size of p.
     */
    public void init(KeyGenerationParameters params) {
        // This is assigned before the check because the check reads p and the parameters through
        // this field.
        this.params = (DHKeyGenerationParameters) params;

        CryptoServicesRegistrar.checkConstraints(
            new DefaultServiceProperties(
                "DHBasicKeyGen",
                ConstraintUtils.bitsOfSecurityFor(this.params.getParameters().getP()),
                this.params.getParameters(),
                CryptoServicePurpose.KEYGEN));
    }
}
