/*
 * One-shot holder that a callback fills through set while another thread waits in awaitValue. The
 * single-count latch lets either set or release end the wait, and a timeout becomes
 * IllegalStateException.
 */
package app.card;

import common.CertificateDescription;
import util.Timeouts;

import java.util.concurrent.CountDownLatch;

class CallbackResult implements CertificateDescription {

  private final CountDownLatch latch = new CountDownLatch(1);
  private final long timeoutMillis;
  private Object value;

  CallbackResult(long timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  @Override
  public void set(Object value) {
    this.value = value;
    latch.countDown();
  }

  Object awaitValue() {
    if (Timeouts.await(latch, timeoutMillis)) {
      return value;
    } else {
      throw new IllegalStateException("Waiting for callback result timed out");
    }
  }

  void release() {
    latch.countDown();
  }
}
