package unnamed;

/**
 * One page of the slide player.
 */
public interface SlidePage {

    /** Stops the page's animations and pending image work and clears what it shows. */
    void resetSlide();

    /** Shows the page's product again from hidden views. */
    void bindProduct();
}
