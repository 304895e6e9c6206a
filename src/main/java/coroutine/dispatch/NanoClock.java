/*
 * Singleton scheduler time source that reads System.nanoTime, a monotonic clock for measuring
 * intervals rather than wall time.
 */
package coroutine.dispatch;

import kotlinx.coroutines.scheduling.SchedulerTimeSource;

import org.jetbrains.annotations.NotNull;

public final class NanoClock extends SchedulerTimeSource {
   @NotNull
   public static final NanoClock instance = new NanoClock();

   private NanoClock() {
   }

   @Override
   public long nanoTime() {
      return System.nanoTime();
   }
}
