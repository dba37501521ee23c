/*
 * Shared base for the GENERAL AUTHENTICATE steps: each step starts from prepareGeneralAuthenticate
 * and wraps its parser with wrapStep, so the response status word is checked, and may throw,
 * before parsing begins.
 */
package auth;

import nfc.card.ApduInstruction;
import nfc.card.CommandApduBuilder;
import nfc.card.UnexpectedStatusException;

import card.apdu.ResponseProcessor;
import card.apdu.SecureMessagingMode;

import lombok.SneakyThrows;

import pace.PinState;

abstract class ApduChain {

    /**
     * The status check runs first; if it throws, step never sees the response.
     */
    static ResponseProcessor wrapStep(ResponseProcessor step) {
        return response -> { checkStatusWord(response.getStatusWord()); return step.process(response); };
    }

    @SneakyThrows
    static void checkStatusWord(short statusWord) {
        // Only 0x9000 and 0x63C3 pass; listed words map to a PinState (0x63C1 or 0x6985 give
        // ONE_TRY), and unlisted ones throw UnexpectedStatusException.
        switch (statusWord) {
            case (short) 0x9000:
            case (short) 0x63C3:
                break;

            case (short) 0x6300:
            case (short) 0x6982:
                throw new InvalidSecretException(
                    PinState.WRONG);

            case (short) 0x63C0:
            case (short) 0x6983:
                throw new InvalidSecretException(
                    PinState.BLOCKED);

            case (short) 0x63C1:
            case (short) 0x6985:
                throw new InvalidSecretException(
                    PinState.ONE_TRY);

            case (short) 0x63C2:
                throw new InvalidSecretException(
                    PinState.TWO_TRIES);

            case (short) 0x6984:
                throw new InvalidSecretException(
                    PinState.DEACTIVATED);

            default:
                throw new UnexpectedStatusException(statusWord);
        }
    }

    /**
     * Callers add data and a response format to the returned builder.
     */
    static CommandApduBuilder prepareGeneralAuthenticate(CommandApduBuilder apdu) {
        return apdu.setInstruction(ApduInstruction.GENERAL_AUTHENTICATE).setChannel(SecureMessagingMode.PLAIN_CHAINING).enableExtendedLength().setExpectedLength((short) -1);
    }
}
