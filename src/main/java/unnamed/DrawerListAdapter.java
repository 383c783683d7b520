/*
 * Builds the rows of a drawer-style list from three kinds of DrawerItem: header (view type 0),
 * entry (1) and divider (2). Each item subclass passes its view type and layout to the DrawerItem
 * constructor. getView inflates that layout for a new row and caches the child lookups in a holder
 * stored as the view's tag. It then binds the item's fields, showing or hiding optional text. For
 * a header, it can also show a license badge, picked by querying LicenseManager in a fixed order
 * of preference.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.ecatmanager.R;
import com.ixlara.md.core.data.domainentities.License;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {
  /**
   * Divider rows carry no data, so getView inflates them and returns them without any binding or
   * holder.
   */
  public static class DividerItem extends DrawerItem {

    public DividerItem() {
      super(2, Integer.valueOf(R.layout.drawer_list_divider));
    }
  }

  public static class HeaderItem extends DrawerItem {
    /**
     * When false, the license badge is hidden; when true, it is shown, filled by the license
     * lookup in getView, and opens the license dialog when clicked.
     */
    public boolean showLicense;
    public String  title;
    public Drawable image;
    public String  description;

    public HeaderItem(Drawable image, String title, String description, boolean showLicense) {
      super(0, Integer.valueOf(R.layout.drawer_list_header));
      this.image = image;
      this.title = title;
      this.description = description;
      this.showLicense = showLicense;
    }

    public HeaderItem() {
      super(0, Integer.valueOf(R.layout.drawer_list_header));
    }
  }

  public static class ListItem extends DrawerItem {
    public Enum<?>   key;
    public String description;
    public String  title;
    /**
     * Shown as given; null hides the count view.
     */
    public String  count;
    public int     iconRes;

    public ListItem(Enum<?> key, int iconRes, String title) {
      super(1, Integer.valueOf(R.layout.drawer_list_item));
      this.key = key;
      this.iconRes = iconRes;
      this.title = title;
    }

    public ListItem() {
      super(1, Integer.valueOf(R.layout.drawer_list_item));
    }
  }

  public static class HeaderHolder {

    public View view;
    public TextView title;
    public TextView description;
    public TextView license;
  }

  public static class ItemHolder {

    public ImageView icon;
    public TextView title;
    public TextView description;
    public TextView count;
  }

  public final LayoutInflater inflater;

  public DrawerListAdapter(Context context, List<DrawerItem> items) {
    // The -1 resource id is never used, because getView inflates each item's own layoutRes instead
    // of a shared layout.
    super(context, -1);
    inflater = LayoutInflater.from(context);
    setItems(items);
  }

  /**
   * Replaces the whole contents: clear first, then add each item in list order; a null list throws
   * on iteration.
   */
  public void setItems(List<DrawerItem> items) {
    clear();
    for (DrawerItem item : items) {
      add(item);
    }
  }

  @Override
  public int getViewTypeCount() {
    // Must cover every viewType value used (0, 1, 2), so that a recycled view handed back to
    // getView came from a row of the same type and the tag casts below match.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).viewType;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    DrawerItem model = getItem(position);
    int type = model.viewType;
    HeaderHolder headerHolder = null;
    ItemHolder itemHolder = null;
    // A new row is inflated from the item's own layout, and its child views are looked up once and
    // kept in a holder in the tag, so reused rows skip findViewById.
    if (view == null) {
      switch (type) {
        case 0:
          view = inflater.inflate(model.layoutRes, null);
          headerHolder = new HeaderHolder();
          headerHolder.view = view.findViewById(R.id.lyt_container);
          headerHolder.title = view.findViewById(R.id.txt_title);
          headerHolder.description = view.findViewById(R.id.txt_description);
          headerHolder.license = view.findViewById(R.id.txt_license);
          view.setTag(headerHolder);
          break;
        case 1:
          view = inflater.inflate(model.layoutRes, null);
          itemHolder = new ItemHolder();
          itemHolder.icon = view.findViewById(R.id.icon);
          itemHolder.title = view.findViewById(R.id.txt_title);
          itemHolder.description = view.findViewById(R.id.txt_description);
          itemHolder.count = view.findViewById(R.id.txt_count);
          view.setTag(itemHolder);
          break;
        case 2:
          // No holder is made for a divider, because nothing in it is bound later.
          view = inflater.inflate(model.layoutRes, null);
          break;
      }
    } else {
      switch (type) {
        case 0:
          headerHolder = (HeaderHolder) view.getTag();
          break;
        case 1:
          itemHolder = (ItemHolder) view.getTag();
          break;
      }
    }
    switch (type) {
      case 0: {
        HeaderItem item = (HeaderItem) model;
        BusinessUtils.applyViewBackground(headerHolder.view, true, item.image);
        headerHolder.title.setText(item.title);
        // A null description uses GONE rather than INVISIBLE, so the row leaves no empty gap.
        if (item.description != null) {
          headerHolder.description.setVisibility(View.VISIBLE);
          headerHolder.description.setText(item.description);
        } else {
          headerHolder.description.setVisibility(View.GONE);
        }
        if (!item.showLicense) {
          headerHolder.license.setVisibility(View.GONE);
        } else {
          headerHolder.license.setVisibility(View.VISIBLE);
          License bestLicense;
          // Order of preference: any valid license first, then a valid lite license, then a valid
          // trial license, and otherwise a prompt string in a neutral color. The valid and trial
          // cases share one text color.
          bestLicense = LicenseManager.getValidLicense();
          if (bestLicense != null) {
            headerHolder.license.setText(LicenseManager.licenseTypeName(bestLicense));
            headerHolder.license.setTextColor(Color.parseColor("#c800ff00"));
          } else {
            bestLicense = LicenseManager.getBestLicense(true);
            // The best license is kept only if it is both a lite license and currently valid;
            // otherwise the next check runs.
            if (bestLicense == null || !LicenseManager.isLiteLicense(bestLicense) || !LicenseManager.isLicenseValid(bestLicense)) {
              bestLicense = null;
            }
            if (bestLicense != null) {
              headerHolder.license.setText(LicenseManager.licenseTypeName(bestLicense));
              headerHolder.license.setTextColor(Color.parseColor("#c8ffff00"));
            } else {
              bestLicense = LicenseManager.getBestLicense(false);
              // The same filtering, this time requiring a trial license.
              if (bestLicense == null || !LicenseManager.isTrialLicense(bestLicense) || !LicenseManager.isLicenseValid(bestLicense)) {
                bestLicense = null;
              }
              if (bestLicense != null) {
                headerHolder.license.setText(LicenseManager.licenseTypeName(bestLicense));
                headerHolder.license.setTextColor(Color.parseColor("#c800ff00"));
              } else {
                // No qualifying license was found, so a string resource is shown in place of a
                // license type name.
                headerHolder.license.setText(R.string.license_extension);
                headerHolder.license.setTextColor(Color.parseColor("#c8eeeeee"));
              }
            }
          }
          // The click listener is attached again on every bind where the badge is shown, so it
          // always uses the adapter's current context.
          headerHolder.license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LicenseDialogs.show(getContext());
            }
          });
        }
        break;
      }
      case 1: {
        ListItem item = (ListItem) model;
        // The icon is tinted from iconRes on each bind, so a reused row never keeps the previous
        // item's drawable.
        Drawable icon = ColorUtils.getTintedDrawable(getContext(), item.iconRes, true);
        itemHolder.icon.setImageDrawable(icon);
        itemHolder.title.setText(item.title);
        if (item.description != null) {
          itemHolder.description.setVisibility(View.VISIBLE);
          itemHolder.description.setText(item.description);
        } else {
          itemHolder.description.setVisibility(View.GONE);
        }
        // Same rule as the description: a null count hides the view entirely.
        if (item.count != null) {
          itemHolder.count.setVisibility(View.VISIBLE);
          itemHolder.count.setText(item.count);
        } else {
          itemHolder.count.setVisibility(View.GONE);
        }
        break;
      }
    }
    return view;
  }
}
