package app.math.ec;

import org.bouncycastle.math.ec.ECPoint;

final class PointUtils {
    private PointUtils() {
    }

    /**
     * Rejects a result that is not a valid point of its curve.
     */
    static ECPoint checkResult(ECPoint point) {
        if (!point.isValid()) {
            throw new IllegalStateException("Invalid point multiplication result");
        }
        return point;
    }
}
