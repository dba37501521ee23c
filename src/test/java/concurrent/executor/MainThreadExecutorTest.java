/*
 * Checks under Robolectric that MainThreadExecutor queues work instead of running it on the
 * calling thread. A worker thread submits a task, and that task runs on the main looper's thread
 * only once the test drains that looper.
 */
package concurrent.executor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void runsCallbackFromAnotherThreadOnTheMainLooper() throws Exception {
        TaskExecutor executor = new MainThreadExecutor();
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        Thread worker = new Thread(() -> executor.execute(() -> ranOn.set(Thread.currentThread())));
        worker.start();
        worker.join();
        // The worker has already finished and been joined, yet the task has not run, so execute
        // only queued it.
        assertNull(ranOn.get());
        // Draining the main looper runs the queued task, and ranOn then holds the thread that ran
        // it.
        ShadowLooper.idleMainLooper();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
