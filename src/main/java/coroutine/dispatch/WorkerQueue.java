package coroutine.dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

/**
 * Lock-free queue of Task2 items. Every instance passes false to the superclass.
 */
public final class WorkerQueue extends LockFreeTaskQueue<Task2> {
   public WorkerQueue() {
      super(false);
   }
}
