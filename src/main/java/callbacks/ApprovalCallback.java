package callbacks;

/** Told when the agent has approved the signing, so that the signing can start. */
public interface ApprovalCallback {
    void approve();
}
