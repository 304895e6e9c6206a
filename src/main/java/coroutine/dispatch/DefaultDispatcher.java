/*
 * Singleton coroutine dispatcher that hands every block to kotlinx's DefaultScheduler in the
 * blocking task context. IoDispatcher derives its limited view from it.
 */
package coroutine.dispatch;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.scheduling.DefaultScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

import org.jetbrains.annotations.NotNull;

final class DefaultDispatcher extends CoroutineDispatcher {
   @NotNull
   public static final DefaultDispatcher instance = new DefaultDispatcher();

   private DefaultDispatcher() {
   }

   @Override
   @NotNull
   public CoroutineDispatcher limitedParallelism(int parallelism) {
      LimitedDispatcherKt.checkParallelism(parallelism);
      // Requests at or above MAX_POOL_SIZE get this dispatcher itself. Smaller ones get a limited
      // wrapper from the superclass.
      return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
   }

   @Override
   public void dispatch(@NotNull CoroutineContext context, @NotNull Runnable block) {
      // The context argument is not read, and tail dispatch is always off.
      DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(block, TasksKt.BlockingContext, false);
   }
}
