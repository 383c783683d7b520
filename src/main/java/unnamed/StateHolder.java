/*
 * Implements WorkManager's Operation by hand. dispatch posts each state to LiveData and settles
 * the result future only on SUCCESS or FAILURE, while IN_PROGRESS just updates the LiveData.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.Operation;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public class StateHolder implements Operation {

  public final MutableLiveData<Operation.State> states = new MutableLiveData<>();
  public final SettableFuture<Operation.State.SUCCESS> events = SettableFuture.create();

  /**
   * Dispatching IN_PROGRESS here posts a first state from construction.
   */
  public StateHolder() {
    dispatch(Operation.IN_PROGRESS);
  }

  public void dispatch(Operation.State state) {
    // postValue delivers on the main thread later, so observers may see only the latest of several
    // quick dispatches.
    states.postValue(state);
    if (state instanceof Operation.State.SUCCESS) {
      // The future settles only once; a later set or setException after it is done has no effect
      // on its result.
      events.set((Operation.State.SUCCESS) state);
    } else if (state instanceof Operation.State.FAILURE) {
      Operation.State.FAILURE failure = (Operation.State.FAILURE) state;
      // The FAILURE's throwable becomes the exception thrown by getResult().get().
      events.setException(failure.getThrowable());
    }
  }

  @Override
  public LiveData<Operation.State> getState() {
    return states;
  }

  @Override
  public ListenableFuture<Operation.State.SUCCESS> getResult() {
    return events;
  }
}
