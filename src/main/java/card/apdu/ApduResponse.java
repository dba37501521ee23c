/*
 * Exposes a card reply as a status word plus an optional payload.
 */
package card.apdu;

import java.util.Optional;

public interface ApduResponse {
    short getStatusWord();

    Optional<byte[]> getData();
}
