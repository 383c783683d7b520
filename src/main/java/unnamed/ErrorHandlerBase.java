/*
 * Abstract base usable as a Kotlin Throwable-to-Unit function and coroutine NotCompleted marker;
 * subclasses implement handleError.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.NotCompleted;

public abstract class ErrorHandlerBase implements NotCompleted, Function1<Throwable, Unit> {
  
  public ErrorHandlerBase() {
    
  }
  
  public abstract void handleError(Throwable e);
  
}
