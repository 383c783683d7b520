package unnamed;

/**
 * Common base for error and completion callbacks; subclasses implement handleError.
 */
public abstract class ErrorHandlerBase implements ErrorCallback, CompletionCallback {
  
  public ErrorHandlerBase() {
    
  }
  
  public abstract void handleError(Throwable e);
  
}
