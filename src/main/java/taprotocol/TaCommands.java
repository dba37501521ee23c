package taprotocol;

import card.apdu.CommandApdu;
import card.apdu.CommandProcessor;
import card.apdu.DataField;
import card.apdu.DataProcessException;
import card.apdu.SecureMessagingMode;
import nfc.card.ApduInstruction;
import nfc.card.CommandApduBuilder;
import nfc.card.UnexpectedStatusException;
import ta.auth.TerminalAuthException;

/**
 * Sends one terminal authentication command and accepts only status 9000; the result is the
 * response data (empty array when none).
 */
final class TaCommands {
    private TaCommands() {
    }

    static byte[] send(CommandProcessor card, ApduInstruction instruction, byte[] data, short expectedLength, String step)
            throws TerminalAuthException {
        var builder = new CommandApduBuilder()
                .setInstruction(instruction)
                .setChannel(SecureMessagingMode.PLAIN)
                .setExpectedLength(expectedLength)
                .setResponseFormat(response -> {
                    if (response.getStatusWord() != (short) 0x9000) {
                        throw new UnexpectedStatusException(response.getStatusWord());
                    }
                    return response.getData().orElse(new byte[0]);
                });
        if (data != null) {
            builder.setData(DataField.of(data));
            // a terminal certificate is longer than a short APDU carries once secure messaging wraps it
            if (data.length > 0xDF) {
                builder.enableExtendedLength();
            }
        }
        CommandApdu command = builder.build();
        try {
            return (byte[]) card.process(command);
        } catch (DataProcessException e) {
            throw new TerminalAuthException(step + " failed", e);
        }
    }
}
