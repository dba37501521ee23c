package callbacks;

/** Work to run again once the phone verification has been requested. */
public interface RetryAction {
    void run();
}
