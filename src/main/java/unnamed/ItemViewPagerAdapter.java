package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.ixlara.ecat.commonui.helpers.SlideHelper;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;

import java.util.List;

/**
 * Full-screen slide pages: one {@link ItemViewFragment} per product, each given the slide
 * parameters as JSON under "PLAY_SLIDES_PARAMS_KEY". Used by the slide player and the zoomed
 * item slider.
 */
public class ItemViewPagerAdapter extends ProductPagerAdapter {

    public final SlideHelper.PlaySlidesParams params;

    public ItemViewPagerAdapter(final FragmentManager fm, final List<BaseEntity> entities, final int theme, final SlideHelper.PlaySlidesParams params) {
        super(fm, entities, theme);
        this.params = params;
    }

    @Override
    public Fragment createPage(final BaseEntity entity, final int position) {
        final Bundle arguments = createArguments(entity);
        arguments.putString("PLAY_SLIDES_PARAMS_KEY", new Gson().toJson(params));
        final ItemViewFragment fragment = new ItemViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
