package app.math.ec;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECMultiplier;
import org.bouncycastle.math.ec.ECPoint;

public abstract class AbstractScalarMultiplier implements ECMultiplier {
    @Override
    public ECPoint multiply(ECPoint point, BigInteger k) {
        // A zero scalar or a point at infinity gives the curve's infinity without calling
        // multiplyPoint.
        int sign = k.signum();
        if (sign == 0 || point.isInfinity()) {
            return point.getCurve().getInfinity();
        }

        // multiplyPoint only ever sees the absolute value. For k = -5, 5P is computed and then
        // negated.
        ECPoint positive = multiplyPoint(point, k.abs());
        ECPoint result = sign > 0 ? positive : positive.negate();

        return normalizePoint(result);
    }

    /**
     * Hook applied to every nonzero result. By default it defers to PointUtils.checkResult.
     */
    protected ECPoint normalizePoint(ECPoint result) {
        return PointUtils.checkResult(result);
    }

    /**
     * Multiplies the {@code point} by {@code k} and returns the result.
     * {@code k} is guaranteed to be non-negative.
     *
     * @param point to be multiplied with value {@code k}
     * @param k to multiple with value {@code point}
     * @return result
     */
    protected abstract ECPoint multiplyPoint(ECPoint point, BigInteger k);
}
