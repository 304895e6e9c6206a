/*
 * Coroutine dispatcher that owns one CoroutineScheduler built from its four constructor values.
 * dispatch and dispatchTask both forward to that scheduler, getExecutor exposes it directly, and
 * close shuts it down. After close, the dispatcher keeps holding the closed scheduler.
 */
package coroutine.dispatch;

import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.Executor;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

import org.jetbrains.annotations.NotNull;

public class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
   private final int corePoolSize;
   private final int maxPoolSize;
   private final long idleWorkerKeepAliveNs;
   @NotNull
   private final String schedulerName;
   @NotNull
   private CoroutineScheduler scheduler;

   public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, @NotNull String schedulerName) {
      this.corePoolSize = corePoolSize;
      this.maxPoolSize = maxPoolSize;
      this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
      this.schedulerName = schedulerName;
      // Must come after the field assignments, because createScheduler reads those fields.
      this.scheduler = this.createScheduler();
   }

   private final CoroutineScheduler createScheduler() {
      return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
   }

   /**
    * Lets callers choose the task context and tail-dispatch flag that dispatch fixes.
    */
   public final void dispatchTask(@NotNull Runnable block, @NotNull TaskContext taskContext, boolean tailDispatch) {
      this.scheduler.dispatch(block, taskContext, tailDispatch);
   }

   @Override
   public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
      // A plain dispatch takes the default non-blocking context and no tail dispatch, unlike dispatchTask.
      this.scheduler.dispatch(block, TasksKt.NonBlockingContext, false);
   }

   @Override
   @NotNull
   public Executor getExecutor() {
      return this.scheduler;
   }

   @Override
   public void close() {
      this.scheduler.close();
   }
}
