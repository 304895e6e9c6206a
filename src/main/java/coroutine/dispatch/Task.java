/*
 * A Runnable that carries when it was submitted and the coroutine scheduler TaskContext it runs
 * under; subclasses supply run().
 */
package coroutine.dispatch;

import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

import org.jetbrains.annotations.NotNull;

public abstract class Task implements Runnable {
   public long submissionTime;
   @NotNull
   public TaskContext taskContext;

   /**
    * Defaults are submission time 0 and the shared default context.
    */
   public Task() {
      this(0L, TasksKt.NonBlockingContext);
   }

   /**
    * Both fields are public and mutable, so a scheduler can restamp them after construction.
    */
   public Task(long submissionTime, @NotNull TaskContext taskContext) {
      super();
      this.submissionTime = submissionTime;
      this.taskContext = taskContext;
   }
}
