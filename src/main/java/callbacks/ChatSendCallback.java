package callbacks;

/** Result of sending one chat message to the agent. */
public interface ChatSendCallback {
    void onSendSuccess();

    void onSendFailure();
}
