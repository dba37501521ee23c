package crypto.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * A {@link DHPublicKeySpec} that keeps the full {@link DHParameterSpec}.
 */
public class DhPublicKeySpecWithParams extends DHPublicKeySpec {
    private final DHParameterSpec params;

    /**
     * params must be non-null; P and G go to the superclass, and the full params are kept here.
     */
    public DhPublicKeySpecWithParams(BigInteger y, DHParameterSpec params) {
        super(y, params.getP(), params.getG());
        this.params = params;
    }
}
