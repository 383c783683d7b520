/*
 * Plays a list of slides in a ViewPager as an automatic slideshow with per-slide timing and page
 * transitions. onCreateView restores the parameters from JSON, builds the views, the tip, the
 * license receiver and the transition pool, and then calls setupSlides. setupSlides installs the
 * adapter, fades the pager in, and starts a Handler tick that reposts itself. Each tick picks a
 * transformer for the next page, sets the scroll duration by reflection and advances; at the last
 * page it posts SlideEndRunnable and stops. The license receiver is registered in onResume and
 * unregistered in onPause, and it refreshes the expiry badge.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixlara.ecat.commonui.activity.ItemViewV2SliderFragmentActivity;
import com.ixlara.ecat.commonui.helpers.SlideHelper.PlaySlidesParams;
import com.ixlara.ecat.commonui.helpers.SlideHelper.TransitionEffect;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.ItemParamsDTO;
import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.BaseLicense;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.Duration;

public class PlaySlidesFragment extends Fragment {

    public static final String TAG = PlaySlidesFragment.class.getSimpleName();
    public ItemViewPagerAdapter pagerAdapter;
    public List<ViewPager.PageTransformer> transitions;
    public List<BaseEntity> slides;
    public Product product;
    public PlaySlidesParams playParams;
    public int theme;
    public BroadcastReceiver licenseReceiver;
    public Boolean showLicenseIndicator;
    public ViewHolder views;
    /**
     * Pool of transition indices not yet drawn. pickTransition creates it lazily and refills it
     * when it runs empty.
     */
    public ObjectPool shuffleBag;
    /**
     * Kept in a field so that run() can repost the same instance.
     */
    public Runnable slideRunnable = null;

    /**
     * Ignores any duration that ViewPager passes and always uses scrollDuration, so a page change
     * takes the configured transition time. The value is 5000 ms until it is overwritten.
     */
    public static class DurationScroller extends Scroller {
        public int scrollDuration = 5000;

        public DurationScroller(Context context, Interpolator interpoltor) {
            super(context, interpoltor);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    public static class ViewHolder {
        public ViewPager pager;
        public ViewPagerHost indicator;
        public TextView licenseText;
        public TextView tipText;
    }

    /**
     * Replaces ViewPager's private mScroller and reuses its static sInterpolator, so only the
     * timing changes. A failed field lookup or access is caught and ignored, and the pager then
     * keeps its current scroller. Each call installs a new scroller.
     */
    public final void setScrollDuration(ViewPager viewPager, int scrollDuration) {
        try {
            Field f1 = ViewPager.class.getDeclaredField("mScroller");
            f1.setAccessible(true);

            Field f2 = ViewPager.class.getDeclaredField("sInterpolator");
            f2.setAccessible(true);

            DurationScroller scroller = new DurationScroller(viewPager.getContext(), (Interpolator) f2.get(null));
            scroller.scrollDuration = scrollDuration;

            f1.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * A slide uses its own code only when its USE_DEFAULT_PARAMS is false. Any failure while
     * reading the slide leaves useDefaults true, so the shared params decide. A code missing from
     * codeMap, or RANDOM, falls through to a random pick.
     */
    public final ViewPager.PageTransformer pickTransition(PlaySlidesParams params, int slidePosition) {
        // Is this slide setup to use defaults?
        boolean useDefaults = true;
        Product slide = null;
        try {
            ProductPagerAdapter adapter = (ProductPagerAdapter) views.pager.getAdapter();
            slide = (Product) adapter.getProduct(slidePosition);
            useDefaults = slide.getParams().getBoolean(ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long codeNum = !useDefaults && slide != null ?  slide.getParams().getLong(ItemParamsDTO.ParamType.TRANSITION_EFFECT_CODE_VALUE):
                params.getLong(PlaySlidesParams.ParamType.TRANSITION_EFFECT_CODE_VALUE);
        // The long code is narrowed to int before the codeMap lookup.
        int code = (int) codeNum;
        TransitionEffect effect = TransitionEffect.codeMap.get(code);
        if (effect != null && effect != TransitionEffect.RANDOM) {
            return effect.createPageTransformer();
        }
        views.pager.getAdapter().getCount();
        transitions.size();
        // Draw from a shuffled pool of transition indices, refilled once it runs empty
        if (shuffleBag == null) {
            shuffleBag = new ObjectPool(transitions.size() - 1, 2);
        }
        // Each pick removes its index, so the pool shrinks by one per call until resetIndices
        // refills it.
        if (((ArrayList<?>) shuffleBag.elements).size() == 0) {
            shuffleBag.resetIndices();
        }
        ArrayList<?> indices = (ArrayList<?>) shuffleBag.elements;
        // Maps random() onto 0..size-1; for example, with size 5 a value of 0.73 gives 3.65, which
        // truncates to 3.
        int idx = (int) (Math.random() * indices.size());
        int transitionIdx = (Integer) indices.get(idx);
        indices.remove(idx);
        return transitions.get(transitionIdx);
    }

    /**
     * A position equal to the page count is one past the last slide, which run() asks for on the
     * final page, and it yields 0. Otherwise the same override rule as pickTransition applies, and
     * the long is truncated to int.
     */
    public final int getTransitionDelay(PlaySlidesParams params, int slidePosition) {
        if(slidePosition == pagerAdapter.getCount()) {
            return 0;
        }

        // Is this slide setup to use defaults?
        boolean useDefaults = true;
        Product slide = null;
        try {
            ProductPagerAdapter adapter = (ProductPagerAdapter) views.pager.getAdapter();
            slide = (Product) adapter.getProduct(slidePosition);
            useDefaults = slide.getParams().getBoolean(ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long transitionDelay = !useDefaults && slide != null ?  slide.getParams().getLong(ItemParamsDTO.ParamType.TRANSITION_DELAY_MILLIS):
                params.getLong(PlaySlidesParams.ParamType.TRANSITION_DELAY_MILLIS);
        return (int) transitionDelay;
    }

    /**
     * Same rules as getTransitionDelay, but reads the time a slide stays on screen.
     */
    public final int getSlideDelay(PlaySlidesParams params, int slidePosition) {
        if(slidePosition == pagerAdapter.getCount()) {
            return 0;
        }

        // Is this slide setup to use defaults?
        boolean useDefaults = true;
        Product slide = null;
        try {
            ProductPagerAdapter adapter = (ProductPagerAdapter) views.pager.getAdapter();
            slide = (Product) adapter.getProduct(slidePosition);
            useDefaults = slide.getParams().getBoolean(ItemParamsDTO.ParamType.USE_DEFAULT_PARAMS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long slideDelay = !useDefaults && slide != null ?  slide.getParams().getLong(ItemParamsDTO.ParamType.SLIDE_DELAY_MILLIS):
                params.getLong(PlaySlidesParams.ParamType.SLIDE_DELAY_MILLIS);
        return (int) slideDelay;
    }

    public final void setupSlides(final PlaySlidesParams params) {
        // When feature 73 is unlicensed, the author website is shown, and the reverse. The flag is
        // set before the params are handed to the adapter.
        boolean showAuthorWebsite = !LicenseManager.isFeatureLicensed(73);
        if (showAuthorWebsite) {
            params.setValue(PlaySlidesParams.ParamType.SHOW_AUTHOR_COMPANY_WEBSITE, true);
        } else {
            params.setValue(PlaySlidesParams.ParamType.SHOW_AUTHOR_COMPANY_WEBSITE, false);
        }
        // The pager stays hidden until the fade-in ends. The callback then shows it and plays the
        // first fragment's animations.
        views.pager.setVisibility(View.INVISIBLE);
        try {
            this.slides = params.getItems();
            int itemCount = slides.size();
            FragmentManager fm = getChildFragmentManager();
            this.pagerAdapter = new ItemViewPagerAdapter(fm, slides, theme, params);

            views.pager.setAdapter(this.pagerAdapter);
            views.pager.addOnPageChangeListener(new PagerChangeListener(this));
            views.indicator.setViewPager(views.pager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final long transitionDelay = params.getLong(PlaySlidesParams.ParamType.TRANSITION_DELAY_MILLIS);
        // The fade-in takes half the default transition delay; for example, 2000 ms gives 1000 ms.
        final long initialDelay = (long) (transitionDelay / 2.0f);
        Animation fadeIn = AnimationUtils.loadAnimation(views.pager.getContext(), android.R.anim.fade_in);
        fadeIn.setDuration(initialDelay);
        fadeIn.setAnimationListener(new CallbackAnimationListener(this, new Callable() {
            @Override
            public Object call() throws Exception {
                views.pager.setVisibility(View.VISIBLE);
                ((ItemViewFragment)pagerAdapter.getFragment(0)).playAnimations();
                return null;
            }
        }));
        views.pager.startAnimation(fadeIn);
        // The Handler binds to the looper of the calling thread, so ticks run on the same thread
        // as onCreateView.
        final Handler slideHandler = new Handler();
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // A closed player stops its timer.
                if (!isAdded()) {
                    return;
                }
                // The next tick waits the transition plus slide delay of the page after the
                // current one. For example, from page 2, page 3 with a 1000 ms transition and a
                // 4000 ms slide delay gives 5000 ms: the scroll runs for 1000 ms and the slide
                // then stays 4000 ms.
                int itemPos = views.pager.getCurrentItem() + 1;
                long transitionDelay = getTransitionDelay(params, itemPos);
                long slideDelay = getSlideDelay(params, itemPos);
                long delay = transitionDelay + slideDelay;

                boolean reschedule = true;
                {
                    PlaySlidesFragment fragment = PlaySlidesFragment.this;
                    final PlaySlidesParams slideParams = params;
                    final Handler handler = slideHandler;
                    int currentPos = fragment.views.pager.getCurrentItem();
                    int nextPos = currentPos + 1;
                    // On the last page, or with no pages, SlideEndRunnable is posted and no
                    // further tick is scheduled, which ends the loop.
                    if (nextPos == fragment.pagerAdapter.getCount() || fragment.pagerAdapter.getCount() == 0) {
                        handler.post(new SlideEndRunnable(fragment, slideParams));
                        reschedule = false;
                    } else {
                        try {
                            // The transformer and scroll duration must be set before
                            // setCurrentItem, so that the smooth scroll already uses them.
                            ViewPager.PageTransformer transform = fragment.pickTransition(slideParams, nextPos);
                            fragment.views.pager.setPageTransformer(true, transform);

                            // switch to next page by setting currentItem to currentPos + 1
                            // set smooth to true
                            int newDelay = fragment.getTransitionDelay(slideParams, nextPos);
                            fragment.setScrollDuration(fragment.views.pager, newDelay);
                            fragment.views.pager.setCurrentItem(nextPos, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (reschedule) {
                        slideHandler.postDelayed(slideRunnable, delay);
                    }
                }
            }
        };
        // The first tick waits the current slide's delay plus the fade-in time.
        long slideDelay = getSlideDelay(params, views.pager.getCurrentItem());
        slideHandler.postDelayed(slideRunnable, slideDelay + initialDelay);
    }

    /**
     * With no license the badge is red and empty. With 0 to 10 whole days left and not yet
     * expired, it is yellow and shows the day count. A past expiry is red, and anything else is
     * green. For example, 5 days and 3 hours left shows a yellow 5, while an expiry 2 hours ago
     * has 0 whole days but negative seconds and shows red.
     */
    public final void updateLicenseIndicator() {
        if (showLicenseIndicator) {
            views.licenseText.setVisibility(View.VISIBLE);

            BaseLicense l = LicenseManager.getLicense(73);
            if (l == null) {
                // UNLICENSED
                views.licenseText.setText("");
                views.licenseText.setBackground(getActivity().getResources().getDrawable(R.drawable.license_indicator_red));
                return;
            }

            // Measures the time from TrustedTime.now() to the license expiration; the result is
            // negative once expired.
            Duration days = new Duration(TrustedTime.now(), l.getExpiration());
            if (days.getStandardDays() <= 10 && days.getStandardSeconds() >= 0) {
                views.licenseText.setText(String.valueOf(days.getStandardDays()));
                views.licenseText.setBackground(getActivity().getResources().getDrawable(R.drawable.license_indicator_yellow));
            }
            else if (days.getStandardSeconds() < 0) {
                // EXPIRED
                views.licenseText.setText("");
                views.licenseText.setBackground(getActivity().getResources().getDrawable(R.drawable.license_indicator_red));
            }
            else {
                views.licenseText.setText("");
                views.licenseText.setBackground(getActivity().getResources().getDrawable(R.drawable.license_indicator_green));
            }
        } else {
            views.licenseText.setVisibility(View.GONE);
        }
    }


    /**
     * The adapter and the indicator are detached in separate try blocks, so a failure in one still
     * lets the other run. Called from onDestroy.
     */
    public final void releaseViews() {
        AnimationManager.getInstance().stop(views.tipText);
        try {
            views.pager.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            views.indicator.setViewPager(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppDialogs.applyDefaultStyle(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme comes from the arguments, and the inflater is cloned into a themed context so
        // the layout inflates with that theme. The theme is also stored for the adapter.
        this.theme = getArguments().getInt("THEME");
        Context ctx = new ContextThemeWrapper(getActivity(), this.theme);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater = inflater.cloneInContext(ctx);

        View view = inflater.inflate(R.layout.item_view_with_pager_and_indicator_v3, container, false);

        // Saved state takes priority over the arguments for the parameter JSON.
        String playSlidesParamsValue = null;
        if(savedInstanceState != null) {
            playSlidesParamsValue = savedInstanceState.getString("PLAY_SLIDES_PARAMS_KEY");
        }
        if(playSlidesParamsValue == null) {
            playSlidesParamsValue = getArguments().getString("PLAY_SLIDES_PARAMS_KEY");
        }

        // Bundle.getBoolean returns a primitive and never null, so the arguments are read only
        // when there is no saved state.
        this.showLicenseIndicator = savedInstanceState == null ? null : savedInstanceState.getBoolean("SHOW_LICENSE_INDICATOR_KEY");
        if(this.showLicenseIndicator == null) {
            this.showLicenseIndicator = getArguments().getBoolean("SHOW_LICENSE_INDICATOR_KEY");
        }

        Gson converter = new Gson();
        this.playParams = converter.fromJson(playSlidesParamsValue, PlaySlidesParams.class);
        List<BaseEntity> items = this.playParams.getItems();
        // The first slide, or null if there are none. onResume uses it to pick the page, and a tap
        // opens it.
        this.product = items.size() > 0 ?  (Product) (items.get(0)): null;

        // initialize views
        this.views = new PlaySlidesFragment.ViewHolder();
        views.pager = (ViewPager) view.findViewById(R.id.pager);
        views.indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
        views.licenseText = (TextView) view.findViewById(R.id.txt_license);
        views.tipText = (TextView) view.findViewById(R.id.txt_tip_exit_slide_player_message);

        // Set up the tip text
        String tipStr = this.playParams.getString(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_MESSAGE);
        // A missing tip delay counts as 0, which hides the tip.
        Long tipDelay = this.playParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_DELAY);
        if(tipDelay == null) {
            tipDelay = 0l;
        }
        if(TextUtils.isEmpty(tipStr) || tipDelay == 0) {
            views.tipText.setVisibility(View.GONE);
        } else {
            views.tipText.setVisibility(View.VISIBLE);
            views.tipText.setText(tipStr);
            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) views.tipText.getLayoutParams();
            Long position = this.playParams.getLong(PlaySlidesParams.ParamType.TIP_TO_USER_FOR_EXITING_SLIDE_PLAYER_POSITION);
            // Position 0 aligns the tip to the top, 2 to the bottom and 1 to the vertical center.
            // Any other value adds no rule.
            if(position != null && position == 0) {
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            }
            else if(position != null && position == 2) {
                tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            } else if(position != null && position == 1) {
                tipParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            }
            views.tipText.setLayoutParams(tipParams);
            AnimationManager tipAnimator = AnimationManager.getInstance();
            // A negative delay gives -1; otherwise the delay is divided by 5700 with integer
            // division. For example, 12000 gives 2 and 5000 gives 0. The animation task is posted
            // 3 seconds later.
            int repeatCount = tipDelay < 0 ? -1 : (int) (tipDelay / 5700L);
            views.tipText.postDelayed(new TipAnimationTask(tipAnimator, AnimationType.Tada, repeatCount, views.tipText), 3000);
        }

        // Stays hidden until updateLicenseIndicator runs in onResume.
        views.licenseText.setVisibility(View.GONE);

        this.licenseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                // Only the event value 23 refreshes the badge; other events are ignored.
                if (((Integer) intent.getSerializableExtra(LicenseEvent.class.getName())).intValue() == 23) {
                    updateLicenseIndicator();
                }
            }
        };

        // The order of this list is the index space that pickTransition draws from. It holds 18
        // entries and is filled before setupSlides starts the ticks.
        this.transitions = new ArrayList<ViewPager.PageTransformer>();
        transitions.add(TransitionEffect.ACCORDION.createPageTransformer());
        transitions.add(TransitionEffect.BACKGROUND_TO_FOREGROUND.createPageTransformer());
        transitions.add(TransitionEffect.FOREGROUND_TO_BACKGROUND.createPageTransformer());
        transitions.add(TransitionEffect.CUBE_IN.createPageTransformer());
        transitions.add(TransitionEffect.CUBE_OUT.createPageTransformer());
        transitions.add(TransitionEffect.DEPTH.createPageTransformer());
        transitions.add(TransitionEffect.FADE.createPageTransformer());
        transitions.add(TransitionEffect.FLIP_HORIZONTAL.createPageTransformer());
        transitions.add(TransitionEffect.FLIP_HORIZONTAL_ZOOM_OUT.createPageTransformer());
        transitions.add(TransitionEffect.FLIP_VERTICAL.createPageTransformer());
        transitions.add(TransitionEffect.ROTATE_DOWN.createPageTransformer());
        transitions.add(TransitionEffect.ROTATE_UP.createPageTransformer());
        transitions.add(TransitionEffect.SCALE_IN_OUT.createPageTransformer());
        transitions.add(TransitionEffect.STACK.createPageTransformer());
        transitions.add(TransitionEffect.TABLET.createPageTransformer());
        transitions.add(TransitionEffect.ZOOM_IN.createPageTransformer());
        transitions.add(TransitionEffect.ZOOM_OUT.createPageTransformer());
        transitions.add(TransitionEffect.ZOOM_OUT_SLIDE.createPageTransformer());

        this.setupSlides(this.playParams);

        // Add a gesture detector to handle the taps to redirect the user appropriately
        final SlideGestureController gestureController = new SlideGestureController(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                try {
                    Long action = PlaySlidesFragment.this.playParams.getLong(PlaySlidesParams.ParamType.WHAT_TO_SHOW_ON_CLICK_OVER_SLIDE);
                    if (action != null && action != 2) {
                        if (action == 0) {
                            FragmentActivity activity = PlaySlidesFragment.this.getActivity();
                            ((DefaultAppConfig) ResourceUtils.appConfig).route(activity);
                        } else if (action == 1) {
                            AppDialogs.openCatalogBrowser(PlaySlidesFragment.this.getActivity());
                        } else {
                            Intent intent = ItemViewV2SliderFragmentActivity.createIntent(PlaySlidesFragment.this.getActivity(), PlaySlidesFragment.this.product);
                            PlaySlidesFragment.this.startActivity(intent);
                        }
                    } else {
                        Intent intent = ItemViewV2SliderFragmentActivity.createIntent(PlaySlidesFragment.this.getActivity(), PlaySlidesFragment.this.product);
                        PlaySlidesFragment.this.startActivity(intent);
                    }
                    SlideAnalytics.trackSlideTap(PlaySlidesFragment.this.getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return super.onSingleTapConfirmed(event);
            }
        });
        // Returning false lets the pager still handle swipes after the detector sees each event.
        views.pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureController.gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // The views are released before the fragment finishes destroying.
        releaseViews();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering can throw if the receiver was not registered; the error is logged and
            // ignored.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(licenseReceiver);
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter licenseIntentFilter = new IntentFilter();
        licenseIntentFilter.addAction(LicenseAction.ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.licenseReceiver, licenseIntentFilter);

        // Moves the pager without animation to the adapter's index for the first slide on each
        // resume, and then refreshes the badge.
        int currentPos = pagerAdapter.indexOf(this.product);
        this.views.pager.setCurrentItem(currentPos);
        this.updateLicenseIndicator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serializes the params under the same key that onCreateView reads back. The license flag
        // is written only when it is non-null.
        Gson converter = new Gson();
        String playSlidesParamsValue = converter.toJson(playParams);
        outState.putString("PLAY_SLIDES_PARAMS_KEY", playSlidesParamsValue);
        if(this.showLicenseIndicator != null) {
            outState.putBoolean("SHOW_LICENSE_INDICATOR_KEY", this.showLicenseIndicator);
        }
        super.onSaveInstanceState(outState);
    }
}
