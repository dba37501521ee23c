/*
 * Sends each command APDU of an authenticate message over the card channel taken from an EAC1
 * context, and gathers the responses and a final result in a TransmitState. Each command is
 * wrapped in ApduCommand and sent through transmit. Its response is recorded before its status
 * word is checked against the command's acceptable codes. A rejected status, a transmission or
 * data error, or a lost connection each ends the run with the error result, while finishing the
 * whole list gives the OK result. A lost connection also sets the card-lost flag, so callers can
 * tell it apart.
 */
package eac;

import card.apdu.CardConnectionException;
import card.apdu.CardTransmissionException;
import card.apdu.CommandApdu;
import card.apdu.CommandProcessor;
import card.apdu.DataProcessException;
import card.apdu.EncodedDate;
import card.apdu.ResponseApdu;
import card.apdu.ResponseProcessor;
import card.apdu.SecureMessagingMode;
import card.apdu.TransferState;

import org.bouncycastle.util.encoders.Hex;

import java.util.Locale;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import messages.InputApdu;
import messages.DidAuthenticateMessage;

import app.rallalin.TrustedChannelUtils;

import eac.response.TransmitResponseBuilder;

import result.Result;

public class ApduTransmitter {
    private static final Logger logger = LoggerFactory.getLogger(ApduTransmitter.class);

    private boolean isAcceptableStatus(final short sw, final Iterable<String> acceptableStatusCodes) {
        // %x on a short gives the 16-bit unsigned form, so 0x9000 prints as "9000". Leading zeros
        // are dropped, so 0x0123 gives "123". Letters are lowercase, and listed codes are compared
        // in lowercase too.
        final String statusCodeAsString = String.format("%x", sw);
        // Each listed code matches as a prefix of the formatted status. For example, "63C" accepts
        // 63c5, and "90" accepts 9000.
        return StreamSupport.stream(acceptableStatusCodes.spliterator(), false)
                .anyMatch(code -> statusCodeAsString.startsWith(code.toLowerCase(Locale.ROOT)));
    }

    /**
     * The card connection raises its connection failures without declaring them; they are named
     * here so that transmitApdus can tell a lost card from a failed command.
     */
    private static ResponseApdu transmit(final CommandProcessor channel, final CommandApdu apdu)
            throws DataProcessException, CardTransmissionException, CardConnectionException {
        return (ResponseApdu) channel.process(apdu);
    }

    public TransmitState transmitApdus(final Eac1Executor.Eac1Context context, final DidAuthenticateMessage transmitRequest) {
        logger.info("Transmitting APDUs");
        // Created before the try, so every exit path, both catch blocks included, returns this
        // same state with whatever responses were already recorded.
        final TransmitState responses = new TransmitState();
        try {
            for (final InputApdu apdu : transmitRequest.getApdus()) {
                logger.debug("Transmit APDU {}", Hex.toHexString(apdu.getApdu().getBytes()));
                logger.debug("Transmit APDU Acceptable Status Codes {}", apdu.getAcceptableStatusCodes());
                final CommandApdu applet = new ApduCommand(apdu);
                // The channel is fetched again for each command. buildPaceConfigWithStatus only
                // checks that responses is non-null and returns the delegate of the context's
                // secure channel.
                final ResponseApdu response = transmit(context.buildPaceConfigWithStatus(responses), applet);
                // Record the response; a rejected command apdu ends the transmission with an error
                TransmitState.recordResponse(responses, response);
                // When a command has no acceptable codes, the status check is skipped and any
                // status word passes.
                if (!apdu.getAcceptableStatusCodes().isEmpty() && !isAcceptableStatus(response.getStatusWord(), apdu.getAcceptableStatusCodes())) {
                    TransmitState.recordStatus(responses, TrustedChannelUtils.ERROR_RESULT);
                    return responses;
                }
            }
            TransmitState.recordStatus(responses, TrustedChannelUtils.OK_RESULT);
            return responses;
        } catch (final CardTransmissionException | DataProcessException e) {
            logger.error("Failed to transceive transmit APDU", e);
            TransmitState.recordStatus(responses, TrustedChannelUtils.ERROR_RESULT);
        } catch (final CardConnectionException e) {
            logger.error("Lost card connection", e);
            TransmitState.recordStatus(responses, TrustedChannelUtils.ERROR_RESULT);
            TransmitState.markCardLost(responses);
        }
        return responses;
    }

    /**
     * Holds the response builder and the card-lost flag. Its mutators are private, and the
     * enclosing class reaches them only through the static record and mark helpers.
     */
    public static final class TransmitState {

        private final TransmitResponseBuilder responses;
        private boolean cardLost;

        TransmitState() {
            this.responses = new TransmitResponseBuilder();
        }

        private void addResponse(final ResponseApdu response) {
            responses.addResponseApdu(response);
        }

        private void setCardLost() {
            cardLost = true;
        }

        private void addStatus(final Result status) {
            responses.setResult(status);
        }

        public boolean isCardLost() {
            return cardLost;
        }

        public TransmitResponseBuilder getResponses() {
            return responses;
        }

        static void recordResponse(final TransmitState state, final ResponseApdu response) {
            state.addResponse(response);
        }

        static void markCardLost(final TransmitState state) {
            state.setCardLost();
        }

        static void recordStatus(final TransmitState state, final Result status) {
            state.addStatus(status);
        }
    }

    private static final class ApduCommand implements CommandApdu {

        private final InputApdu apdu;

        private ApduCommand(final InputApdu apdu) {
            this.apdu = apdu;
        }

        @Override
        public EncodedDate getBytes() {
            return apdu.getApdu();
        }

        @Override
        public ResponseProcessor getResponseHandler() {
            // Hands each response back unchanged, so transmit receives the channel's raw response
            // and casts it to ResponseApdu.
            return response -> response;
        }

        @Override
        public TransferState getCase() {
            // A channel that asks for the case, the extended-length flag or getCla gets
            // UnsupportedOperationException. transmitApdus does not catch it, so it leaves that
            // method.
            throw new UnsupportedOperationException("Should not be needed for transmit");
        }

        @Override
        public boolean isExtendedLength() {
            throw new UnsupportedOperationException("Should not be needed for transmit");
        }

        @Override
        public SecureMessagingMode getCla() {
            throw new UnsupportedOperationException("Should not be needed for transmit");
        }
    }
}
