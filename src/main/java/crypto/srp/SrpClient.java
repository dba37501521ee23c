/*
 * Derives an SRP shared secret from the peer's public value using stored group settings and secret
 * inputs. initParams or initFromParameters must run first, since prime, generator and digest are
 * read; identity, privateValue and auxiliary must also hold numbers.
 */
package crypto.srp;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.SRP6GroupParameters;

public class SrpClient {

    protected BigInteger prime;
    protected BigInteger generator;
    protected BigInteger auxiliary;
    protected BigInteger identity;
    protected BigInteger publicValue;
    protected BigInteger privateValue;
    protected BigInteger scrambler;
    protected BigInteger sharedSecret;

    protected Digest digest;
    protected SecureRandom random;

    private BigInteger computeSecret() throws IOException {

        BigInteger k = SrpHelper.computeK(digest, prime, generator);

        // The exponent is scrambler times privateValue plus auxiliary, left unreduced.
        BigInteger exp = scrambler.multiply(privateValue).add(auxiliary);

        BigInteger kgx = generator.modPow(privateValue, prime).multiply(k).mod(prime);

        // Taking mod before modPow keeps the base in 0 to prime-1; with prime 23, publicValue 3
        // and kgx 10, 3 minus 10 gives -7, which becomes 16.
        return (publicValue.subtract(kgx)).mod(prime).modPow(exp, prime);
    }



    /**
     * Validates the peer's public value, then calculates the shared secret and returns it.
     */
    public BigInteger calculateAgreement(BigInteger pubA) throws IOException {

        BigInteger pubValue = SrpHelper.validatePublicValue(prime, pubA);

        this.publicValue = pubValue;

        // The scrambler hashes identity and the reduced public value, each padded to the byte
        // length of prime.
        this.scrambler = SrpHelper.computeU(digest, prime, identity, pubValue);

        this.sharedSecret = computeSecret();
        return sharedSecret;
    }

    public void initParams(BigInteger prime, BigInteger generator, Digest digest, SecureRandom random) {
        this.prime = prime;
        this.generator = generator;
        this.digest = digest;
        this.random = random;
    }

    public void initFromParameters(SRP6GroupParameters params, Digest digest, SecureRandom random) {
        initParams(params.getN(), params.getG(), digest, random);
    }

}
