package unnamed;

/**
 * A screen part that (re)loads its image on demand.
 */
public interface ImageLoadable {

    void loadImage();
}
