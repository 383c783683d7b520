/*
 * Creates daemon threads named from a shared counter, so a counter starting at zero names them
 * CommonPool-worker-1, CommonPool-worker-2 and so on; daemon threads do not keep the JVM alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public final class CommonPoolThreadFactory implements ThreadFactory {
	public final AtomicInteger counter;
	
	@Override
	public final Thread newThread(Runnable r) {
		Thread t = new Thread(r, Intrinsics.stringPlus("CommonPool-worker-", this.counter.incrementAndGet()));
		t.setDaemon(true);
		return t;
	}
	
	public CommonPoolThreadFactory(AtomicInteger counter) {
		this.counter = counter;
	}
}
