package app.card.callbacks;

/**
 * An extension of {@link CardByteReader} without further methods.
 */
public interface ExtendedCardByteReader extends CardByteReader {

}
