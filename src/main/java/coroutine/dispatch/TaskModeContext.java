package coroutine.dispatch;

final class TaskModeContext implements TaskInfo {
   private final int taskMode;

   public TaskModeContext(int taskMode) {
      this.taskMode = taskMode;
   }

   @Override
   public int getTaskMode() {
      return this.taskMode;
   }

   /**
    * Nothing runs after a task. This context only carries the mode.
    */
   @Override
   public void afterTask() {
   }
}
