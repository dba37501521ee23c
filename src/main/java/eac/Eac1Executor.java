/*
 * Runs the first EAC phase against a card: PACE through an executor built by the context's
 * factory, then the start of terminal authentication to obtain a challenge. The results go into an
 * Eac1Context builder: CAR references, the role info captured during PACE, the authentication
 * session, the secure channel and an output builder. Errors raised inside the card-lost loop are
 * parked in a ValueHolder. They are rethrown only after the loop has ended and the PACE connection
 * is closed. Later, Eac1Context gives ApduTransmitter the delegate of the stored secure channel.
 */
package eac;

import java.util.Optional;

import card.apdu.CommandProcessor;
import card.apdu.EncodedDate;
import agentPanel.CardRetrievalException;

import eid.client2.WorkflowListener;

import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;

import holder.ValueHolder;

import io.CloseUtils;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.SneakyThrows;

import messages.Eac1Input;

import pace.CardAccessSupplier;
import app.card.CardPresenter;
import pace.PaceException;
import pace.PaceExecutor;
import pace.PaceResult;

import app.rallalin.PaosException;
import app.rallalin.TrustedChannelUtils;
import paos.PaosRequests;

import eac.response.Eac1ResponseBuilder;

import app.card2.CardRunnable;

import app.securechannel.SecureCommandChannel;

import ta.auth.AuthenticationSession;
import ta.auth.TAContext;
import ta.auth.TerminalAuthException;
import ta.auth.TerminalAuthenticator;

public class Eac1Executor {

    private static final Logger logger = LoggerFactory.getLogger(Eac1Executor.class);

    /**
     * Adds the new CAR before the old one, each only when present, so the output holds zero, one
     * or two references.
     */
    private void addAccessRights(final PaceResult card, final Eac1ResponseBuilder outputBuilder) {
        logger.debug("adding CARs to eac1outputtype");
        card.getNewCar()
                .ifPresent(car -> outputBuilder.addCertificationAuthorityReference((EncodedDate) car));
        card.getOldCar()
                .ifPresent(car -> outputBuilder.addCertificationAuthorityReference((EncodedDate) car));
    }

    /**
     * Turns a PACE failure into PaosException, which the loop body's catch block stores in
     * errorHolder.
     */
    private PaceResult runPace(final PaceExecutor pace) throws PaosException {
        try {
            return pace.execute();
        } catch (final PaceException e) {
            throw new PaosException("Pace execution failed for paos", e);
        }
    }

    /**
     * Builds the TA context from the terminal infos in PACE's card access data, the terminal
     * certificate and the auxiliary data of the EAC1 input. The card passed in is the one PACE
     * returned.
     */
    TerminalAuthenticator createTerminalAuth(final Eac1Input resultData,
            final CvcRequest terminalCert, final PaceResult pace, final CommandProcessor card) {
        final TAContext terminalAuthContext =
                TAContext.builder()
                        .setCard(card)
                        .setTAInfos(pace.getCardAccess().getTerminalInfos())
                        .setTerminalCertificate(terminalCert)
                        .setAuthenticatedAuxiliaryData(resultData.getAuxiliaryData())
                        .build();
        return new TerminalAuthenticator(terminalAuthContext);
    }

