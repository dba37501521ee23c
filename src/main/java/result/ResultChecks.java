package result;

/**
 * Checks of callback answers.
 */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** Returns the answer; a missing one is refused. */
    public static <T> T check(T value) {
        if (value == null) {
            throw new IllegalStateException("Missing callback result");
        }
        return value;
    }
}
