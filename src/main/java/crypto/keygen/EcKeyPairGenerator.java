/*
 * Generates elliptic-curve key pairs over the domain parameters and random source stored by init,
 * which must run first and also submits a key-generation constraint check. generateKeyPair picks a
 * private scalar by rejection sampling. It multiplies the base point G by that scalar with the
 * multiplier from createPointMultiplier.
 */
package crypto.keygen;

import org.bouncycastle.crypto.constraints.ConstraintUtils;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.CryptoServicePurpose;

import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.math.ec.ECMultiplier;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

public class EcKeyPairGenerator implements ECConstants {
    /**
     * Both fields are package-private, are set only by init, and are read by generateKeyPair.
     */
    ECDomainParameters domainParameters;
    SecureRandom random;

    /**
     * This is an overridable hook; the default fixed-point comb multiplier is created anew for
     * each generated key.
     */
    protected ECMultiplier createPointMultiplier() {
        return new FixedPointCombMultiplier();
    }

    /**
     * Requires init first. Draws candidates of n's bit length and retries until one lies in
     * [MIN_SCALAR, n) with WNafUtil weight at least a quarter of that length. For example, a
     * 256-bit n needs weight 64. The public point is d times G.
     */
    public AsymmetricCipherKeyPair generateKeyPair() {
        final BigInteger n = domainParameters.getN();
        final int nBitLength = n.bitLength();
        final int minWeight = nBitLength >>> 2;

        BigInteger d;
        do {
            // createRandomBigInteger returns a value below 2^nBitLength, which can still reach or
            // exceed n, so the loop condition rejects such values along with zero and low-weight
            // candidates. For example, with a 256-bit n a draw always fits in 256 bits but may be
            // at least n.
            d = BigIntegers.createRandomBigInteger(nBitLength, random);
        } while (
            d.compareTo(ECConstants.ONE) < 0 ||
            d.compareTo(n) >= 0 ||
            WNafUtil.getNafWeight(d) < minWeight
        );

        final ECPoint q = createPointMultiplier().multiply(domainParameters.getG(), d);
        final ECPublicKeyParameters pubParams = new ECPublicKeyParameters(q, domainParameters);
        final ECPrivateKeyParameters privParams = new ECPrivateKeyParameters(d, domainParameters);
        return new AsymmetricCipherKeyPair(pubParams, privParams);
    }

    public void init(KeyGenerationParameters params) {
        // Any other KeyGenerationParameters subtype fails here with ClassCastException before
        // either field is changed.
        final ECKeyGenerationParameters ecParams = (ECKeyGenerationParameters) params;
        this.random = ecParams.getRandom();
        this.domainParameters = ecParams.getDomainParameters();

        // The strength passed to the check is derived from the curve.
        CryptoServicesRegistrar.checkConstraints(
            new DefaultServiceProperties(
                "ECKeyGen",
                ConstraintUtils.bitsOfSecurityFor(domainParameters.getCurve()),
                ecParams.getDomainParameters(),
                CryptoServicePurpose.KEYGEN));
    }
}
