package commands;

import card.apdu.CommandApdu;
import nfc.card.ApduInstruction;
import nfc.card.SelectCommands;

/**
 * Selects the eMRTD application by its AID.
 */
public class SelectEmrtdApplicationCommand {
    public CommandApdu build() {
        return SelectCommands.select(ApduInstruction.SELECT_DF, "A0000002471001");
    }
}
