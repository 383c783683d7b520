/*
 * Shared base for fused observers: extending AtomicInteger gives subclasses a work-in-progress
 * counter, and both offer methods throw because consumers of a fused queue only poll from it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class FuseableObserverBase<T> extends AtomicInteger implements QueueDisposable<T>  {

  private static final long serialVersionUID = -1001730202384742097L;

  @Override
  public final boolean offer(T e) {
    throw new UnsupportedOperationException("Should not be called");
  }

  @Override
  public final boolean offer(T v1, T v2) {
    throw new UnsupportedOperationException("Should not be called");
  }

}
