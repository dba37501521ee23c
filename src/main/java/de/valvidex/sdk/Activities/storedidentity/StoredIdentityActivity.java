package de.valvidex.sdk.Activities.storedidentity;

import de.valvidex.sdk.Activities.Activities_ResultActivity;

/**
 * Result screen of a successful identification whose identity the backend keeps for reuse
 * ({@code SdkConfig.storedIdentityEnabled}).
 */
public class StoredIdentityActivity extends Activities_ResultActivity {
}
