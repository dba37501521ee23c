package crypto.keygen;

import constraints.SecurityStrength;
import constraints.ServiceProperties;

import cryptoservices.AsymmetricKeyPair;
import cryptoservices.CryptoRegistry;
import cryptoservices.KeyGenParameters;
import cryptoservices.ServicePurpose;

import ecmath.CombPointMultiplier;
import ecmath.EcConstants;
import ecmath.EcPoint;
import ecmath.NafUtil;
import ecmath.PointMultiplier;

import keyparams.EcDomainParameters;
import keyparams.EcKeyGenParameters;
import keyparams.EcPrivateKey;
import keyparams.EcPublicKey;

import java.math.BigInteger;
import java.security.SecureRandom;

public class EcKeyPairGenerator implements EcConstants {
    EcDomainParameters domainParameters;
    SecureRandom random;

    /**
     * Overridable hook; a new multiplier is created for every key pair.
     */
    protected PointMultiplier createPointMultiplier() {
        return new CombPointMultiplier();
    }

    /**
     * Requires init first. Draws candidates of n's bit length and retries until one lies in
     * [MIN_SCALAR, n) with NafUtil weight at least a quarter of that length. For example, a
     * 256-bit n needs weight 64. The public point is d times G.
     */
    public AsymmetricKeyPair generateKeyPair() {
        final BigInteger n = domainParameters.getN();
        final int nBitLength = n.bitLength();
        final int minWeight = nBitLength >>> 2;

        BigInteger d;
        do {
            d = RandomBigIntegers.randomBits(nBitLength, random);
        } while (
            d.compareTo(EcConstants.MIN_SCALAR) < 0 ||
            d.compareTo(n) >= 0 ||
            NafUtil.weight(d) < minWeight
        );

        final EcPoint q = createPointMultiplier().multiply(domainParameters.getG(), d);
        final EcPublicKey pubParams = new EcPublicKey(q, domainParameters);
        final EcPrivateKey privParams = new EcPrivateKey(d, domainParameters);
        return new AsymmetricKeyPair(pubParams, privParams);
    }

    /**
     * Throws ClassCastException for other parameter types. random and domainParameters are stored
     * before the constraint check, which rates the curve's strength.
     */
    public void init(KeyGenParameters params) {
        final EcKeyGenParameters ecParams = (EcKeyGenParameters) params;
        this.random = ecParams.getRandom();
        this.domainParameters = ecParams.getDomainParameters();

        CryptoRegistry.checkConstraints(
            new ServiceProperties(
                "ECKeyGen",
                SecurityStrength.bitsForCurve(domainParameters.getCurve()),
                ecParams.getDomainParameters(),
                ServicePurpose.KEYGEN));
    }
}
