/*
 * Lists the not-deleted entities of one entity class so the user can open, add, select and delete
 * them. onCreate reads the class from saved state or the launching intent, picks a title, and
 * builds an EntityListAdapter over the activity's own entities list. onResume then calls
 * reloadEntities, which refills that same list from the repository and notifies the adapter. The
 * rows and the options menu share each entity's selected flag: checkboxes flip it, and
 * onPrepareOptionsMenu counts it to enable the selection actions. Row taps and the Edit context
 * item both open EntityEditActivity for the chosen entity.
 */
package com.ixlara.ecat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Business;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithUserGuid;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppContext;
import unnamed.AppDialogs;
import unnamed.BusinessItemHolder;
import unnamed.CategoryForm;
import unnamed.ColorUtils;
import unnamed.ColumnCondition;
import unnamed.DefaultIcon;
import unnamed.DeleteEntitiesCallback;
import unnamed.DrawableUtils;
import unnamed.EntityRepository;
import unnamed.FolderUtils;
import unnamed.ImageBinder;
import unnamed.ItemViewHolder;
import unnamed.LocationAdapter;
import unnamed.Logger;
import unnamed.NavigationHelper;
import unnamed.SessionManager;
import unnamed.TableEditViews;

public class GenericListForEditing extends BaseAppCompatActivity {
	public static final int NO_FLAGS = 0;
	
	/**
	 * Backing list shared with the adapter. It is created once in onCreate and afterwards only
	 * cleared and refilled, so the adapter's reference to it stays the same list.
	 */
	public List<BaseEntity> entities = null;
	public ListHolder views = null;
	/**
	 * Set in onCreate from saved state or the intent extra. Layout, title and context-menu choices
	 * compare it with == against Product, Folder, Table, Menu and Business.
	 */
	public Class<? extends BaseEntity> entityClass;
	/**
	 * Stays null when entityClass matches none of the five branches in onCreate.
	 */
	public String title = null;

	//region Statics
	public static Intent createIntent(Context context, Class<? extends BaseEntity> entityClass) {
		// The class object travels as a Serializable extra under ENTITY_CLASS, the same key
		// onCreate reads and onSaveInstanceState writes.
		Intent intent = new Intent(context, GenericListForEditing.class);
		intent.putExtra("ENTITY_CLASS", entityClass);
		return intent;
	}
	//endregion

