package callbacks;

/** Result of a push confirmation request: confirmed, or fall back to SMS. */
public interface SessionManager {
    void onFallbackToSms(String companyId, String transactionToken);

    void onConfirmed();
}
