/*
 * Package-private abstract root of the card exceptions; it extends Exception, so it and its
 * subclasses are checked.
 */
package card.apdu;

abstract class CardException extends Exception {

    CardException(String message) {
        super(message);
    }

    CardException(String message, Throwable cause) {
        super(message, cause);
    }
}
