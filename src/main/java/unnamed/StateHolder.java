package unnamed;

public class StateHolder implements StateSource {

  public final StateSubject<StateSource.State> states = new StateSubject<>();
  public final EventSubject<StateSource.State.Success> events = new EventSubject<>();

  /**
   * Dispatching INITIAL here means states always holds a value from construction.
   */
  public StateHolder() {
    dispatch(StateSource.INITIAL);
  }

  public void dispatch(StateSource.State state) {
    states.push(state);
    // Every state reaches states; only Success and Failure also reach events, Failure as a failure
    // carrying its value.
    if (state instanceof StateSource.State.Success) {
      events.push((StateSource.State.Success) state);
    } else if (state instanceof StateSource.State.Failure) {
      StateSource.State.Failure failure = (StateSource.State.Failure) state;
      events.fail(failure.value);
    }
  }
}