	//region Event Listeners
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The tag is the holder getView attached, and getView rebinds its entity on every
			// call, so a recycled row opens the entity it currently shows.
			ItemViewHolder itemHolder = (ItemViewHolder)v.getTag();
			BaseEntity entity = itemHolder.entity;
			EntityEditActivity.openEntity(GenericListForEditing.this, entity);
		}
	};
	//endregion

	//region Views Holder
	public static class ListHolder {
		public ListView listView;
		/**
		 * findViewById gives null when the layout lacks this id; onResume checks for that before
		 * hiding it.
		 */
		public View subtitleLayout;
	}

	public static class ProductRowHolder extends ItemViewHolder {
		/**
		 * Filled with the path FolderUtils.buildPath builds from the product's folder.
		 */
		public TextView pathView;
	}
	//endregion

	//region Adapters
	public static class EntityListAdapter extends BaseAdapter implements Filterable {
        public GenericListForEditing activity;
		/**
		 * Holds the caller's list itself, not a copy, so refilling that list and calling
		 * notifyDataSetChanged is enough to update the rows.
		 */
		public List<? extends BaseEntity> entities;
		public Class<? extends BaseEntity> entityClass;
		public LayoutInflater inflater;
		public Comparator<BaseEntity> comparator;

		/**
		 * When a comparator is given, the passed list is sorted in place, so caller and adapter
		 * see one order. With a null comparator the list keeps the order it arrived in.
		 */
		public EntityListAdapter(GenericListForEditing activity, Class<? extends BaseEntity> entityClass, List<? extends BaseEntity> entities, Comparator<BaseEntity> comparator) {
			inflater = LayoutInflater.from(activity);
			this.activity = activity;
			this.entityClass = entityClass;
			this.entities = entities;
			this.comparator = comparator;
			if (comparator != null) {
				Collections.sort(entities, comparator);
			}
		}

		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int position) {
			return entities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift whenever the list is re-sorted or refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BaseEntity entity = entities.get(position);
			ItemViewHolder itemViewHolder = null;
			// A null convertView means there is no recycled row. A holder subclass and layout are
			// picked by entity class, and the holder is stored as the view's tag so reused rows
			// skip the findViewById lookups.
			if (convertView == null) {
				if (entityClass == Product.class) {
					itemViewHolder = new ProductRowHolder();
					convertView = inflater.inflate(R.layout.catalog_item_row_simple, null);
                    itemViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
					itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
					itemViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
					itemViewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
                    ((ProductRowHolder)itemViewHolder).pathView = (TextView) convertView.findViewById(R.id.txt_path);
                } else if (entityClass == Folder.class) {
                    itemViewHolder = new CategoryForm.FormViewHolder();
                    convertView = inflater.inflate(R.layout.category_row, null);
                    itemViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
                    itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
                    itemViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
                    itemViewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
                    ((CategoryForm.FormViewHolder)itemViewHolder).pathText = (TextView) convertView.findViewById(R.id.txt_path);
				} else if (entityClass == Table.class) {
					itemViewHolder = new TableEditViews();
					convertView = inflater.inflate(R.layout.order_location_row, null);
                    itemViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
					((TableEditViews)itemViewHolder).availabilityIcon = (ImageView) convertView.findViewById(R.id.img_order_location_availability);
					itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
					itemViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
					itemViewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
				} else if (entityClass == Menu.class) {
                    itemViewHolder = new ItemViewHolder();
                    convertView = inflater.inflate(R.layout.generic_selectable_row, null);
                    itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
                    itemViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
                } else if (entityClass == Business.class) {
                    itemViewHolder = new BusinessItemHolder();
                    convertView = inflater.inflate(R.layout.generic_selectable_with_binding_row, null);
                    itemViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
                    itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
                    itemViewHolder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
                    ((BusinessItemHolder)itemViewHolder).bindingText = (TextView) convertView.findViewById(R.id.binding_text);
                }
                // Looked up for every class. Layouts without a selected_checkbox leave it null,
                // which the null checks below tolerate.
                itemViewHolder.selectedCheckBox = (CheckBox)convertView.findViewById(R.id.selected_checkbox);

				if (itemViewHolder.selectedCheckBox != null) {
					// Attached once per inflated row, so the listener reads the holder from the
					// checkbox tag at click time rather than capturing one entity. It flips the
					// entity's flag directly; onPrepareOptionsMenu later counts that flag.
					itemViewHolder.selectedCheckBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ItemViewHolder itemView = (ItemViewHolder) v.getTag();
							itemView.entity.setSelected(!itemView.entity.isSelected());
						}
					});
				}
				convertView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (ItemViewHolder)convertView.getTag();
			}
			// New and recycled rows both pass through the binding below, so each field must be set
			// for every row of a class, or a reused row would keep values from its previous
			// entity.
			itemViewHolder.entity = entity;

			if (itemViewHolder.selectedCheckBox != null) {
				// The tag is reset on each bind so the click listener above reaches the holder,
				// and through it the entity, of the current position.
				itemViewHolder.selectedCheckBox.setTag(itemViewHolder);
				itemViewHolder.selectedCheckBox.setChecked(entity.isSelected());
			}
			if (entityClass == Product.class) {
			    Product product = (Product)entity;
                itemViewHolder.titleText.setText(product.getName());
                itemViewHolder.subtitleText.setText(product.getDescription());
                AppDialogs.showUnavailableStatus(itemViewHolder.priceText, entity);
                ((ProductRowHolder)itemViewHolder).pathView.setText(FolderUtils.buildPath(product.getFolder()));

                // Fallback icon is a tinted generic icon here. Folder rows use the category icon,
                // and Table rows use an icon chosen by status.
                final Drawable defaultIcon = ColorUtils.getTintedDrawable(activity, DefaultIcon.UNDEFINED.getIconResource(false), false);
                ImageBinder.bindImage(itemViewHolder.thumbnail, entity, product.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultIcon);
            } else if (entityClass == Folder.class) {
                Folder folder = (Folder)entity;
                itemViewHolder.titleText.setText(folder.getName());
                itemViewHolder.subtitleText.setText(folder.getDescription());
                AppDialogs.showUnavailableStatus(itemViewHolder.priceText, entity);
                ((CategoryForm.FormViewHolder)itemViewHolder).pathText.setText(FolderUtils.buildPath(folder.getFolder()));

                final Drawable defaultIcon = ColorUtils.getTintedDrawable(activity, DefaultIcon.CATEGORY.getIconResource(false), false);
                ImageBinder.bindImage(itemViewHolder.thumbnail, entity, folder.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultIcon);
            } else if (entityClass == Table.class) {
                Table table = (Table)entity;
                itemViewHolder.titleText.setText(table.getName());
                itemViewHolder.subtitleText.setText(table.getDescription());
				AppDialogs.showUnavailableStatus(itemViewHolder.priceText, entity);

                // The fallback icon varies with table.getStatus(), so rows without an image still
                // differ by status.
                Drawable defaultIcon = LocationAdapter.getLocationIcon(activity, table.getStatus());
				ImageBinder.bindImage(itemViewHolder.thumbnail, entity, table.getImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultIcon);
			} else if (entityClass == Menu.class) {
					Menu menu = (Menu)entity;
					itemViewHolder.titleText.setText(menu.getName());
					itemViewHolder.subtitleText.setText(menu.getDescription());
			} else if (entityClass == Business.class) {
					Business business = (Business)entity;
					itemViewHolder.titleText.setText(business.getName());
					itemViewHolder.subtitleText.setText(business.getDescription());
                    Menu menu = business.getMenu();
                    // A missing menu, or one with id zero or below, shows the not_assigned string.
                    // For example, id 0 gives that text, while id 7 gives menu.toString().
                    String menuText = (menu == null || menu.getId() <= 0)
                            ? AppContext.context.getString(R.string.not_assigned)
                            : menu.toString();
					((BusinessItemHolder)itemViewHolder).bindingText.setText(menuText);
                    itemViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    Drawable defaultIcon = activity.getResources().getDrawable(R.drawable.ic_launcher_xxxhdpi);
                    ImageBinder.bindImage(itemViewHolder.thumbnail, entity, business.getIconImage(), EntityImage.ClientImageType.THUMBNAIL_ROUNDED, defaultIcon);
            }

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}
	//endregion

	//region Private Functions
    public final void reloadEntities() {
        // Conditions are added only for what entityClass supports. Folder classes get one on id
        // tied to the root folder. Classes implementing IEntityWithUserGuid are limited to the
        // session's user guid.
        List<ColumnCondition> throughBuildersConditions = new ArrayList<>();
        if (Folder.class.isAssignableFrom(entityClass)) {
            Folder rootFolder = FolderUtils.getRootFolder();
            throughBuildersConditions.add(new ColumnCondition("id", rootFolder.getId(), 6));
        }
        if (IEntityWithUserGuid.class.isAssignableFrom(entityClass)) {
            String currentUserGuid = SessionManager.getInstance().getUserGuid();
            throughBuildersConditions.add(new ColumnCondition("userGuid", currentUserGuid, 1));
        }
        List<? extends BaseEntity> actualEntities = EntityRepository.queryNotDeleted(entityClass, throughBuildersConditions);
        // Flags are cleared on the outgoing objects before the list is emptied, and again on the
        // freshly queried ones. After a reload no row starts selected, whatever the flags held
        // before.
        EntityRepository.setSelectedAll(entities, false);
        entities.clear();
        entities.addAll(actualEntities);
        EntityRepository.setSelectedAll(entities, false);
        // Relies on onCreate having installed an EntityListAdapter. The list is re-sorted here
        // because the constructor only sorted the initial empty list.
        EntityListAdapter adapter = (EntityListAdapter)(views.listView.getAdapter());
        if (adapter.comparator != null) {
            Collections.sort(entities, adapter.comparator);
        }
        adapter.notifyDataSetChanged();
    }
	//endregion

	//region Activity Override Functions
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// mi.position is the long-pressed row. The entity is read back through the list view,
		// which asks the adapter.
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		BaseEntity entity = (BaseEntity)views.listView.getItemAtPosition(mi.position);
		switch (item.getItemId()) {
		case R.id.menu_option_edit:
            EntityEditActivity.openEntity(this, entity);
            return true;
		case R.id.menu_option_delete:
			// A one-element list carries the single entity into the same confirmation and callback
			// path that Delete Selected uses, with false as the flag instead of true.
			List<BaseEntity> entities = new ArrayList<BaseEntity>();
			entities.add(entity);
			AppDialogs.confirmDeleteEntities(this, entities, false, new DeleteEntitiesCallback(this, entities));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, which Android requires
        // for it to affect the inflated layout.
        setTheme(AppDialogs.getAppTheme());
        super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_list_for_editing);

        views = new ListHolder();
		views.listView = (ListView) findViewById(R.id.list_view);
		views.subtitleLayout = findViewById(R.id.subtitle_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

		Bundle params = getIntent() != null ? getIntent().getExtras() : null;
		// Saved state wins over the intent, so a recreated activity keeps the class it was
		// showing. The intent extra is the fallback on first launch.
		entityClass = (Class<? extends BaseEntity>)(savedInstanceState == null ? null : savedInstanceState.getSerializable("ENTITY_CLASS"));
		if (entityClass == null) {
			entityClass = (Class<? extends BaseEntity>)(params != null ? params.getSerializable("ENTITY_CLASS") : null);
		}

		if (entityClass == Product.class) {
			title = getString(R.string.items);
		} else if (entityClass == Folder.class) {
			title = getString(R.string.categories);
		} else if (entityClass == Table.class) {
			title = getString(R.string.order_locations);
		} else if (entityClass == Menu.class) {
			title = getString(R.string.catalogs);
        } else if (entityClass == Business.class) {
            title = getString(R.string.businesses);
		}

		Comparator<BaseEntity> comparator = null;
		if (IEntityWithName.class.isAssignableFrom(entityClass)) {
			comparator = null;
		} else if (OrderItem.class.isAssignableFrom(entityClass)) {
			// Order items are sorted by product name, null names first
			comparator = new Comparator<BaseEntity>() {
				@Override
				public int compare(BaseEntity entity1, BaseEntity entity2) {
					// String.compareTo is case-sensitive: a product named "Zebra" sorts before
					// "apple" because uppercase letters have lower code points.
					String name1 = ((OrderItem)entity1).getProduct().getName();
					String name2 = ((OrderItem)entity2).getProduct().getName();
					if (name1 == null && name2 == null) {
						return 0;
					} else if (name1 == null) {
						return -1;
					} else if (name2 == null) {
						return 1;
					} else {
						return name1.compareTo(name2);
					}
				}
			};
		}

		// Created empty here; onResume fills it through reloadEntities.
		entities = new ArrayList<BaseEntity>();

		EntityListAdapter adapter = new EntityListAdapter(this, entityClass, entities, comparator);
		views.listView.setAdapter(adapter);
		views.listView.setOnItemClickListener(itemClickListener);
		// The activity itself supplies onCreateContextMenu for long-pressed rows.
		views.listView.setOnCreateContextMenuListener(this);
	    super.registerForContextMenu(views.listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Object o = views.listView.getItemAtPosition(mi.position);

        String entityType = null;
        String entityName = null;

		if (entityClass == Product.class) {
			entityType = this.getString(R.string.item);
            entityName = ((Product)o).getName();
		} else if (entityClass == Folder.class) {
			entityType = this.getString(R.string.category);
            entityName = ((Folder)o).getName();
        } else if (entityClass == Table.class) {
			entityType = this.getString(R.string.order_location);
            entityName = ((Table)o).getName();
        } else if (entityClass == Menu.class) {
			entityType = this.getString(R.string.catalog);
            entityName = ((Menu)o).getName();
        } else if (entityClass == Business.class) {
            entityType = this.getString(R.string.business);
            entityName = ((Business)o).getName();
        }
        // Header reads as the type string, a colon, then the name. For example, a Product named
        // Espresso shows the item string followed by ": Espresso".
        menu.setHeaderTitle(entityType + ": " + entityName);
		menu.add(ContextMenu.NONE, R.id.menu_option_edit, ContextMenu.NONE, R.string.edit);
		menu.add(ContextMenu.NONE, R.id.menu_option_delete, ContextMenu.NONE, R.string.delete);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.generic_crud_menu, menu);
        // Added in code after the inflated menu, with its icon resolved from the theme attribute.
        // It is always shown in the action bar together with its text.
        menu.add(android.view.Menu.NONE, R.id.action_bar_add, android.view.Menu.NONE, R.string.add)
            .setIcon(DrawableUtils.getThemeDrawable(this, R.attr.mdIcActionNew))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == R.id.action_bar_back) {
            NavigationHelper.finishUnlessMain(this);
		} else if (id == android.R.id.home) {
			NavigationHelper.finishUnlessMain(this);
		} else if (id == R.id.action_bar_add) {
            // Hands the class and the root folder to EntityEditActivity.startAdd. The list picks
            // up the new entity when onResume reloads.
            EntityEditActivity.startAdd(this, entityClass, FolderUtils.getRootFolder());
		} else if (id == R.id.select_all) {
			// Selection actions change only the in-memory flags; notifyDataSetChanged then redraws
			// the checkboxes from them.
			EntityRepository.setSelectedAll(entities, true);
			((EntityListAdapter)(views.listView.getAdapter())).notifyDataSetChanged();
		} else if (id == R.id.deselect_all) {
			EntityRepository.setSelectedAll(entities, false);
			((EntityListAdapter)(views.listView.getAdapter())).notifyDataSetChanged();
		} else if (id == R.id.invert_selection) {
			EntityRepository.toggleSelectedAll(entities);
			((EntityListAdapter)(views.listView.getAdapter())).notifyDataSetChanged();
		} else if (id == R.id.entity_delete_selected) {
			List<BaseEntity> selectedEntities = entities;
			AppDialogs.confirmDeleteEntities(this, selectedEntities, true, new DeleteEntitiesCallback(this, selectedEntities));
		}
		// True is returned for every item, handled or not, so no id ever reaches
		// super.onOptionsItemSelected.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        try {
            MenuItem selectAllMenuItem = menu.findItem(R.id.select_all);
            MenuItem deselectAllMenuItem = menu.findItem(R.id.deselect_all);
            MenuItem invertSelectionMenuItem = menu.findItem(R.id.invert_selection);
            MenuItem deleteSelectedMenuItem = menu.findItem(R.id.entity_delete_selected);

            // Everything starts disabled, and the branches below enable items by count. With 5
            // entities and 2 selected, all four are enabled. With 0 selected, only select all and
            // invert are enabled. With all 5 selected, only select all stays disabled.
            selectAllMenuItem.setEnabled(false);
            deselectAllMenuItem.setEnabled(false);
            invertSelectionMenuItem.setEnabled(false);
            deleteSelectedMenuItem.setEnabled(false);

            int allCount = entities.size();
            int selectedCount = 0;
            for (BaseEntity entity : entities) {
                if (entity.isSelected()) {
                    selectedCount++;
                }
            }
            if (allCount == 0) {
                selectAllMenuItem.setEnabled(false);
                deselectAllMenuItem.setEnabled(false);
                invertSelectionMenuItem.setEnabled(false);
                deleteSelectedMenuItem.setEnabled(false);
            } else if (selectedCount == 0) {
                selectAllMenuItem.setEnabled(true);
                deselectAllMenuItem.setEnabled(false);
                invertSelectionMenuItem.setEnabled(true);
                deleteSelectedMenuItem.setEnabled(false);
            } else if (selectedCount == allCount) {
                selectAllMenuItem.setEnabled(false);
                deselectAllMenuItem.setEnabled(true);
                invertSelectionMenuItem.setEnabled(true);
                deleteSelectedMenuItem.setEnabled(true);
            } else {
                selectAllMenuItem.setEnabled(true);
                deselectAllMenuItem.setEnabled(true);
                invertSelectionMenuItem.setEnabled(true);
                deleteSelectedMenuItem.setEnabled(true);
            }
        } catch (Exception e) {
            // Menu.findItem returns null for an id the menu lacks, so such a menu ends here.
            // Returning false keeps the menu from being displayed this time.
            Logger.debug("GenericListForEditing", e);
            AppContext.reportException(e);
            return false;
        }
        return true;
	}
	
	@Override
    public void onResume() {
	    // Reloading on every resume picks up edits, additions and deletions made in other screens
	    // before visibility is decided from the new count.
	    reloadEntities();
	    if (views.subtitleLayout != null) {
	        views.subtitleLayout.setVisibility(View.GONE);
	    }

	    // An empty result hides the list view altogether.
	    if (views.listView.getAdapter().getCount() != 0) {
	    	views.listView.setVisibility(View.VISIBLE);
	    } else {
	    	views.listView.setVisibility(View.GONE);
	    }
        setTitle(title);
        getSupportActionBar().setSubtitle(null);
        super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under the intent's key so onCreate can restore the class from either source.
		outState.putSerializable("ENTITY_CLASS", entityClass);
		super.onSaveInstanceState(outState);
	}
	//endregion
}
