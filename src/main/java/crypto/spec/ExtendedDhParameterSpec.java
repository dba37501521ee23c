package crypto.spec;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * A {@link DHParameterSpec} that also carries the subgroup order, a seed and a counter.
 */
public class ExtendedDhParameterSpec extends DHParameterSpec {
    /**
     * subgroupOrder, seed and counter exist only here; DHParameterSpec holds only the prime, the
     * generator and the private-value size.
     */
    private final BigInteger subgroupOrder;
    private final BigInteger seed;
    private final int counter;

    /**
     * Creates a DH parameter setting without seed, which is compatible with {@link DHParameterSpec}
     *
     * @param prime the prime modulus
     * @param subgroupOrder the subgroup order
     * @param generator the base generator
     * @param artificialPrivateKeySize the size in bits of the private value
     */
    public ExtendedDhParameterSpec(BigInteger prime, BigInteger subgroupOrder, BigInteger generator, int artificialPrivateKeySize) {
        // Passes a null seed, so specs built this way always have seed null.
        this(prime, subgroupOrder, generator, null, artificialPrivateKeySize);
    }


    /**
     * Creates an extended DH parameter setting with a zero counter, which is compatible with {@link DHParameterSpec}
     *
     * @param prime the prime modulus
     * @param subgroupOrder the subgroup order
     * @param generator the base generator
     * @param seed the seed
     * @param artificialPrivateKeySize the size in bits of the private value
     */
    public ExtendedDhParameterSpec(BigInteger prime, BigInteger subgroupOrder, BigInteger generator, BigInteger seed, int artificialPrivateKeySize) {
        // The counter defaults to 0 when no counter is given.
        this(prime, subgroupOrder, generator, seed, 0, artificialPrivateKeySize);
    }

    /**
     * Creates an extended DH parameter setting, which is compatible with {@link DHParameterSpec}
     *
     * @param prime the prime modulus
     * @param subgroupOrder the subgroup order
     * @param generator the base generator
     * @param seed the seed
     * @param counter the counter
     * @param artificialPrivateKeySize the size in bits of the private value
     */
    public ExtendedDhParameterSpec(BigInteger prime, BigInteger subgroupOrder, BigInteger generator, BigInteger seed, int counter, int artificialPrivateKeySize) {
        // artificialPrivateKeySize becomes DHParameterSpec's l; subgroupOrder is not passed to the
        // superclass.
        super(prime, generator, artificialPrivateKeySize);
        this.subgroupOrder = subgroupOrder;
        this.seed = seed;
        this.counter = counter;
    }

}
