/*
 * Immutable pair of limits, a maximum line length and a maximum header count, made through
 * Builder. Builder starts both at -1 and has no setters, so build, and DEFAULT with it, gives -1
 * for both. The constructors are package-private, so code outside limits gets instances only
 * through DEFAULT.
 */
package limits;

public class LineLimits implements Cloneable {
    /**
     * Both limits default to {@code -1}.
     */
    public static final LineLimits DEFAULT = new Builder().build();
    private final int maxLineLength;
    private final int maxHeaderCount;

    LineLimits(final int maxLineLength, final int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    @Override
    protected LineLimits clone() throws CloneNotSupportedException {
        // A shallow copy is enough because both fields are final ints.
        return (LineLimits) super.clone();
    }

    public int getMaxHeaderCount() {
        return maxHeaderCount;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    @Override
    public String toString() {
        return "[maxLineLength=" + maxLineLength + ", maxHeaderCount=" + maxHeaderCount + "]";
    }

    public static class Builder {
        private int maxLineLength = -1;
        private int maxHeaderCount = -1;

        Builder() {
        }

        public LineLimits build() {
            return new LineLimits(maxLineLength, maxHeaderCount);
        }
    }
}
