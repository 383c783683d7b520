package com.ixlara.ecat.commonui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecatmanager.R;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BusinessUtils;
import unnamed.CodeEnum;
import unnamed.CustomAction;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.ItemViewHolder;
import unnamed.NavigationHelper;
import unnamed.PermissionsState;

/**
 * Base activity that handles search intents.
 *
 * <p/>
 *
 * A VIEW intent loads the single item its data uri points to and returns it
 * to the caller; a SEARCH intent loads the results of the typed query. The
 * entity picked is returned as the activity result and is also kept until
 * {@link #takePendingEntity()} is called.
 */
public abstract class BaseSearchableActivity extends BaseAppCompatActivity {

    /**
     * Static, so every instance shares one value and it outlives the activity. onCreate resets it
     * each time, before reading the saved state or the intent.
     */
    public static SearchMode searchMode;

    /**
     * Constructor
     */
    public BaseSearchableActivity() {
        super();
    }

    /**
     * Creates an inflater themed for the role of the current user.
     */
    public LayoutInflater createThemedInflater() {

        int theme;

        // Guests and anonymous users inflate with the BusinessUtils theme style. Everyone else
        // gets the app theme.
        if (PermissionsState.hasRole(UserRoles.Role.GUEST)
                || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {

            theme = BusinessUtils.getThemeStyle();
        } else {
            theme = AppDialogs.getAppTheme();
        }

        return LayoutInflater.from(new ContextThemeWrapper(this, theme));
    }

    public ResultViews views;

    /**
     * Every list row must carry an ItemViewHolder as its tag. Picking a row returns that holder's
     * entity and finishes the activity.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View v, int position, long id) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();

            BaseEntity entity = holder.entity;
            returnResult(entity);
        }
    };

    /**
     * Filled in onCreate from the subclass layout.
     */
    public class ResultViews {
        public TextView emptyView;
        public ListView listView;
    }

    public abstract int getLayoutResId();

    public abstract int getTitleResId();

    public abstract Uri getContentUri();

    public abstract CursorAdapter createAdapter(BaseSearchableActivity activity, Cursor cursor,
                                                       boolean autoRequery);

    /**
     * Creates the screen based on a previous state and the call started
     * the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Guests and anonymous users get the MenuDroid theme
        int themeStyle;
        if (PermissionsState.hasRole(UserRoles.Role.GUEST)
                || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            themeStyle = R.style.Theme_MenuDroid;
        } else {
            themeStyle = AppDialogs.getAppTheme();
        }

        // The theme has to be set before super.onCreate and before anything is inflated, or it is
        // not applied.
        setTheme(themeStyle);

        super.onCreate(savedInstanceState);

        if (PermissionsState.hasRole(UserRoles.Role.GUEST)
                || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            AppDialogs.styleActionBar(this, BusinessUtils.getThemeStyle());
        }

        LayoutInflater inflater = createThemedInflater();

        int mainLayoutid = getLayoutResId();

        // With a null root, the layout_* attributes of the root element are not applied.
        View mainLayoutview = inflater.inflate(
                mainLayoutid, null, false);

        if (PermissionsState.hasRole(UserRoles.Role.GUEST)
                || PermissionsState.hasRole(UserRoles.Role.ANONYMOUS)) {
            Resources resources = mainLayoutview.getContext()
                    .getResources();
            mainLayoutview.setBackgroundColor(
                    resources.getColor(R.color.chalk_darker_100));
        }

        setContentView(mainLayoutview);

        this.views = new ResultViews();

        // Every subclass layout must define R.id.text and R.id.list. emptyView is used below
        // without a null check.
        this.views.emptyView = (TextView) this.findViewById(R.id.text);

        this.views.listView = (ListView) this.findViewById(R.id.list);

        // The subclass layout must provide R.id.toolbar, which becomes the action bar set up
        // below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(getTitleResId());

        //Restore the search mode saved with the instance state
        if (savedInstanceState != null) {
        	// A mode from the saved state comes first, then one from the intent's app data, then
        	// the default. A restored mode wins even if the intent carries another one.
        	searchMode = (SearchMode) savedInstanceState.getSerializable("SEARCH_MODE");
        } else {
        	searchMode = null;
        }
        //Otherwise, take it from the app data sent with the intent
        if (searchMode == null) {

            Bundle data = this.getIntent().getBundleExtra(SearchManager.APP_DATA);

            if (data != null) {
                for (SearchMode v :
                        SearchMode.values()) {
                    // Compares the string stored under CustomAction.customActionName with each
                    // mode's prefixed key. With a prefix of "k.", TO_PICK_UP_ITEM_DIRECTLY matches
                    // "k.TO_PICK_UP_ITEM_DIRECTLY".
                    if (v.getSearchModeKey().equals(
                            data.getString(CustomAction.customActionName))) {
                        searchMode = v;
                        break;
                    }
                }
            }
        }

        //If we could not determine what search mode select, we will select
        // the default one
        if (searchMode == null) {
            searchMode = SearchMode.TO_BROWSE_THROUGH_ALL_ITEMS;
        }

        this.views.emptyView.setVisibility(View.GONE);

        // Only the launching intent is handled here. Later intents arrive through onNewIntent.
        this.handleIntent(this.getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Selecting this item is handled in onOptionsItemSelected, which opens the search dialog.
        menu
                .add(
                        Menu.NONE, R.id.action_bar_search,
                        Menu.NONE, R.string.search)
                .setIcon(
                        DrawableUtils.getThemeDrawable(
                                this, R.attr.mdIcActionSearch
                        )
                )
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_IF_ROOM |
                                MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                );
        return true;
    }

    /**
     * Handle the intent received.
     * @param intent
     */
    public final void handleIntent(Intent intent) {

        // A null intent, a null action, or any action other than VIEW or SEARCH loads nothing and
        // opens the search dialog instead.
        if (intent != null && intent.getAction() != null) {


            if (intent.getAction().equals(Intent.ACTION_VIEW)) {

                Uri dataUri = intent.getData();

                //Load the row the uri points to and return its entity
                LoaderManager manager = LoaderManager.getInstance(this);

                LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks() {

                    private void deliverCursor(Cursor data) {

                        // A null cursor, which is also what a loader reset delivers, finishes the
                        // activity without setting a result.
                        if (data == null) {
                            BaseSearchableActivity.this.finish();
                        } else {

                            // Only the first row is read. The "_id" column must hold a decimal
                            // integer string, or Integer.valueOf throws NumberFormatException.
                            if (data.moveToFirst()) {
                                proccesDataFromCursor(data);
                            } else {
                                BaseSearchableActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public Loader onCreateLoader(
                            int id, Bundle args) {

                        return new CursorLoader(
                                BaseSearchableActivity.this,
                                dataUri, null, null, null,
                                null);

                    }

                    @Override
                    public void onLoadFinished(Loader loader, Object data) {
                        deliverCursor((Cursor) data);
                    }

                    @Override
                    public void onLoaderReset(Loader loader) {
                        deliverCursor(null);
                    }

                    private void proccesDataFromCursor(Cursor data) {
                        String itemIdStr;

                        itemIdStr = data.getString(
                                data.getColumnIndex("_id"));

                        int itemValue =
                                Integer.valueOf(itemIdStr);

                        // The repository lookup uses the entity type the subclass gives through
                        // getEntityClass().
                        returnResult(EntityRepository.getById(getEntityClass(), itemValue));

                    }
                };

                // Loader id 1 is used for VIEW and 0 for SEARCH, so the two loads do not share an
                // id.
                manager.initLoader(1, null, callbacks);

            } else if (intent.getAction().equals(Intent.ACTION_SEARCH)) {

                // A missing query extra comes through as null and is passed on unchanged.
                String query = intent.getStringExtra(SearchManager.QUERY);

                LoaderManager manager = LoaderManager.getInstance(this);

                manager.restartLoader(0, null,
                        new SearchLoaderCallbacks(this, query));

            } else {

                this.onSearchRequested();

            }
        } else {

            this.onSearchRequested();
        }

    }

    /**
     * The extra key is the runtime class name of the entity, so callers read it back with that
     * name. The entity must implement Parcelable, or the cast throws ClassCastException.
     */
    public <T extends BaseEntity> void returnResult(T entity) {

        //Create a new intent
        Intent intent = new Intent();
        //Associate the entity to the intent
        intent.putExtra(entity.getClass().getName(),
                (Parcelable) entity);

        //Associate a result for this activity
        BaseSearchableActivity.this.setResult(Activity.RESULT_OK, intent);

        //Keep the entity until takePendingEntity() is called
        pendingEntity = entity;

        //Go to last activity
        BaseSearchableActivity.this.finish();
    }

    /**
     * Static, so it outlives the activity that set it. Each returnResult overwrites it, even if
     * the previous entity was never taken.
     */
    public static BaseEntity pendingEntity;

    /**
     * Returns the entity and clears it, so a second call returns null.
     */
    public static BaseEntity takePendingEntity() {
        BaseEntity entity = pendingEntity;
        pendingEntity = null;
        return entity;
    }

    /**
     * This is called when a new intent is sent to the activity, as search
     * intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // New intents go through the same VIEW / SEARCH dispatch as the launching one.
        this.handleIntent(intent);
    }

    public abstract <T extends BaseEntity> Class<T> getEntityClass();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Back and home both finish unless this is the main activity. In every case the call still
        // reaches super.
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == android.R.id.home) {
            NavigationHelper.finishUnlessMain(this);
        } else if (id == R.id.action_bar_search) {
            onSearchRequested();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Read back in onCreate. Because searchMode is static, this saves the mode set by the most
        // recently created instance.
        outState.putSerializable("SEARCH_MODE", searchMode);

        super.onSaveInstanceState(outState);
    }

    /**
     * Ways in which an item is picked from the search.
     */
    public enum SearchMode implements CodeEnum {
        TO_VIEW_ITEM_DETAILS,
        TO_BROWSE_THROUGH_RESULTS,
        TO_BROWSE_THROUGH_ALL_ITEMS,
        TO_PICK_UP_ITEM_DIRECTLY,
        TO_PICK_UP_ITEM_FROM_ITEM_DETAILS;

        /**
         * Key under which the mode is sent in the app data of the intent.
         */
        public String getSearchModeKey() {
            // The key is the key prefix of the context followed by the constant name. For example,
            // a prefix of "k." gives "k.TO_VIEW_ITEM_DETAILS".
            return AppContext.context.getPackageName() + "." + toString();
        }
    }
}
