package coroutine.dispatch;

import debug.DebugStrings;

import org.jetbrains.annotations.NotNull;

public final class DelegatingTask extends Task2 {
   @NotNull
   public final Runnable block;

   public DelegatingTask(@NotNull Runnable block, long submissionTime, @NotNull TaskInfo taskContext) {
      super(submissionTime, taskContext);
      this.block = block;
   }

   @Override
   public void run() {
      // afterTask sits in finally, so it runs even when the block throws. The exception still
      // propagates to the caller.
      try {
         this.block.run();
      } finally {
         this.taskContext.afterTask();
      }

   }

   @Override
   @NotNull
   public String toString() {
      String className = DebugStrings.classSimpleName(this.block);
      return "Task[" + className + '@' + DebugStrings.hexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
   }
}
