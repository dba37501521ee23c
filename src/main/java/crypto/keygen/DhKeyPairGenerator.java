package crypto.keygen;

import constraints.SecurityStrength;
import constraints.ServiceProperties;

import cryptoservices.AsymmetricKeyPair;
import cryptoservices.CryptoRegistry;
import cryptoservices.KeyGenParameters;
import cryptoservices.ServicePurpose;

import keyparams.DhKeyGenParameters;
import keyparams.DhParameters;
import keyparams.DhPrivateKey;
import keyparams.DhPublicKey;

import java.math.BigInteger;

public class DhKeyPairGenerator {
    private DhKeyGenParameters params;

    /**
     * Requires init first, since params stays null until then. Each call draws a fresh private
     * value and derives the public value from it.
     */
    public AsymmetricKeyPair generateKeyPair() {
        final PrivateValueGenerator privvalGen = PrivateValueGenerator.INSTANCE;
        final DhParameters dhParams = params.getParameters();

        final BigInteger priv = privvalGen.generatePrivateValue(dhParams, params.getRandom());
        final BigInteger pub = privvalGen.computePublicValue(dhParams, priv);

        final DhPublicKey pubKey = new DhPublicKey(pub, dhParams);
        final DhPrivateKey privKey = new DhPrivateKey(priv, dhParams);

        return new AsymmetricKeyPair(pubKey, privKey);
    }

    /**
     * Throws ClassCastException unless params is a DhKeyGenParameters. The strength passed to the
     * constraint check is derived from the bit size of p.
     */
    public void init(KeyGenParameters params) {
        this.params = (DhKeyGenParameters) params;

        CryptoRegistry.checkConstraints(
            new ServiceProperties(
                "DHBasicKeyGen",
                SecurityStrength.bitsForModulus(this.params.getParameters().getP()),
                this.params.getParameters(),
                ServicePurpose.KEYGEN));
    }
}
