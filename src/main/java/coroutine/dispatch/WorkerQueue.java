package coroutine.dispatch;

import internals.LockFreeQueue;

/**
 * Lock-free queue of Task2 items. Every instance passes false to the superclass.
 */
public final class WorkerQueue extends LockFreeQueue<Task2> {
   public WorkerQueue() {
      super(false);
   }
}
