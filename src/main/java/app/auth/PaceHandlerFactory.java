package app.auth;

import agentPanel.CardProvider;
import android.app.Activity;

public interface PaceHandlerFactory {
  /**
   * Returns a CardProvider built for the given Activity and callback.
   */
  CardProvider createPaceHandler(Activity activity, l6.a_2 callback);
}
