package unnamed;

/**
 * Display options of a catalog list.
 */
public class ListOptions {

    /** Rows show thumbnails instead of small images. */
    public boolean useThumbnails;
}
