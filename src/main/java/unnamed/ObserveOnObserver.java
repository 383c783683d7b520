/*
 * Re-emits upstream signals on a scheduler worker. onNext, onError and onComplete record state and
 * call drain. drain schedules run on the worker only when the counter goes from 0 to 1, so one
 * pass runs at a time. run either pulls queued items and sends them downstream, or, when the
 * downstream has fused with this observer, only sends null as a signal to poll. Terminal handling
 * is centralised in checkTerminated.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.plugins.RxJavaPlugins;

public final class ObserveOnObserver<T> extends FuseableObserverBase<T> implements Observer<T>, Runnable {

  private static final long serialVersionUID = 6576896619930983584L;

  public final Observer<? super T> downstream;

  public final Scheduler.Worker worker;

  public final boolean delayError;

  public final int bufferSize;

  public SimpleQueue<T> queue;

  public boolean outputFused;

  public Disposable upstream;

  public Throwable error;

  public volatile boolean done;

  public volatile boolean cancelled;

  public int sourceMode;

  public ObserveOnObserver(Observer<? super T> actual, Scheduler.Worker worker, boolean delayError, int bufferSize) {
    this.downstream = actual;
    this.worker = worker;
    this.delayError = delayError;
    this.bufferSize = bufferSize;
  }

  @Override
  public void onSubscribe(Disposable d) {
    if (DisposableHelper.validate(upstream, d)) {
      this.upstream = d;
      if (d instanceof QueueDisposable) {
        QueueDisposable<T> qd = (QueueDisposable<T>) d;
        // 7 asks for any fusion mode; 1 is synchronous, 2 is asynchronous
        int m = qd.requestFusion(7);
        // Synchronous fusion means the upstream queue already holds every item, so done is set at
        // once and a single drain emits them all and then completes.
        if (m == 1) {
          sourceMode = m;
          queue = qd;
          done = true;
          downstream.onSubscribe(this);
          drain();
          return;
        } else if (m == 2) {
          sourceMode = m;
          queue = qd;

          downstream.onSubscribe(this);

          return;
        }
      }
      // With no fusion, items are buffered in this observer's own queue, sized bufferSize.
      queue = new SpscArrayQueue2<T>(bufferSize);

      downstream.onSubscribe(this);
    }
  }

  @Override
  public void onNext(T t) {
    if (done) {
      return;
    }

    // In async-fused mode the item already sits in the upstream queue, so it is not offered again.
    if (sourceMode != 2) {
      queue.offer(t);
    }
    drain();
  }

  @Override
  public void onError(Throwable t) {
    if (done) {
      // A signal arriving after termination cannot go downstream, so it is sent to the global
      // RxJava error handler.
      RxJavaPlugins.onError(t);
      return;
    }
    error = t;
    done = true;
    drain();
  }

  @Override
  public void onComplete() {
    if (done) {
      return;
    }
    done = true;
    drain();
  }

  @Override
  public void dispose() {
    if (!cancelled) {
      cancelled = true;

      upstream.dispose();
      worker.dispose();

      // A result of 0 means no drain is running, so the queue is cleared here; otherwise the
      // running pass sees cancelled and clears it in checkTerminated.
      if (getAndIncrement() == 0) {
        queue.clear();
      }
    }
  }

  @Override
  public boolean isDisposed() {
    return cancelled;
  }

  public void drain() {
    // Later calls only raise the counter, which makes the running pass loop again instead of
    // scheduling a second one.
    if (getAndIncrement() == 0) {
      worker.schedule(this);
    }
  }

  @Override
  public void run() {
    if (outputFused) {
      int missed = 1;

      for (; ; ) {
        if (cancelled) {
          return;
        }

        boolean d = done;
        Throwable ex = error;

        if (!delayError && d && ex != null) {
          cancelled = true;
          downstream.onError(error);
          worker.dispose();
          return;
        }

        // The downstream polls this observer itself, so onNext(null) only tells it that data may
        // be available.
        downstream.onNext(null);

        if (d) {
          cancelled = true;
          ex = error;
          if (ex != null) {
            downstream.onError(ex);
          } else {
            downstream.onComplete();
          }
          worker.dispose();
          return;
        }

        // The counter counts drain requests. Example: two drain calls during a pass raise it to 3.
        // Subtracting 1 leaves 2, so the loop runs again. Subtracting 2 then reaches 0, and the
        // loop exits.
        missed = addAndGet(-missed);
        if (missed == 0) {
          break;
        }
      }
    } else {
      int missed = 1;

      final SimpleQueue<T> q = queue;
      final Observer<? super T> a = downstream;

      for (; ; ) {

        if (checkTerminated(done, q.isEmpty(), a)) {
          return;
        }

        for (; ; ) {
          // done is read before polling, so an empty poll with d true really means no more items
          // will come.
          boolean d = done;
          T v;

          try {
            v = q.poll();
          } catch (Throwable ex) {
            // A poll failure from a fused upstream cancels everything, drops queued items and
            // reports the error downstream.
            Exceptions.throwIfFatal(ex);
            cancelled = true;
            upstream.dispose();
            q.clear();
            a.onError(ex);
            worker.dispose();
            return;
          }
          boolean empty = v == null;

          if (checkTerminated(d, empty, a)) {
            return;
          }

          if (empty) {
            break;
          }

          a.onNext(v);
        }

        missed = addAndGet(-missed);
        if (missed == 0) {
          break;
        }
      }
    }
  }

  /**
   * Returns true once the stream must stop. Cancellation always clears the queue. With delayError,
   * termination waits until the queue is empty. Without it, an error is emitted at once and queued
   * items are dropped, while completion still waits for an empty queue.
   */
  public boolean checkTerminated(boolean d, boolean empty, Observer<? super T> a) {
    if (cancelled) {
      queue.clear();
      return true;
    }
    if (d) {
      Throwable e = error;
      if (delayError) {
        if (empty) {
          cancelled = true;
          if (e != null) {
            a.onError(e);
          } else {
            a.onComplete();
          }
          worker.dispose();
          return true;
        }
      } else {
        if (e != null) {
          cancelled = true;
          queue.clear();
          a.onError(e);
          worker.dispose();
          return true;
        } else if (empty) {
          cancelled = true;
          a.onComplete();
          worker.dispose();
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public int requestFusion(int mode) {
    // only asynchronous fusion (2) is supported
    if ((mode & 2) != 0) {
      outputFused = true;
      return 2;
    }
    return 0;
  }

  @Override
  public T poll() throws Exception {
    return queue.poll();
  }

  @Override
  public boolean isEmpty() {
    return queue.isEmpty();
  }

  @Override
  public void clear() {
    queue.clear();
  }
}
