package unnamed;

import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.exceptions.Exceptions;

public abstract class  AbstractObservable<T> implements SingleSource<T> {

	@Override
	public final void subscribe(SingleObserver<? super T> observer) {
		if (observer == null) {
			throw new NullPointerException("observer is null");
		}
		// A NullPointerException from subscribeActual is rethrown unchanged. Any other throwable
		// that Exceptions.throwIfFatal lets through is wrapped as the cause of a new
		// NullPointerException.
		try {
			subscribeActual(observer);
		} catch (NullPointerException ex) {  // NOPMD
			throw ex;
		} catch (Throwable ex) {
			Exceptions.throwIfFatal(ex);
			NullPointerException npe = new NullPointerException("subscribeActual failed");
			npe.initCause(ex);
			throw npe;
		}
	}

	public abstract void subscribeActual(SingleObserver<? super T> observer);
}
