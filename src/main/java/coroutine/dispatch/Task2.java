package coroutine.dispatch;

import org.jetbrains.annotations.NotNull;

public abstract class Task2 implements Runnable {
   public long submissionTime;
   @NotNull
   public TaskInfo taskContext;

   /**
    * Defaults are submission time 0 and the shared default context.
    */
   public Task2() {
      this(0L, SchedulerConstants.DEFAULT_CONTEXT);
   }

   public Task2(long submissionTime, @NotNull TaskInfo taskContext) {
      super();
      this.submissionTime = submissionTime;
      this.taskContext = taskContext;
   }
}
