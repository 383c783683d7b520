/*
 * Plain holder that passes its item view to Anchor unchanged.
 */
package unnamed;

public class DefaultHolder extends Anchor {

    public DefaultHolder(LayoutNode itemView) {
        super(itemView);
    }
}
