/*
 * Supplies catalog entities (folders and products) to either a ListView or a GridView and filters
 * them by name or by content type. The full list is kept apart from the filtered list the view
 * reads, and EntityFilter swaps in a new filtered list under the adapter's lock. getView builds a
 * row or an icon cell depending on the parent, then binds text, price, action controls and
 * thumbnail. The browser style of the owning activity decides which actions are offered and,
 * through resolveViewType, which icon layout and image size are used.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.dtos.BusinessParamsDTO;
import com.ixlara.ecat.core.data.domainentities.dtos.SettingsDTO;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithDescription;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithImage;
import com.ixlara.ecat.core.data.domainentities.interfaces.IEntityWithName;
import com.ixlara.ecatmanager.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogBrowserAdapter extends BaseAdapter implements Filterable
{

	public CatalogBrowserFragmentActivity activity;
	public LayoutInflater inflater;
	/**
	 * Unfiltered source list; every filter pass starts from it, so a shorter constraint can widen
	 * the result again.
	 */
	public List<BaseEntity> entities;
	/**
	 * What getCount, getItem and getView read; replaced whole by publishResults rather than edited
	 * in place.
	 */
	public List<BaseEntity> filteredEntities;
	public EntityFilter filter;

	public CatalogBrowserAdapter(CatalogBrowserFragmentActivity activity, List<BaseEntity> list, CharSequence constraint) 
	{
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.entities = list;
		// The initial constraint is applied at once, so a browser reopened with a search already
		// shows the narrowed list.
		this.filteredEntities = filterEntities(list, constraint);
	}
	
	/**
	 * Selector and designer screens each have their own setting; any other style uses the standard
	 * setting, and when that says TAKE_DEFAULT_FROM_BUSINESS the business parameter is read as an
	 * enum ordinal, so a stored 2 selects values()[2].
	 */
	public static SettingsDTO.CatalogBrowserViewTypeEnum resolveViewType(CatalogBrowserFragmentActivity.BrowserStyle browserStyle)
	{
		if(browserStyle == CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR)
		{
			return SettingsManager.getInstance().getSettings().getCatalogBrowserForSelectViewType();
		}
		else
		{
			if(browserStyle == CatalogBrowserFragmentActivity.BrowserStyle.DESIGNER)
			{
				return SettingsManager.getInstance().getSettings().getCatalogBrowserForDesignerViewType();
			}
			else
			{
				if(SettingsManager.getInstance().getSettings().getCatalogBrowserViewType() == SettingsDTO.CatalogBrowserViewTypeEnum.TAKE_DEFAULT_FROM_BUSINESS)
				{
					return SettingsDTO.CatalogBrowserViewTypeEnum.values()[(int)BusinessUtils.getParams().getLong(BusinessParamsDTO.ParamType.TYPE_VIEW_OF_ITEMS_OF_STANDARD_VIEW)];
				}
				else
				{
					return SettingsManager.getInstance().getSettings().getCatalogBrowserViewType();
				}
			}
		}
	}
	
	/**
	 * A negative id marks a folder that is not a real category; such entries get no edit or delete
	 * actions, no subtitle and the "up" category icon.
	 */
	public static boolean isPseudoFolder(BaseEntity entity)
	{
		return (entity instanceof Folder) && ((Folder)entity).getId() < 0;
	}

	/**
	 * Returns a new empty list for null or empty input, and the same list instance, not a copy,
	 * when the constraint is empty; any other result is a fresh list.
	 */
	public final List<BaseEntity> filterEntities(List<BaseEntity> list, CharSequence constraint) 
	{
		// Filters by name, or by content type when the constraint names one.

		if (list != null && list.size() > 0) 
		{
			if(TextUtils.isEmpty(constraint))
			{
				return list;
			}
			else
			{
				List<BaseEntity> tmp = new ArrayList<BaseEntity>();
				
				// The constraint text is first tried as a serialized object, so a content-type
				// filter can travel through the standard Filter API as a CharSequence; plain
				// search text yields no MenuItemFilter and falls through to the name search.
				Serializable filter = ColorBlender.deserialize(constraint.toString());
				MenuItemListHelper.MenuItemFilter menu = null;
				if(filter instanceof MenuItemListHelper.MenuItemFilter)
				{
					menu = (MenuItemListHelper.MenuItemFilter)filter;
				}
				if(menu == null)
				{
					for (int i = 0; i < list.size(); i++) 
					{
						// The name search casts every entity to IEntityWithName and compares
						// upper-cased text, so "sho" matches "Red Shoes".
						IEntityWithName item = (IEntityWithName)list.get(i);
						if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase())) 
						{
							tmp.add((BaseEntity)item);
						}
					}					
				}
				else
				{
					for (int i = 0; i < list.size(); i++) 
					{
						BaseEntity entity = list.get(i);
						// Ordinal 0 keeps everything, 1 keeps only folders and 2 only products;
						// any other ordinal keeps nothing.
						switch(menu.ordinal())
						{
						case 0:
							tmp.add(entity);
							break;
						case 1:
							if(entity instanceof Folder)
							{
								tmp.add(entity);								
							}
							break;
						case 2:
							if(entity instanceof Product)
							{
								tmp.add(entity);								
							}
							break;
						}
					}					
				}
				
				return tmp;
			}
		}
		else 
		{
			return new ArrayList<BaseEntity>();
		}
	}
	
	/**
	 * Picks the rounded image size that matches the icon layout chosen in getView; LIST_VIEW uses
	 * thumbnails, and any view type not listed falls back to the biggest size.
	 */
	public final EntityImage.ClientImageType currentImageType()
	{
		SettingsDTO.CatalogBrowserViewTypeEnum viewTypeEnum = resolveViewType(this.activity.browserStyle);
		
		
		switch(viewTypeEnum)
		{
			case GRID_VIEW_SMALL_ICONS:
				return EntityImage.ClientImageType.SMALL_ROUNDED;
				
			case GRID_VIEW_MEDIUM_ICONS:
				return EntityImage.ClientImageType.MEDIUM_ROUNDED;
				
			case GRID_VIEW_BIG_ICONS:
				return EntityImage.ClientImageType.BIG_ROUNDED;
				
			case GRID_VIEW_BIGGER_ICONS:
				return EntityImage.ClientImageType.BIGGER_ROUNDED;
				
			case LIST_VIEW:
				return EntityImage.ClientImageType.THUMBNAIL_ROUNDED;
			
			default:
				return EntityImage.ClientImageType.BIGGER_ROUNDED;
		}
	}

	@Override
	public int getCount() 
	{
		// Uses the same monitor as EntityFilter, so a read never runs between filtering and the
		// swap of filteredEntities.
		synchronized(this)
		{
			return this.filteredEntities == null ? 0 : this.filteredEntities.size();			
		}
	}

	@Override
	public Object getItem(int position) 
	{
		synchronized(this)
		{
			return this.filteredEntities == null ? null : this.filteredEntities.get(position);
		}
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is just the position, so it does not follow an entity when filtering moves it.
		return position;
	}

	@Override
	public Filter getFilter() 
	{
		// Created once on first request and reused, so every search goes through the same filter.
		if (this.filter == null) 
		{
			this.filter = new EntityFilter();
		}

		return this.filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new view and holder are created only when there is nothing to recycle; the layout
		// depends on whether the parent is a ListView or a GridView.
		ItemViewHolder holder = null;

		BaseEntity entity = (BaseEntity) this.getItem(position);

		if (convertView == null) 
		{
			if (parent instanceof ListView) 
			{
				ListRowHolder rowHolder = new ListRowHolder();
				holder = rowHolder;

				// Inflate a new view
				convertView = inflater.inflate(R.layout.generic_row,null);
					
				// Retrieve UI elements
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_name);
				holder.subtitleText = (TextView) convertView.findViewById(R.id.txt_description);
				holder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
				
				
				holder.leftIcon = (ImageView) convertView.findViewById(R.id.btn_handler);
				holder.rightIcon = (ImageView) convertView.findViewById(R.id.btn_visible_for_guest_and_anonymous_roles);
				holder.badgeIcon = (ImageView) convertView.findViewById(R.id.btn_delete);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.btn_details);
				holder.actionIcon = (ImageView) convertView.findViewById(R.id.btn_edit);
				holder.selectedCheckBox = (CheckBox) convertView.findViewById(R.id.chk_selected);
				holder.selectedRadio = (RadioButton) convertView.findViewById(R.id.opt_selected);
				
				rowHolder.priceHolder.priceLayout = convertView.findViewById(R.id.lyt_price);
				rowHolder.priceHolder.priceWithoutDiscountText = (TextView) convertView.findViewById(R.id.txt_price_without_discount);
				rowHolder.priceHolder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
				rowHolder.priceHolder.addOrderItemButton = (ImageView) convertView.findViewById(R.id.btn_add_order_item);
				rowHolder.priceHolder.quantityText = (TextView) convertView.findViewById(R.id.txt_quantity);

				// The holder is stored on the radio button so the listener reads holder.entity
				// when the check happens, which is the entity bound last, not the one present when
				// the row was first built.
				holder.selectedRadio.setTag(holder);
				holder.selectedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) 
					{
						ItemViewHolder holder = (ItemViewHolder) button.getTag();
						BaseEntity entity = holder.entity;
						// Checking the radio hands the row's entity back to the activity as the
						// selection result.
						activity.returnResult(entity);
					}
				});
				
				// The handle isn't used in this style of presentation
				holder.leftIcon.setVisibility(View.GONE);				
				
			} 
			else
			{
				if (parent instanceof GridView) 
				{
					holder = new ItemViewHolder();

					// Small icons are the starting value, so any view type not listed below, such
					// as LIST_VIEW, still gets a grid layout.
					int defaultIconLayoutId = R.layout.icon_small;
					SettingsDTO.CatalogBrowserViewTypeEnum viewTypeEnum = resolveViewType(this.activity.browserStyle);
					
					
					switch(viewTypeEnum)
					{
						case GRID_VIEW_SMALL_ICONS:
							defaultIconLayoutId = R.layout.icon_small;
							break;
							
						case GRID_VIEW_MEDIUM_ICONS:
							defaultIconLayoutId = R.layout.icon_medium;
							break;
							
						case GRID_VIEW_BIG_ICONS:
							defaultIconLayoutId = R.layout.icon_big;
							break;
							
						case GRID_VIEW_BIGGER_ICONS:
							defaultIconLayoutId = R.layout.icon_bigger;
							break;
					}
										
					// Inflate a new view
					convertView = inflater.inflate(defaultIconLayoutId, null);
										

					holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
					holder.titleText = (TextView) convertView.findViewById(R.id.text);
					holder.priceText = (TextView) convertView.findViewById(R.id.txt_status);
				}
			}
			
			// Stored on the view so the recycle branch below can recover the holder without
			// searching for the views again.
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Rebound on every call because recycled views carry the holder of whatever entity they
		// showed before.
		holder.entity = entity;
		
		if (parent instanceof ListView) 
		{
			boolean showCheckedSelection = false;
			boolean showRadioSelection = false;
			boolean showEdit = false;
			boolean showEditInfo = false;
			boolean showDelete = false;
			boolean enableShowDetails = false;
			
			// In selector mode products can open their details, and folders get a radio only when
			// the activity picks categories and the folder is neither the current folder nor a
			// pseudo folder; in other modes editing, deleting and multi-select follow canEdit, and
			// the edit action also requires premium.
			if(this.activity.browserStyle == CatalogBrowserFragmentActivity.BrowserStyle.SELECTOR)
			{
				//real products can show their details
				if(entity instanceof Product &&
						!isPseudoFolder(entity))
				{
					enableShowDetails = true;
				}
				//categories can be picked with the radio button
				if(entity instanceof Folder)
				{
					if(this.activity.contentType == MenuItemListHelper.MenuItemFilter.CATEGORIES)
					{
						//the selected folder and pseudo folders can't be picked
						if(this.activity.selectedFolder != null && this.activity.selectedFolder.equals(entity) ||
								isPseudoFolder(entity))
						{
							showRadioSelection = false;
						}
						else
						{
							showRadioSelection = true;
						}
					}
					else
					{
						showRadioSelection = false;
					}
				}			
			}
			else
			{
				showEdit = this.activity.canEdit() && !isPseudoFolder(entity)
						&& ResourceUtils.getSharedInstance().isPremium();
				showDelete = this.activity.canEdit() && !isPseudoFolder(entity);
				showEditInfo = this.activity.canEdit() && !isPseudoFolder(entity);
				showCheckedSelection = this.activity.canEdit() && !isPseudoFolder(entity);
				enableShowDetails = false;
				showRadioSelection = false;
			}
			// A hidden action is passed as a null listener, so EntitySelector receives a flag and
			// a listener for each control.
			EntitySelector.configure(
					activity, 
					holder, 
					enableShowDetails, 
					showEditInfo ? new EntitySelector.OnEntityEditListener()
					{
						@Override
						public void onEntityEdit(BaseEntity entity) 
						{							
							EntityEditActivity.openEntity(activity, entity);
						}						
					} : null, 
					showCheckedSelection, 
					showRadioSelection,
					showEdit ? new EditActionHandler(CatalogBrowserAdapter.this) : null, 
					showDelete ? new DeleteActionHandler(CatalogBrowserAdapter.this) : null);
														
			holder.titleText.setText(((IEntityWithName) entity).getName());
			holder.subtitleText.setText(((IEntityWithDescription)entity).getDescription());					
			holder.selectedCheckBox.setChecked(entity.isSelected());
			
			// The cast holds because list parents always build a ListRowHolder in the branch
			// above.
			PriceViews.PriceViewHolder priceHolder = ((ListRowHolder)holder).priceHolder;
			if(entity instanceof Product)
			{
				PriceViews.bindProductPrice(priceHolder, PriceViews.getPriceDisplayMode(), (Product)entity);
			}
			else
			{
				priceHolder.priceLayout.setVisibility(View.GONE);
			}
			// Visibility is set both ways because a recycled row may have been hidden for a pseudo
			// folder earlier.
			if(isPseudoFolder(entity))
			{
				holder.subtitleText.setVisibility(View.GONE);
			}
			else
			{
				holder.subtitleText.setVisibility(View.VISIBLE);
			}

		} 
		else
		{
			if (parent instanceof GridView) 
			{
				holder.titleText.setText(((IEntityWithName) entity).getName());
			}
		}

		// Runs for list rows and grid cells alike, since both holders fill priceText.
		AppDialogs.showUnavailableStatus(holder.priceText, entity);
		// Dark image types get the inverted variant of the default icon so it stays visible.
		boolean isInverted = ImageBinder.isDarkImageType(currentImageType());
		
		if(isPseudoFolder(entity))
		{
			Drawable defaultImage =
					ColorUtils.getTintedDrawable(
							activity,
							DefaultIcon.CATEGORY_UP.getIconResource(isInverted),
							false);
			
			// Bind entity with thumbnail
			ImageBinder.bindImage(holder.thumbnail, null, null, currentImageType(), defaultImage);				
		}
		else
		{				
			EntityImage entityImage = null;
			if(entity instanceof IEntityWithImage)
			{					
				entityImage = ((IEntityWithImage)entity).getImage();
			}
			
			// Folders and other non-product entities fall back to the category icon, products to
			// the undefined icon; the default is used when the entity has no image.
			DefaultIcon def = DefaultIcon.CATEGORY;
			if(entity instanceof Product)
			{
				def = DefaultIcon.UNDEFINED;
			}
			Drawable defaultImage = ColorUtils.getTintedDrawable(activity, def.getIconResource(isInverted), false);
			
			ImageBinder.bindImage(holder.thumbnail, entity, entityImage, currentImageType(), defaultImage);				
		}	
						

		return convertView;
	}

	/**
	 * Android runs performFiltering on a worker thread and publishResults on the UI thread; both
	 * lock the adapter so the swap cannot interleave with getCount or getItem.
	 */
	public class EntityFilter extends Filter 
	{

		@Override
		public FilterResults performFiltering(CharSequence constraint) 
		{
			synchronized(CatalogBrowserAdapter.this)
			{
				FilterResults filterResults = new FilterResults();
	
				List<BaseEntity> tmp = filterEntities(entities, constraint);
	
				filterResults.values = tmp;
				filterResults.count = tmp.size();
	
				return filterResults;						
			}

		}

		@Override
		public void publishResults(CharSequence constraint,FilterResults results) 
		{
			synchronized(CatalogBrowserAdapter.this)
			{
				// The list is replaced before notifyDataSetChanged so the view asks for counts and
				// items from the new list.
				filteredEntities = (List<BaseEntity>) results.values;
				notifyDataSetChanged();				
			}

		}

	}
	
	/**
	 * Only list rows use this holder; it adds the price views bound by PriceViews.
	 */
	public static class ListRowHolder extends ItemViewHolder
	{
		public PriceViews.PriceViewHolder priceHolder = new PriceViews.PriceViewHolder();
	}	
}
