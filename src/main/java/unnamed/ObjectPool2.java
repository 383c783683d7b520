/*
 * Holds four Object slots whose contents depend on which constructor ran. The int constructor with
 * 1 builds a small list pool, a CompactArrayMap graph, a list and a set; other ints build three
 * ObjectPools and an IndexedVariable array. The no-arg and context constructors build other stores
 * and pools. addKey and visit cast the graph slot to CompactArrayMap, which only the 1 branch
 * builds. obtainList and releaseList recycle ArrayLists through the ObjectPool built by both int
 * branches. getInstance lazily builds one shared context-based instance.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

public class ObjectPool2 {
    public static ObjectPool2 instance;

    public Object listPool;
    public Object dependencyGraph;
    public Object cache;
    public Object pending;

    /**
     * Leaves all four slots null.
     */
    public ObjectPool2(InitMarker marker) {
    }

    /**
     * Later calls ignore their arguments and return the first instance.
     */
    public static synchronized ObjectPool2 getInstance(Context context, ContextInfo ownerRelatedObjectsContextInfo) {
        if (instance == null) {
            instance = new ObjectPool2(context, ownerRelatedObjectsContextInfo);
        }
        return instance;
    }

    public void addKey(Object key) {
        if (((CompactArrayMap) dependencyGraph).indexOfKey(key) < 0) {
            ((CompactArrayMap) dependencyGraph).put(key, null);
        }
    }

    /**
     * Depth-first topological sort: a key is appended to sorted only after all its dependencies.
     * For example, A→[B] and B→[] yields [B, A]. visited holds the current path, so meeting a key
     * already on it means a cycle.
     */
    public void visit(Object key, ArrayList sorted, HashSet visited) {
        if (sorted.contains(key)) {
            return;
        }
        if (visited.contains(key)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(key);

        ArrayList l = (ArrayList) ((CompactArrayMap) dependencyGraph).getOrDefault(key, null);
        if (l != null) {
            for (int i = 0, s = l.size(); i < s; i++) {
                visit(l.get(i), sorted, visited);
            }
        }

        visited.remove(key);
        sorted.add(key);
    }

    public ArrayList obtainList() {
        ArrayList list = (ArrayList) ((ObjectPool) listPool).acquire();
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    public void releaseList(ArrayList list) {
        list.clear();
        ((ObjectPool) listPool).release(list);
    }

    public ObjectPool2(int i) {
        if (i != 1) {
            listPool = new ObjectPool(256, 0);
            dependencyGraph = new ObjectPool(256, 0);
            cache = new ObjectPool(256, 0);
            pending = new IndexedVariable[32];
        } else {
            listPool = new ObjectPool(10, 1);
            dependencyGraph = new CompactArrayMap();
            cache = new ArrayList();
            pending = new HashSet();
        }
    }

    public ObjectPool2() {
        listPool = new ObjectStore();
        dependencyGraph = new SparseArray();
        cache = new LongKeyedArray();
        pending = new ObjectStore();
    }

    public ObjectPool2(Context context, ContextInfo ownerRelatedObjectsContextInfo) {
        Context applicationContext = context.getApplicationContext();
        this.listPool = new PreferencesPool(applicationContext, ownerRelatedObjectsContextInfo);
        this.dependencyGraph = new ServicePool(applicationContext, ownerRelatedObjectsContextInfo);
        this.cache = new ResourcePool(applicationContext, ownerRelatedObjectsContextInfo);
        this.pending = new ConfigPool(applicationContext, ownerRelatedObjectsContextInfo);
    }
}
