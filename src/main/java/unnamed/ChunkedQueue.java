/*
 * Stores items and signal markers in a singly linked series of fixed-size chunks. add appends at
 * the tail chunk (consumerBuffer) and links a new five-slot chunk once four slots are used. drain
 * replays everything from the head chunk to a subscriber and stops at the first empty slot or
 * terminal marker. drain does not remove anything, so calling it again replays from the start.
 */
package unnamed;

public class ChunkedQueue<T> {
    /**
     * Number of used item slots in the current tail chunk, from 0 to 4.
     */
    public int tailIndex;
    public final Object[] head;

    public Object[] consumerBuffer;

    /**
     * add and drain use four item slots plus a link slot, so i is expected to be 4.
     */
    public ChunkedQueue(int i) {
        Object[] chunk = new Object[i + 1];
        this.head = chunk;
        this.consumerBuffer = chunk;
    }


    public <U> boolean drain(Subscriber<? super U> subscriber) {

        // Walks from the head every time, so items are delivered again on each drain call.
        Object[] chunk = this.head;
        int terminal;
        while (chunk != null) {
            // each chunk holds four items, the fifth slot links to the next chunk
            int length = 4;

            int index;
            for (index = 0; index < length; index++) {
                Object obj = chunk[index];
                // A null slot marks the end of the added items, so a null passed to add also ends
                // the replay there.
                if (obj == null) {
                    break;
                }
                // Completion and error markers are terminal: drain returns true right after
                // delivering them. The subscription marker and plain items let the walk continue.
                if (obj == Notification2.COMPLETE) {
                    subscriber.onComplete();
                    terminal = 1;
                } else {
                    if ((obj instanceof Notification2.DisposableNotification)) {
                        subscriber.onSubscribe(((Notification2.DisposableNotification) obj).disposable);
                        terminal = 0;
                    } else {
                        if ((obj instanceof Notification2.ErrorNotification)) {
                            subscriber.onError(((Notification2.ErrorNotification) obj).error);
                            terminal = 1;
                        } else {
                            subscriber.onNext((U) obj);
                            terminal = 0;
                        }
                    }
                }

                if (terminal != 0) {
                    return true;
                }
            }
            // Follows the link slot. In a partly filled tail chunk the link is null, which ends
            // the loop.
            chunk = (Object[]) chunk[length];
        }
        return false;
    }



    /**
     * For example, after six adds the head holds four items and links to a second chunk that holds
     * two, with tailIndex 2.
     */
    public void add(T t) {

        int index = this.tailIndex;
        // The tail chunk is full: link a new chunk from its fifth slot and continue writing there.
        if (index == 4) {
            Object[] next = new Object[5];
            Object[] current = this.consumerBuffer;
            current[4] = next;
            this.consumerBuffer = next;
            index = 0;
        }
        this.consumerBuffer[index] = t;
        this.tailIndex = index + 1;
    }
}
