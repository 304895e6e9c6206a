/*
 * Keeps shared RxJava schedulers as static fields and hands out the single and IO ones through
 * accessors. Each concrete scheduler sits in its own holder class, so it is built only when its
 * supplier's call first touches that holder. The trampoline scheduler is used as is, without a
 * plugin init call.
 */
package schedulers;

import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;

/**
 * Each shared scheduler is built once, when this class is initialized, and is passed through the
 * matching RxJavaPlugins init call, so a hook can replace it before first use.
 */
public final class RxSchedulers {

    static final Scheduler ioScheduler
            = RxJavaPlugins.initIoScheduler(new IoSupplier());

    static final Scheduler computationScheduler
            = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());

    static final Scheduler singleScheduler
            = RxJavaPlugins.initSingleScheduler(new SingleSupplier());

    static final Scheduler trampolineScheduler
            = TrampolineScheduler.instance();

    static final Scheduler newThreadScheduler
            = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    /**
     * Builds a new scheduler around the given executor on every call; nothing is shared or cached.
     */
    public static Scheduler fromExecutor(Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    /**
     * Goes through RxJavaPlugins.onSingleScheduler on each call, so a handler registered after
     * class initialization can still swap the result.
     */
    public static Scheduler singleScheduler() {
        return RxJavaPlugins.onSingleScheduler(singleScheduler);
    }

    /**
     * Works like singleScheduler, but for the IO scheduler.
     */
    public static Scheduler ioScheduler() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * The holder class is loaded only when ComputationSupplier.call reads it, which delays
     * creating the scheduler until then.
     */
    static final class ComputationHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final Scheduler scheduler = new IoScheduler();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.scheduler;
        }
    }

    static final class SingleHolder {
        static final Scheduler scheduler = new SingleScheduler();
    }
}
