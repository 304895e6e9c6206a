/*
 * Exercises this package's dispatchers with real threads and latches. IoDispatcher must run a task
 * both through execute and through its exposed executor. SchedulerDispatcher must run plain and
 * blocking tasks on threads whose names start with its own prefix. DefaultDispatcher's
 * limitedParallelism must return the dispatcher itself at the full pool size, must otherwise
 * return a separate dispatcher that never goes over its limit, and must reject a limit below one.
 */
package coroutine.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.scheduling.TasksKt;

import org.junit.Test;

public class DispatchTest {
    @Test
    public void ioDispatcherRunsTask() throws Exception {
        // One count per path, so the await passes only if both tasks ran.
        CountDownLatch done = new CountDownLatch(2);
        IoDispatcher.instance.execute(done::countDown);
        IoDispatcher.instance.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void schedulerDispatcherRunsOnItsWorkers() throws Exception {
        SchedulerDispatcher dispatcher = new SchedulerDispatcher(1, 2, 1_000_000_000L, "own");
        CountDownLatch done = new CountDownLatch(2);
        // Counts only on the dispatcher's own workers, so a task run on any other thread leaves
        // the latch short and the await fails after five seconds.
        Runnable task = () -> {
            if (Thread.currentThread().getName().startsWith("own-worker")) done.countDown();
        };
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, task);
        // A task marked with the blocking context must reach the same named workers.
        dispatcher.dispatchTask(task, TasksKt.BlockingContext, false);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        dispatcher.close();
    }

    @Test
    public void parallelismLimitIsKept() throws Exception {
        assertSame(DefaultDispatcher.instance, DefaultDispatcher.instance.limitedParallelism(TasksKt.MAX_POOL_SIZE));
        CoroutineDispatcher two = DefaultDispatcher.instance.limitedParallelism(2);
        assertNotSame(DefaultDispatcher.instance, two);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(8);
        // Eight tasks of 50 ms each: two at a time, they take about 200 ms, well inside the
        // ten-second wait.
        for (int i = 0; i < 8; i++) {
            two.dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                // running counts the tasks inside their body; most keeps the highest count seen.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                done.countDown();
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Exactly 2 shows both that the limit holds and that two tasks did run side by side.
        assertEquals(2, most.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void parallelismBelowOneIsRejected() {
        DefaultDispatcher.instance.limitedParallelism(0);
    }
}
