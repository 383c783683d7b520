package unnamed;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows an entity image loaded through {@link ImageRequest}. Subclasses bind
 * their views in {@link #bindView()} and (re)load or release their image in {@link #loadImage()}.
 */
public abstract class ImageFragment extends Fragment implements ImageRequest.RequestListener, ImageLoadable {

    /**
     * Binds the fragment's views to its entity and current display mode.
     */
    public abstract void bindView();
}
