package unnamed;

/**
 * Pairs a name with an androidx.work.b value; both are fixed at construction.
 */
public class WorkEntry {

    public final String name;
    public final androidx.work.b data;

    public WorkEntry(String name, androidx.work.b data) {
        this.name = name;
        this.data = data;
    }
}
