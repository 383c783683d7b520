/*
 * Holds a group of disposables so they can all be disposed at once. Once disposed, the container
 * stays disposed: anything added later is disposed at once and not stored. Each change checks the
 * volatile flag first and checks it again under the instance lock, so dispose, add and delete
 * apply their changes to the shared set one at a time. dispose takes the set out under the lock
 * and then disposes the entries outside it, collecting their failures and rethrowing them at the
 * end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created by the first add, so it is null before any add and again after dispose.
     */
    public OpenHashSet<Disposable> disposables;

    /**
     * Read without the lock as a fast path; it is only ever set to true inside synchronized(this).
     */
    public volatile boolean disposed;

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        List<Throwable> errors;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            // The set is taken out under the lock, so a concurrent add or delete sees disposed and
            // never touches it while its entries are being disposed.
            set = disposables;
            errors = null;
            disposables = null;
        }
        // Dispose the contents of the set, collecting non-fatal Throwables.
        if (set != null) {
            // Walks the raw key table, whose empty slots are null; the instanceof check skips
            // those slots.
            for (Object o : set.keys) {
                if (o instanceof Disposable) {
                    try {
                        ((Disposable)o).dispose();
                    } catch (Throwable ex) {
                        Exceptions.throwIfFatal(ex);
                        if (errors == null) {
                            errors = new ArrayList<Throwable>();
                        }
                        errors.add(ex);
                    }
                }
            }
            // A single failure is rethrown through ExceptionHelper.wrapOrThrow, and several
            // failures are bundled into one CompositeException.
            if (errors != null) {
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }

    @Override
    public boolean add(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!this.disposed) {
                    OpenHashSet<Disposable> set = this.disposables;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        this.disposables = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached only when the container is already disposed: the argument is disposed right away
        // and false is returned.
        disposable.dispose();
        return false;
    }


    @Override
    public boolean delete(Disposable disposable) {
        if (disposable == null) {
            throw new NullPointerException("disposables is null");
        }
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set == null) {
                return false;
            }

            // Linear probing lookup of the entry in the open-addressing table
            Disposable[] keys = set.keys;
            int mask = set.mask;
            // Uses the same slot hashing as OpenHashSet, so probing forward from the home slot
            // finds the entry before it reaches an empty slot.
            int pos = OpenHashSet.mix(disposable.hashCode()) & mask;
            Object current = keys[pos];
            if (current == null) {
                return false;
            }
            if (current.equals(disposable)) {
                set.removeEntry(pos, keys, mask);
                return true;
            }
            for (;;) {
                pos = (pos + 1) & mask;
                current = keys[pos];
                if (current == null) {
                    return false;
                }
                if (current.equals(disposable)) {
                    set.removeEntry(pos, keys, mask);
                    return true;
                }
            }
        }
    }

    @Override
    public boolean remove(Disposable disposable) {
        // The item is disposed only if delete actually found and removed it; delete on its own
        // just takes it out of the set.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

}
