package app.auth;

import card.apdu.CardProvider;
import android.app.Activity;

public interface PaceHandlerFactory {
  /**
   * Returns a CardProvider built for the given Activity and callback.
   */
  CardProvider createPaceHandler(Activity activity, l6.a_2 callback);
}
