package coroutine.dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Lock-free queue of Task items. Every instance passes false to the superclass.
 */
public final class WorkerQueue extends LockFreeTaskQueue<Task> {
   public WorkerQueue() {
      super(false);
   }
}
