package commands;

import card.apdu.CommandApdu;
import nfc.card.ApduInstruction;
import nfc.card.SelectCommands;

/**
 * Selects EF.COM (file identifier 011E) of the eMRTD application.
 */
public class ReadEfComCommand {
    public CommandApdu build() {
        return SelectCommands.select(ApduInstruction.SELECT_EF, "011E");
    }
}
