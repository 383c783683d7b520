package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class RequestCounter<T>
extends AtomicLong
implements FuseableSource<T> {

	@Override
	public final boolean offerItem(T t) {
		throw new UnsupportedOperationException("Should not be called!");
	}
	

	private static final long serialVersionUID = -6671519529404341862L;

}
