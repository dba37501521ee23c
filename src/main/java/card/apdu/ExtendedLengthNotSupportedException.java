/*
 * Connection exception carrying a fixed message that the device does not support extended length.
 */
package card.apdu;

public class ExtendedLengthNotSupportedException extends CardConnectionException {

    public ExtendedLengthNotSupportedException() {
        super("Extended Length not supported by device");
    }
}
