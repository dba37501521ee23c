/*
 * Builds the service properties that describe a key agreement, with one method for elliptic-curve
 * keys and one for keys with a prime modulus. Each method derives a security strength from the
 * public key's domain parameters. It then wraps that strength with the hash name and the key under
 * the AGREEMENT purpose.
 */
package agreement;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.CryptoServicePurpose;

import org.bouncycastle.crypto.constraints.ConstraintUtils;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;

import org.bouncycastle.crypto.params.DHKeyParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;

abstract class AgreementFactory {

    static CryptoServiceProperties createEcAgreement(
        final String hash,
        final ECKeyParameters publicKey
    ) {
        // The strength is sized from the curve in the key's domain parameters, not from the key
        // value itself.
        final var supplier = ConstraintUtils.bitsOfSecurityFor(publicKey.getParameters().getCurve());
        return new DefaultServiceProperties(hash, supplier, publicKey, CryptoServicePurpose.AGREEMENT);
    }

    static CryptoServiceProperties createXdhAgreement(final String hash, final DHKeyParameters publicKey) {
        // Here the strength comes from the prime modulus P of the key's parameters.
        final var supplier = ConstraintUtils.bitsOfSecurityFor(publicKey.getParameters().getP());
        return new DefaultServiceProperties(hash, supplier, publicKey, CryptoServicePurpose.AGREEMENT);
    }

}
