package schedulers;

import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.c_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import plugins.RxHooks;

import reactive.RxScheduler;

import schedulerimpl.ComputationPool;
import schedulerimpl.CurrentThreadQueue;
import schedulerimpl.NewThreadPool;
import schedulerimpl.SingleThreadPool;

/**
 * Each shared scheduler is built once, when this class is initialized, and is passed through the
 * matching RxHooks init call, so a hook can replace it before first use.
 */
public final class RxSchedulers {

    static final RxScheduler ioSchedulerHolder
            = RxHooks.initIo(new IoSupplier());

    static final RxScheduler computationScheduler
            = RxHooks.initComputation(new ComputationSupplier());

    static final RxScheduler singleSchedulerHolder
            = RxHooks.initSingle(new SingleSupplier());

    static final RxScheduler trampolineScheduler
            = CurrentThreadQueue.instance();

    static final RxScheduler newThreadScheduler
            = RxHooks.initNewThread(new NewThreadSupplier());

    public static RxScheduler fromExecutor(Executor executor) {
        // Each call wraps the executor in a new scheduler. Nothing is cached, so two calls with
        // the same executor give two distinct schedulers.
        return new ExecutorScheduler(executor, false);
    }

    public static RxScheduler singleScheduler() {
        // The hook is applied on every lookup, not only at creation, so the caller gets whatever
        // the hook returns now.
        return RxHooks.onSingle(singleSchedulerHolder);
    }

    public static RxScheduler ioScheduler() {
        return RxHooks.onIo(ioSchedulerHolder);
    }

    /**
     * Holder classes defer building a pool until its supplier's call() first touches the holder.
     * Merely loading this class does not build it.
     */
    static final class ComputationSupplier implements Callable<RxScheduler> {
        @Override
        public RxScheduler call() {
            return ComputationHolder.scheduler;
        }
    }

    static final class ComputationHolder {
        static final RxScheduler scheduler = new ComputationPool();
    }

    static final class IoSupplier implements Callable<RxScheduler> {
        @Override
        public RxScheduler call() {
            return IoHolder.scheduler;
        }
    }

    static final class IoHolder {
        static final RxScheduler scheduler = new c_2();
    }

    static final class NewThreadSupplier implements Callable<RxScheduler> {
        @Override
        public RxScheduler call() {
            return NewThreadHolder.scheduler;
        }
    }

    static final class NewThreadHolder {
        static final RxScheduler scheduler = new NewThreadPool();
    }

    static final class SingleSupplier implements Callable<RxScheduler> {
        @Override
        public RxScheduler call() {
            return SingleHolder.scheduler;
        }
    }

    static final class SingleHolder {
        static final RxScheduler scheduler = new SingleThreadPool();
    }
}
