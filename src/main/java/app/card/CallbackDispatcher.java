/*
 * Hands callbacks to a task executor and, when a callback must answer, blocks the calling thread
 * on its own CallbackResult until the answer arrives, the wait times out, or stopAll releases it.
 * Pending results sit in a shared list so that stopAll can wake every waiter. After stopAll, new
 * calls and released waits both end in StopRequestedException. post only schedules a runnable and
 * never waits.
 */
package app.card;

import java.util.function.Function;
import java.util.Optional;

import concurrent.executor.TaskExecutor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import eid.client.StopRequestedException;

import lombok.SneakyThrows;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public class CallbackDispatcher {

  private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(CallbackDispatcher.class);
  /**
   * Holds the CallbackResult of each execute call that is still waiting. It is copy-on-write so
   * stopAll can iterate it while execute adds and removes entries.
   */
  private final Collection consumers = new CopyOnWriteArrayList();
  private final long timeoutMillis;
  private final TaskExecutor executor;
  private final AtomicBoolean stopped;

  public CallbackDispatcher(long timeoutMillis, TaskExecutor executor) {
    this.timeoutMillis = timeoutMillis;
    this.executor = executor;
    this.stopped = new AtomicBoolean();
  }

  // Runs the callback on the executor and blocks until it delivers a result.
  @SneakyThrows
  public Object execute(Function function) {
    CallbackResult result = new CallbackResult(timeoutMillis);
    // The flag check and the registration share stopAll's lock, so a result is either refused or
    // registered before the release loop runs, and no waiter is missed.
    synchronized (stopped) {
      if (stopped.get()) {
        throw new StopRequestedException();
      } else {
        consumers.add(result);
      }
    }
    try {
      LOG.info("Firing callback");
      // The function receives the result holder and returns the runnable that will later call set
      // on it.
      executor.execute((Runnable) function.apply(result));
      LOG.info("Waiting for callback result");
      Optional access = Optional.ofNullable(result.awaitValue());
      // This is checked after waking, so a wait ended by stopAll reports a stop rather than a
      // missing result.
      if (stopped.get()) {
        throw new StopRequestedException();
      } else {
        // A null value without a stop becomes CallbackException, which @SneakyThrows lets out even
        // though it is checked.
        return access.orElseThrow(() ->
                new CallbackException("Missing callback result")
        );
      }
    } finally {
      // Removing the result in finally keeps the list from growing after timeouts and exceptions.
      consumers.remove(result);
    }
  }

  public synchronized void post(Runnable runnable) {
    executor.execute(runnable);
  }

  public void stopAll() {
    LOG.info("Stopping all callback consumers");
    synchronized (stopped) {
      stopped.set(true);
      for (Object consumer : consumers) {
        ((CallbackResult) consumer).release();
      }
    }
  }
}
