/*
 * Builds plain-channel command APDUs for a given instruction with optional hex data. Each one
 * shares a response check that throws UnexpectedStatusException unless the card answers 9000.
 */
package nfc.card;

import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.ResponseProcessor;
import card.apdu.SecureMessagingMode;

import org.bouncycastle.util.encoders.Hex;

/**
 * Plain SELECT commands of the card's file system; a status word other than 9000 is refused.
 */
public final class SelectCommands {
    /**
     * Compares against (short) 0x9000, so both sides are signed shorts. On success it returns null
     * as the parsed result.
     */
    private static final ResponseProcessor CHECK_OK = response -> {
        if (response.getStatusWord() != (short) 0x9000) {
            throw new UnexpectedStatusException(response.getStatusWord());
        }
        return null;
    };

    private SelectCommands() {
    }

    public static CommandApdu select(ApduInstruction instruction, String hexData) {
        var builder = new CommandApduBuilder()
                .setChannel(SecureMessagingMode.PLAIN)
                .setInstruction(instruction)
                .setResponseFormat(CHECK_OK);
        // Null hex data leaves the command with no data field. Otherwise the text is decoded to
        // bytes, so "3F00" becomes 0x3F, 0x00.
        if (hexData != null) {
            builder.setData(DataField.of(Hex.decode(hexData)));
        }
        return builder.build();
    }
}
