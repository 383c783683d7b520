package unnamed;

/**
 * Pairs a name with an androidx.work.Data value; both are fixed at construction.
 */
public class WorkEntry {

    public final String name;
    public final androidx.work.Data data;

    public WorkEntry(String name, androidx.work.Data data) {
        this.name = name;
        this.data = data;
    }
}
