/*
 * Manages a list of sources, each with a configuration that gives an id and a priority. The
 * constructor rejects an empty list or duplicate ids and then starts a reactive pipeline over the
 * sources. observeStates builds a merged stream of states from the same list. updateSelectedSource
 * derives selectedId from the entries in sourcesById, and getSelectedSource looks it up again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TimeSourceManager {
    public final TrustedTimer accuracyHandler;
    public final qa0<HttpServiceImpl> cache;
    public final SharedPreferencesHelperImpl deviceRepository;
    public final NettyTransport scheduler;
    /**
     * null means no source is currently selected.
     */
    public String selectedId;

    public final List<ConsentRegistry.Attribute> sources;
    /**
     * Insertion order is kept, and updateSelectedSource relies on it to break ties between equal
     * priorities.
     */
    public final Map<String, BitmapCacheMeta> sourcesById;
    public final ForegroundExecutor syncExecutor;

    public TimeSourceManager(List<? extends ConsentRegistry.Attribute> source, SharedPreferencesHelperImpl deviceRepository, NettyTransport scheduler, ForegroundExecutor syncExecutor, TrustedTimer accuracyHandler) {
        this.sources = (List<ConsentRegistry.Attribute>) source;
        this.deviceRepository = deviceRepository;
        this.scheduler = scheduler;
        this.syncExecutor = syncExecutor;
        this.accuracyHandler = accuracyHandler;
        this.sourcesById = new LinkedHashMap<>();
        this.cache = new qa0<>(new qa0.c<>(Integer.MAX_VALUE, 1000L, TimeUnit.MILLISECONDS, jc0.c));
        // Only an empty list fails this check; it runs before any id is read.
        if (!(!source.isEmpty())) {
            throw new IllegalArgumentException("'timeSources' must not be empty.".toString());
        }
        // Collects every source's configured id in list order.
        ArrayList<String> ids = new ArrayList<>(fa.E(source, 10));
        Iterator<? extends ConsentRegistry.Attribute> it = source.iterator();
        while (it.hasNext()) {
            ids.add(it.next().getSchedulerConfig().id);
        }
        // Duplicates are found by passing the ids through a set and comparing sizes; the ids a, b,
        // a give a set of 2 against 3 sources, so the constructor throws.
        if (!(ia.M(new LinkedHashSet<>(ids)).size() == this.sources.size())) {
            throw new IllegalArgumentException("Duplicate ids in 'timeSources' aren't allowed.".toString());
        }
        // The pipeline is subscribed straight away, so constructing the manager starts work. Each
        // step and predicate object gets this manager and its own index.
        hk.k(this.sources).f(new SyncStep(this, 0)).l(jc0.c).f(new RetryPredicate(this, 0)).f(new SyncStep(this, 1)).j(new RetryPredicate(this, 1), false, hk.d, hk.d).o(AmountFormatter.e, NoOpFunction.e, AmountFormatter.f, RxNoOpAction.INSTANCE);
    }

    /**
     * Returns null when nothing is selected or when the selected id is no longer a key in
     * sourcesById.
     */
    public final BitmapCacheMeta getSelectedSource() {
        String selectedId = this.selectedId;
        if (selectedId == null) {
            return null;
        }
        return this.sourcesById.get(selectedId);
    }

    public final boolean hasSelectedSource() {
        return getSelectedSource() != null;
    }

    public final hk<HttpServiceImpl> observeStates() {
        List<ConsentRegistry.Attribute> sources = this.sources;
        if (sources == null) {
            throw new NullPointerException("source is null");
        }
        hk observed = new qk<>(sources).l(jc0.c);
        hk merged = observed.j(new RetryPredicate(this, 2), false, hk.d, hk.d);
        ba0.g(hk.d, "prefetch");
        // Each call builds a new chain over the source list, using the step and predicate classes
        // with indexes 2 and 3.
        hk states = new al<>(merged, new SyncStep(this, 2), hk.d, false).n(new HttpServiceImpl.Init()).f(new RetryPredicate(this, 3));
        return new cl<>(states, new SyncStep(this, 3));
    }

    // Selects the id of the source with the highest priority, or null when there is none.
    public final void updateSelectedSource() {
        Iterator<BitmapCacheMeta> iterator = this.sourcesById.values().iterator();
        String id = null;
        BitmapCacheMeta best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = iterator.next();
            if (iterator.hasNext()) {
                // Only a strictly higher priority replaces the current best, so priorities 3, 7, 7
                // in map order select the second entry.
                int bestPriority = best.source.getSchedulerConfig().priority;
                do {
                    BitmapCacheMeta next = iterator.next();
                    int priority = next.source.getSchedulerConfig().priority;
                    if (bestPriority < priority) {
                        best = next;
                        bestPriority = priority;
                    }
                } while (iterator.hasNext());
            }
        }
        // An empty map, or a winner without a source or configuration, leaves selectedId null.
        if (best != null) {
            ConsentRegistry.Attribute source = best.source;
            if (source != null) {
                TimeSourceConfig config = source.getSchedulerConfig();
                if (config != null) {
                    id = config.id;
                }
            }
        }
        this.selectedId = id;
    }
}
