/*
 * Runs card work inside a stoppable process and reports card state to a presenter. waitForCard
 * builds a CardWait that announces the wait, blocks on the provider for a command processor,
 * passes it to the holder's card handler if one is available, and returns it. runCardLostLoop
 * executes a CardAction repeatedly, turning each card failure into a presenter event and deciding
 * whether to reconnect, retry, rethrow or finish. Stop checks use the inherited checkStop, bound
 * to the process passed to the constructor.
 */
package app.card2;

import app.cardaccess.CardAccess;
import app.cardaccess.CardWait;

import card.apdu.CommandProcessor;
import card.apdu.CardConnectionException;
import agentPanel.CardNotPresentException;
import card.apdu.CardProvider;
import agentPanel.NotEidCardException;
import agentPanel.NotEmrtdCardException;
import agentPanel.ProcessAbortedException;

import app.card.CardEventPresenter;

import eid.client.StoppableProcess;

import lombok.SneakyThrows;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class CardRunnable extends StoppableProcess.StopCondition {
    private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CardRunnable.class);
    private final CardProvider cardSource;
    private final CardEventPresenter cardStateHandler;
    private final CardAccess cardHolder;

    public CardRunnable(StoppableProcess context, CardProvider cardSource, CardEventPresenter cardStateHandler, CardAccess holder) {
        super(context);
        this.cardSource = cardSource;
        this.cardStateHandler = cardStateHandler;
        this.cardHolder = holder;
    }

    /**
     * Nothing runs until the returned lambda is invoked, and each invocation waits for a card
     * anew.
     */
    public CardWait waitForCard() {
        return () -> {
            this.cardStateHandler.onWaitingForCard();
            LOG.info("Waiting for card");
            // If this call throws, onCardFound is never fired, so the presenter sees only the
            // waiting event.
            CommandProcessor card = this.cardSource.getCommandProcessor();
            this.cardStateHandler.onCardFound();
            // The handler is optional; without one the processor is simply returned.
            if (this.cardHolder.isCardHandlerAvailable()) {
                this.cardHolder.getCardHandler().handle(card);
            }

            LOG.info("Starting runnable with card");
            return card;
        };
    }

    /**
     * Runs the action until it completes or the process is stopped; a wrong, blocked or
     * deactivated card is released and the action is retried.
     */
    @SneakyThrows
    public void runCardLostLoop(CardRunnable.CardAction action) {
        LOG.info("Starting card lost runnable");

        // The stop flag is checked before every attempt, so a stopped process runs the action no
        // more times.
        while(!this.checkStop()) {
            LOG.info("Enter card lost loop");

            try {
                action.execute();
            } catch (NotEidCardException | NotEmrtdCardException ex) {
                LOG.b("Card is not an {}", ex instanceof NotEidCardException ? "EidCard" : "EMRTDCard");
                this.cardStateHandler.onWrongCard();
                // Reconnect before retrying; continue skips the break at the end and starts
                // another attempt.
                this.cardSource.reconnect();
                continue;
            } catch (CardBlockedException ex) {
                LOG.info("Card is blocked");
                this.cardStateHandler.onCardBlocked();
                this.cardSource.reconnect();
                continue;
            } catch (CardDeactivatedException ex) {
                LOG.info("Card is deactivated");
                this.cardStateHandler.onCardDeactivated();
                this.cardSource.reconnect();
                continue;
            } catch (ProcessAbortedException e) {
                // Aborts are passed to the caller unchanged and end the loop.
                throw e;
            } catch (CardNotPresentException ex) {
                // A missing card while stopping ends the loop through the break below; otherwise
                // it is rethrown.
                if (!this.checkStop()) {
                    throw ex;
                }
            } catch (CardConnectionException e) {
                // Any other connection failure counts as a lost card and is retried without
                // reconnecting.
                LOG.o("Card was lost in cardrunnable", e);
                this.cardStateHandler.onCardLost();
                continue;
            }
            // Reached after the action succeeds or a missing card coincides with a stop; any
            // uncaught checked exception escapes through SneakyThrows.
            break;
        }

    }

    /**
     * Work to retry; it may throw anything, and runCardLostLoop sorts what it throws by type.
     */
    public interface CardAction {
        void execute() throws Exception;
    }
}
