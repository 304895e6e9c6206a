/*
 * Tests the RxSchedulers factory. In the first test, each of its three schedulers must run one
 * task within five seconds, counted down on a shared latch. In the second, ioScheduler and
 * singleScheduler must return whatever the RxJavaPlugins handlers supply. The plugins are reset
 * after each test so that hooks do not carry over to the next one.
 */
package schedulers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class RxSchedulersTest {
    @After
    public void resetHooks() {
        RxJavaPlugins.reset();
    }

    @Test
    public void eachSchedulerRunsATask() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Scheduler[] schedulers = {RxSchedulers.ioScheduler(), RxSchedulers.singleScheduler(), RxSchedulers.fromExecutor(executor)};
        CountDownLatch done = new CountDownLatch(schedulers.length);
        for (Scheduler scheduler : schedulers) {
            // Each scheduler runs countDown on its own thread; await returns false after five
            // seconds if any of the three has not run.
            scheduler.scheduleDirect(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The executor is shut down only after await returns, so the fromExecutor task has had its
        // chance to run.
        executor.shutdown();
    }

    @Test
    public void hooksAreHonoured() {
        Scheduler trampoline = TrampolineScheduler.instance();
        // Each handler ignores the default scheduler s and returns the trampoline, so assertSame
        // passes only if RxSchedulers goes through the plugin hooks.
        RxJavaPlugins.setIoSchedulerHandler(s -> trampoline);
        RxJavaPlugins.setSingleSchedulerHandler(s -> trampoline);
        assertSame(trampoline, RxSchedulers.ioScheduler());
        assertSame(trampoline, RxSchedulers.singleScheduler());
    }
}
