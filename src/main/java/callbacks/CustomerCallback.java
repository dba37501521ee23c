package callbacks;

import de.valvidex.sdk.models.Models_Customer;

/** Result of fetching the customer state from the backend. */
public interface CustomerCallback {
    void onSuccess(Models_Customer customer);

    void onError(Models_Customer customer);
}
