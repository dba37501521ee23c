package callbacks;

/** Plain success / failure of a signing step. */
public interface ResultCallback {
    void onSuccess();

    default void onFailure() {
    }
}
