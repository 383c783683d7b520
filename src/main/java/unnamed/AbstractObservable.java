package unnamed;

public abstract class  AbstractObservable<T> implements ObservableSource2<T> {

	@Override
	public final void subscribe(Observer2<? super T> observer) {
		if (observer == null) {
			throw new NullPointerException("observer is null");
		}
		// A NullPointerException from subscribeActual is rethrown unchanged. Any other throwable
		// that ErrorUtils.throwIfFatal lets through is wrapped as the cause of a new
		// NullPointerException.
		try {
			subscribeActual(observer);
		} catch (NullPointerException ex) {  // NOPMD
			throw ex;
		} catch (Throwable ex) {
			ErrorUtils.throwIfFatal(ex);
			NullPointerException npe = new NullPointerException("subscribeActual failed");
			npe.initCause(ex);
			throw npe;
		}
	}

	public abstract void subscribeActual(Observer2<? super T> observer);
}