    @SneakyThrows
    public Eac1Context executeEac1(final PaosContextView context, final PaosRequests.Eac1Input input) {
        logger.info("Starting EAC1");

        final CvcRequest terminalCert = input.getTerminalCertificate();

        final CardRunnable cardRunnable = new CardRunnable(context.getProcessContext().getCardConnector(),
                    context.getCardProvider(),
                    context.getCallbackHelper(),
                    context.getConfig().getCardTimeout());
        final ValueHolder errorHolder = new ValueHolder();
        final ValueHolder chatHolder = new ValueHolder();
        // Besides returning the role info, the supplier stores it in chatHolder. The loop body
        // later reads that holder for the output builder, so the body relies on PACE having
        // invoked the supplier first.
        final CardAccessSupplier cardAccessSupplier = () -> {
            final CertificateRoleInfo roleInfo = TrustedChannelUtils.buildChat(context, terminalCert);
            chatHolder.set(roleInfo);
            return Optional.of(roleInfo);
        };
        // cardRunnable.waitForCard() is evaluated here, before the loop starts, and its result
        // goes to the factory together with the supplier.
        final PaceExecutor paceExecutor = (PaceExecutor) context.getBasePaceExecutorFactory()
                        .apply(cardRunnable.waitForCard(), cardAccessSupplier);

        final eac.Eac1Context.Builder eacResultBuilder = eac.Eac1Context.builder();

        try {
            // PaosException and TerminalAuthException from the body are stored rather than thrown,
            // so the loop sees only the exceptions the body does not catch.
            cardRunnable.runCardLostLoop(() -> {
                try {
                    logger.info("Starting PACE");
                    final PaceResult pace = runPace(paceExecutor);

                    context.getCallbackHelper()
                            .onStateChanged(WorkflowListener.Progress.PACE_COMPLETED);

                    final Eac1Input resultData = input.getEac1Message();

                    logger.info("Initiating Terminal Authentication");
                    final TerminalAuthenticator terminalAuth =
                            createTerminalAuth(resultData, terminalCert, pace, pace.getCard());

                    logger.info("Retrieving TA Challenge");
                    final AuthenticationSession authenticationSession =
                            terminalAuth.beginAuthentication();

                    logger.info("Build eac1outputtype");
                    final Eac1ResponseBuilder outputBuilder = new Eac1ResponseBuilder()
                            .setEfCardAccess(pace.getCardAccess())
                            .setCertificateHolderAuthorizationTemplate(
                                    Optional.of((CertificateRoleInfo) chatHolder.get()))
                            .setIdPicc(pace.getIdPicc())
                            .setChallenge(
                                    authenticationSession.getChallenge());

                    addAccessRights(pace, outputBuilder);

                    eacResultBuilder.addCvCertificates(resultData.getCertificates());
                    eacResultBuilder.setNewCar(pace.getNewCar());
                    eacResultBuilder.setOldCar(pace.getOldCar());
                    eacResultBuilder.setTaStep(authenticationSession);
                    eacResultBuilder.setCard((SecureCommandChannel) pace.getCard());
                    eacResultBuilder.setEac1OutputTypeBuilder(outputBuilder);
                    eacResultBuilder.setCallbackHelper(context.getCallbackHelper());
                } catch (final PaosException e) {
                    errorHolder.set(e);
                } catch (final TerminalAuthException e) {
                    // Wrapping the exception keeps errorHolder holding only PaosException values,
                    // which the cast below relies on.
                    errorHolder.set(new PaosException("Failed to get challenge", e));
                }
            });
        } catch (final CardRetrievalException e) {
            throw new PaosException("Error retrieving card", e);
        } finally {
            // Runs on success and on failure alike, before any stored error is rethrown.
            CloseUtils.closeQuietly(paceExecutor.getConnection());
        }
        // A stored error is thrown only now, after cleanup, and no result is built in that case.
        if (errorHolder.isSet()) {
            throw (PaosException) errorHolder.get();
        }

        eacResultBuilder.setTerminalCertificate(terminalCert);

        return eacResultBuilder.build();
    }

    /**
     * An abstract view of the EAC1 result. Both build methods first reject a null argument. The
     * first then returns the stored secure channel, and the second returns that channel's delegate
     * for APDU transmission.
     */
    public abstract static class Eac1Context {

        abstract CvcRequest getPaceConfig();

        abstract CvcRequest getTerminalCertificate();

        protected abstract SecureCommandChannel getCardConfig();

        CommandProcessor buildPaceConfig(
                                           final Eac2Context.Builder cardHolder) {
            Objects.requireNonNull(cardHolder);
            return getCardConfig();
        }

        CommandProcessor buildPaceConfigWithStatus(
                                                         final ApduTransmitter.TransmitState responses) {
            Objects.requireNonNull(responses);
            return getCardConfig().getDelegate();
        }

        public abstract Eac1ResponseBuilder getOutputBuilder();

        public abstract Optional getCertificates();

        /**
         * Always returns an empty Optional, whatever getCertificates holds.
         */
        public Optional getEmptyCertificates() {
            return Optional.empty();
        }

        public abstract AuthenticationSession getChallenge();

        abstract List getAccessRightsList();

        abstract CardPresenter getEacResult();
    }
}
