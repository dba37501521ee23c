package commands;

import card.apdu.CommandApdu;
import nfc.card.ApduInstruction;
import nfc.card.SelectCommands;

/**
 * Selects the master file (SELECT 00 A4 00 0C).
 */
public class SelectMasterFileCommand {
    public CommandApdu build() {
        return SelectCommands.select(ApduInstruction.SELECT_MASTERFILE, null);
    }
}
