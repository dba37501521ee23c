/*
 * Creates a card provider for an Android activity, with a no-argument callback.
 */
package app.auth;

import card.apdu.CardProvider;
import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface PaceHandlerFactory {
  CardProvider createPaceHandler(Activity activity, Function0<Unit> callback);
}
