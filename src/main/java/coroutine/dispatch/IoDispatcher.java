/*
 * Singleton IO dispatcher that also acts as an Executor. execute forwards to dispatch, which hands
 * each runnable to a parallelism-limited view of DefaultDispatcher built once in the static
 * initializer. Closing is refused with an exception.
 */
package coroutine.dispatch;

import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DispatchersKt;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.RangesKt;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
   @NotNull
   public static final IoDispatcher instance;
   @NotNull
   private static final CoroutineDispatcher dispatcher;

   private IoDispatcher() {
   }

   @Override
   public void close() {
      throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
   }

   @Override
   @NotNull
   public Executor getExecutor() {
      return this;
   }

   @Override
   public void execute(@NotNull Runnable runnable) {
      // Executor calls carry no coroutine context, so the empty context is passed.
      this.dispatch(EmptyCoroutineContext.INSTANCE, runnable);
   }

   @Override
   @NotNull
   public String toString() {
      return "Dispatchers.IO";
   }

   static {
      instance = new IoDispatcher();
      // Parallelism comes from the system property named by IO_PARALLELISM_PROPERTY_NAME. It
      // defaults to the larger of 64 and the processor count and is bounded to 1 through
      // Integer.MAX_VALUE; for example, 8 processors give 64 and 96 processors give 96.
      dispatcher = DefaultDispatcher.instance.limitedParallelism(SystemPropsKt.systemProp(DispatchersKt.IO_PARALLELISM_PROPERTY_NAME, RangesKt.coerceAtLeast(64, SystemPropsKt.getAVAILABLE_PROCESSORS()), 1, Integer.MAX_VALUE));
   }

   @Override
   public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable runnable) {
      dispatcher.dispatch(context, runnable);
   }
}
