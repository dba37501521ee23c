/*
 * Checks that a card offers the expected application by using the directory read by EfDirReader.
 * For eMRTD cards a missing or unreadable directory is tolerated: the application is still
 * selected, its EF.COM read and the master file selected again, and any failure becomes
 * ApplicationSelectionException. For eID cards the directory must be readable and list the eID
 * identifier, or CardTechnologyException is thrown.
 */
package nfc.card;

import agentPanel.ApplicationSelectionException;
import card.apdu.DataProcessException;
import card.apdu.CommandProcessor;
import agentPanel.CardTechnologyException;

import efdir.EfDirReader;

import commands.ReadEfComCommand;
import commands.SelectEmrtdApplicationCommand;
import commands.SelectMasterFileCommand;

import lombok.SneakyThrows;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public abstract class CardApplicationSelector {

	private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CardApplicationSelector.class);

	@SneakyThrows
	public static void selectEmrtdApplication(CommandProcessor connection) {
		// stays set when EF.Dir cannot be read, so the application is still selected
		boolean containsEmrtdApplication = true;
		try {
			var dirRead = new EfDirReader(connection).read();
			containsEmrtdApplication = dirRead.contains("A0000002471001");
			// When the directory is read but lacks the identifier, the flag is false, so the
			// finally block sends no commands and this exception leaves the method.
			if (!containsEmrtdApplication) {
				throw new ApplicationSelectionException("Does not contain emrtd application");
			}
		} catch (DataProcessException e) {
			LOG.info(
					"Card has invalid or no EF.Dir, but could also be an eMRTD card. Checking for eMRTD application by selecting said application");
		} finally {
			// Runs both after a successful directory check and after a caught
			// DataProcessException. The three commands go in order, and the last one makes the
			// master file current again for later commands.
			if (containsEmrtdApplication) {
				try {
					connection.process(new SelectEmrtdApplicationCommand().build());
				} catch (DataProcessException e) {
					throw new ApplicationSelectionException("eMRTD application could not be selected", e);
				}
				try {
					connection.process(new ReadEfComCommand().build());
				} catch (DataProcessException e) {
					throw new ApplicationSelectionException("EF.COM in eMRTD application could not be selected", e);
				}
				try {
					connection.process(new SelectMasterFileCommand().build());
				} catch (DataProcessException e) {
					throw new ApplicationSelectionException("Could not select Masterfile", e);
				}
			}
		}
	}

	@SneakyThrows
	public static void selectEidApplication(CommandProcessor connection) {
		try {
			var dirRead = new EfDirReader(connection).read();
			// Unlike the eMRTD path, an unreadable directory is fatal here and is wrapped as
			// CardTechnologyException.
			boolean containsEidApplication = dirRead.contains("E80704007F00070302");
			if (!containsEidApplication) {
				throw new CardTechnologyException("Does not contain eid application");
			}
		} catch (DataProcessException e) {
			throw new CardTechnologyException("Card has invalid or no EF.Dir", e);
		}
	}
}
