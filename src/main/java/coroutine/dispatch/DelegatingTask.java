/*
 * Adapts a plain Runnable into a scheduler Task that carries a submission time and a TaskContext.
 */
package coroutine.dispatch;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.TaskContext;

import org.jetbrains.annotations.NotNull;

public final class DelegatingTask extends Task {
   @NotNull
   public final Runnable block;

   public DelegatingTask(@NotNull Runnable block, long submissionTime, @NotNull TaskContext taskContext) {
      super(submissionTime, taskContext);
      this.block = block;
   }

   @Override
   public void run() {
      // afterTask sits in finally, so it runs even when the block throws.
      try {
         this.block.run();
      } finally {
         this.taskContext.afterTask();
      }

   }

   @Override
   @NotNull
   public String toString() {
      // Produces text of the form Task[class name@hex address, submission time, context].
      String className = DebugStringsKt.getClassSimpleName(this.block);
      return "Task[" + className + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
   }
}
