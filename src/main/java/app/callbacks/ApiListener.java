/*
 * Callbacks for backend authorization data or a service error, added to the no-argument execute of
 * Notifier.
 */
package app.callbacks;

public interface ApiListener extends Notifier {

    void onAuthorization(BackendData data);

    void onServiceError(ServiceError error);
}
