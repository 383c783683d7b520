package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Returns the calling thread's ThreadLocalRandom, which must not be shared with other threads.
 */
public final class ThreadLocalRandomSource extends RandomSource {

    @Override
    public Random createRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        ih.d(current, "ThreadLocalRandom.current()");
        return current;
    }
    
}
