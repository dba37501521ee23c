/*
 * Copies six drawable ids from the generated R class into constants: the eye toggle icons, the
 * enabled and disabled button backgrounds, and the CAN and transport PIN pictures.
 */
package res;

import de.valvidex.R;

/** Drawables of the PIN screens. */
public final class DrawableIds {
    public static final int ic_eye_open = R.drawable.ic_eye_open;
    public static final int ic_eye_closed = R.drawable.ic_eye_closed;
    public static final int btn_enabled = R.drawable.btn_enabled;
    public static final int btn_disabled = R.drawable.btn_disabled;
    public static final int img_can_location = R.drawable.img_can_location;
    public static final int img_transport_pin = R.drawable.img_transport_pin;

    private DrawableIds() {
    }
}
