/*
 * Minimal TaskContext that reports a fixed task mode and does nothing after a task finishes.
 */
package coroutine.dispatch;

import kotlinx.coroutines.scheduling.TaskContext;

final class TaskModeContext implements TaskContext {
   private final int taskMode;

   public TaskModeContext(int taskMode) {
      this.taskMode = taskMode;
   }

   @Override
   public int getTaskMode() {
      return this.taskMode;
   }

   @Override
   public void afterTask() {
   }
}
