package nfc.card;

import card.apdu.SimpleCommandApdu;
import agentPanel.CardAccessSession;
import card.apdu.DataProcessException;
import card.apdu.CommandProcessor;
import agentPanel.CardStateException;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import agentPanel.CardVerifier;
import card.apdu.TransferState;
import card.apdu.SecureMessagingMode;
import card.apdu.ExtendedLengthNotSupportedException;

import java.util.Optional;

import commands.SelectMasterFileCommand;

import org.bouncycastle.util.encoders.Hex;

import lombok.SneakyThrows;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

/**
 * Runs a sequence of probes on a newly connected card to decide whether it can be used. Each probe
 * is a command sent through the given CommandProcessor whose reply is discarded, so only a
 * DataProcessException counts as failure. performChecks fixes the order: optional eID selection,
 * optional repeated stability pings, master file selection, the application check through
 * CardApplicationSelector, then an optional extended-length probe. An optional listener is treated
 * as a CardAccessSession and told when the checks begin and end.
 */
public class CardConnectionChecker implements CardVerifier {

  /**
   * checkExtendedLength2 becomes checkExtendedLength. If the listener is present it must hold a
   * CardAccessSession, because performChecks casts it.
   */
  public CardConnectionChecker(Long stabilityCheckIntervalMs,
                               int stabilityCheckCount,
                               boolean checkExtendedLength2,
                               Optional listener,
                               boolean emrtdCard,
                               boolean checkStability,
                               boolean selectEid) {

    this.stabilityCheckIntervalMs = stabilityCheckIntervalMs;
    this.stabilityCheckCount = stabilityCheckCount;
    this.checkExtendedLength = checkExtendedLength2;
    this.listener = listener;
    this.emrtdCard = emrtdCard;
    this.checkStability = checkStability;
    this.selectEid = selectEid;
  }

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CardConnectionChecker.class);

  /**
   * 512 zero bytes sent as the whole frame, longer than the 261-byte maximum of a short-length
   * APDU, so the probe needs a long transfer.
   */
  private static final byte[] extendedLengthData = new byte[512];
  private static final byte[] selectEidData = Hex.decode("00A4040C09E80704007F00070302");
  /**
   * Six zero bytes sent as the whole stability frame.
   */
  private static final byte[] stabilityCheckData = new byte[6];

  /**
   * Declared after the byte arrays because static fields initialise in textual order; moving these
   * lines above the arrays would pass null to buildCommand.
   */
  private static final CommandApdu stabilityCheckCommand = buildCommand(stabilityCheckData);
  private static final CommandApdu extendedLengthCommand = buildCommand(extendedLengthData);
  private static final CommandApdu selectEidCommand = buildCommand(selectEidData);

  private final Optional listener;

  private final Long stabilityCheckIntervalMs;

  private final int stabilityCheckCount;

  private final boolean emrtdCard;

  private final boolean checkStability;

  private final boolean checkExtendedLength;

  private final boolean selectEid;



  @SneakyThrows
  private void selectEidApplication(CommandProcessor transceiver) {
    try {
        transceiver.process(selectEidCommand);
    } catch (DataProcessException e) {
      throw new CardStateException("Exception sending select eid apdu", e);
    }
  }

  @SneakyThrows
  private void selectMasterFile(CommandProcessor transceiver) {
    try {
      transceiver.process(new SelectMasterFileCommand().build());
    } catch (DataProcessException e) {
      throw new CardStateException("Exception sending select master file apdu", e);
    }
  }

  /**
   * Any transport failure is logged and replaced by ExtendedLengthNotSupportedException, and its
   * cause is kept only in the log.
   */
  @SneakyThrows
  private void testExtendedLength(CommandProcessor transceiver) {
    if (!checkExtendedLength) {
      return;
    }

    try {
        transceiver.process(extendedLengthCommand);
    } catch (DataProcessException e) {
      LOG.a("Failed to transceive extended length test data", e);
      throw new ExtendedLengthNotSupportedException();
    }
  }

  /**
   * Sends the ping stabilityCheckCount times, pausing before every ping except the first; a count
   * of 3 with 100 ms gives three pings and two pauses. A count of zero or less sends nothing, and
   * an interrupt only shortens one pause.
   */
  @SneakyThrows
  private void runStabilityCheck(CommandProcessor transciever) {
    LOG.info("Card found, checking stability");
    try {
      for (int i = stabilityCheckCount; i > 0; i--) {
        if (i < stabilityCheckCount && stabilityCheckIntervalMs > 0) {
          try {
            Thread.sleep(stabilityCheckIntervalMs);
          } catch (InterruptedException e) {
            // ignored
          }
        }
        transciever.process(stabilityCheckCommand);
      }
    } catch (DataProcessException e) {
      throw new CardStateException("Exception sending stability check apdu", e);
    }
  }

  /**
   * Replies are ignored; only a DataProcessException from transceive counts as a failure.
   */
  private static SimpleCommandApdu buildCommand(byte[] data) {
    return SimpleCommandApdu.builder()
            .extendedLength(false)
            .apduCase(TransferState.SENDING_DATA)
            .cla(SecureMessagingMode.PLAIN)
            .bytes(DataField.of(data))
            .responseHandler(response -> null)
            .build();
  }

  @Override
  public void performChecks(CommandProcessor transceiver) {
    // begin is called before any command, and end is reached only if no step throws.
    listener.ifPresent(session -> ((CardAccessSession) session).begin());

    if (selectEid) {
      LOG.info("Select eid application");
      selectEidApplication(transceiver);
    }

    if (checkStability) {
      LOG.info("Check nfc stability");
      runStabilityCheck(transceiver);
    }

    LOG.info("Select Master File");
    // Selected before the application check, so the directory is read with the master file
    // current.
    selectMasterFile(transceiver);

    if (emrtdCard) {
      LOG.info("Check for emrtd card");
      CardApplicationSelector.selectEmrtdApplication(transceiver);
    } else {
      LOG.info("Check for eid application");
      CardApplicationSelector.selectEidApplication(transceiver);
    }

    // The extended-length probe needs checkStability here as well as checkExtendedLength inside
    // testExtendedLength.
    if (checkStability) {
      LOG.info("Check for extended length");
      testExtendedLength(transceiver);
    }

    listener.ifPresent(session -> ((CardAccessSession) session).end());
  }
}
