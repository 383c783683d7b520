/*
 * Shows the profile of the current business: its icon, name and description, and rows for main
 * phone, contact email, website and address. All of these values come from BusinessUtils static
 * accessors, and each row is hidden when its value is null or empty. onCreate inflates the layout,
 * caches the views in a ViewHolder, and tints one shared copy icon for the four copy buttons. It
 * then fills the rows and wires two kinds of click listeners: one on each value's text (dial,
 * email, open the website, open the address), and one on each copy button, which puts that row's
 * text on the clipboard. The options menu adds a share action; both back and home go through
 * NavigationHelper.finishUnlessMain.
 */
package com.ixlara.ecat.commonui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixlara.ecat.commonui.fragment.BaseAppCompatActivity;
import com.ixlara.ecat.core.data.domainentities.EntityImage;
import com.ixlara.ecatmanager.R;

import unnamed.AppDialogs;
import unnamed.BusinessUtils;
import unnamed.ColorUtils;
import unnamed.DialPhoneClickListener;
import unnamed.EmailClickListener;
import unnamed.NavigationHelper;
import unnamed.WebsiteClickListener;
import unnamed.AddressClickListener;

public class BusinessInfoFragmentActivity extends BaseAppCompatActivity{

    /**
     * Holds the view references looked up once in onCreate, so the fill-in code and the
     * copy-button callbacks reach the same views later without further findViewById calls.
     */
    public static class ViewHolder{
        public View headerLayout;
        public ImageView businessIcon;
        public TextView businessName;
        public TextView businessDescription;
        public View mainPhoneLayout;
        public TextView mainPhone;
        public ImageView copyMainPhoneButton;
        public View contactEmailLayout;
        public TextView contactEmail;
        public ImageView copyContactEmailButton;
        public View websiteLayout;
        public TextView website;
        public ImageView copyWebsiteButton;
        public View addressLayout;
        public TextView address;
        public ImageView copyAddressButton;
    }


    /**
     * Created with the activity, so it is never null, but its fields stay null until onCreate has
     * run setContentView and the lookups.
     */
    public ViewHolder holder = new ViewHolder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // and toolbar pick up its attributes.
        setTheme(R.style.Theme_MenuDroid);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.business_info);
        // setSupportActionBar has to come first, since getSupportActionBar() returns the toolbar
        // installed here and the next two calls dereference it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.information);

        holder.headerLayout = findViewById(R.id.lyt_header);
        holder.businessIcon = (ImageView) findViewById(R.id.img_business_icon);
        holder.businessName = (TextView) findViewById(R.id.txt_business_name);
        holder.businessDescription = (TextView) findViewById(R.id.txt_business_description);
        holder.mainPhoneLayout = findViewById(R.id.lyt_main_phone);
        holder.mainPhone = (TextView)findViewById(R.id.txt_main_phone);
        holder.copyMainPhoneButton = (ImageView) findViewById(R.id.btn_copy_main_phone);
        holder.contactEmailLayout = findViewById(R.id.lyt_contact_email);
        holder.contactEmail = (TextView) findViewById(R.id.txt_contact_email);
        holder.copyContactEmailButton = (ImageView) findViewById(R.id.btn_copy_contact_email);
        holder.websiteLayout = findViewById(R.id.lyt_website);
        holder.website = (TextView) findViewById(R.id.txt_website);
        holder.copyWebsiteButton = (ImageView) findViewById(R.id.btn_copy_website);
        holder.addressLayout = findViewById(R.id.lyt_address);
        holder.address = (TextView) findViewById(R.id.txt_address);
        holder.copyAddressButton = (ImageView) findViewById(R.id.btn_copy_address);

        AppDialogs.styleActionBar(this, BusinessUtils.getThemeStyle());
        int iconColor = getResources().getColor(R.color.white_100);
        // 75 percent opacity in the 0 to 255 range: 75 * 255 = 19125, and integer division by 100
        // gives 191.
        Integer alpha = 75 * 255 / 100;
        Drawable copyToClipboardIcon = getResources().getDrawable(R.drawable.ic_action_copy_black);
        // mutate() gives this drawable its own state, so the tint below does not leak into other
        // users of the same resource; the one tinted instance is then shared by all four copy
        // buttons.
        copyToClipboardIcon.mutate();
        ColorUtils.tint(copyToClipboardIcon, iconColor, alpha);

        holder.copyMainPhoneButton.setImageDrawable(copyToClipboardIcon);
        holder.copyContactEmailButton.setImageDrawable(copyToClipboardIcon);
        holder.copyWebsiteButton.setImageDrawable(copyToClipboardIcon);
        holder.copyAddressButton.setImageDrawable(copyToClipboardIcon);

        // The activity background and the header get separate calls so the header can be styled
        // differently from the screen behind it (true versus false).
        BusinessUtils.applyActivityBackground(this, true, null);
        BusinessUtils.applyViewBackground(holder.headerLayout, false, null);

        EntityImage.ClientImageType businessIconType = EntityImage.ClientImageType.BIGGER_ROUNDED_10_PERCENT;
        BusinessUtils.loadBusinessImage(this, businessIconType, holder.businessIcon, R.drawable.ic_launcher_xxxhdpi);
        holder.businessName.setText(BusinessUtils.getCurrentDisplayName());
        // getCurrentBusiness() is dereferenced without a null check in every row below, so a
        // current business must exist when this screen is created; TextUtils.isEmpty treats both
        // null and "" as empty.
        if (TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getDescription())){
            holder.businessDescription.setVisibility(View.GONE);
        } else {
            holder.businessDescription.setVisibility(View.VISIBLE);
            holder.businessDescription.setText(BusinessUtils.getCurrentBusiness().getDescription());
        }

        if (TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getMainPhone())){
            holder.mainPhoneLayout.setVisibility(View.GONE);
        } else {
            holder.mainPhoneLayout.setVisibility(View.VISIBLE);
            holder.mainPhone.setText(BusinessUtils.getCurrentBusiness().getMainPhone());
            // The dial listener is only attached when a phone exists; otherwise the whole row is
            // GONE and the text cannot be tapped.
            holder.mainPhone.setOnClickListener(new DialPhoneClickListener(this));
        }

        if (TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getContactEmail())){
            holder.contactEmailLayout.setVisibility(View.GONE);
        } else {
            holder.contactEmailLayout.setVisibility(View.VISIBLE);
            holder.contactEmail.setText(BusinessUtils.getCurrentBusiness().getContactEmail());
            holder.contactEmail.setOnClickListener(new EmailClickListener(this));
        }
        if (TextUtils.isEmpty(BusinessUtils.getCurrentBusiness().getWebsite())){
            holder.websiteLayout.setVisibility(View.GONE);
        } else {
            holder.websiteLayout.setVisibility(View.VISIBLE);
            holder.website.setText(BusinessUtils.getCurrentBusiness().getWebsite());
            holder.website.setOnClickListener(new WebsiteClickListener(this));
        }
        // The address is assembled by formatAddress from the business rather than read from a
        // single field, and the row is hidden when the assembled result is empty or null.
        String address = BusinessUtils.formatAddress(BusinessUtils.getCurrentBusiness());
        if (TextUtils.isEmpty(address)){
            holder.addressLayout.setVisibility(View.GONE);
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.address.setText(address);
            holder.address.setOnClickListener(new AddressClickListener(this));
        }

        // findViewById returns null when the layout lacks the id, hence these checks; the copy
        // listeners are attached even to rows that were hidden above.
        if (holder.copyMainPhoneButton != null) {
            holder.copyMainPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read from the TextView at click time, so the clipboard gets
                    // exactly what is displayed, not a value captured in onCreate.
                    AppDialogs.copyToClipboard(holder.mainPhone.getText().toString());
                    // resource_copied is a format string that receives the localized field name,
                    // for example the main_phone label, as its argument.
                    String message = String.format(getString(R.string.resource_copied), getString(R.string.main_phone));
                    Toast.makeText(BusinessInfoFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (holder.copyContactEmailButton != null) {
            holder.copyContactEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDialogs.copyToClipboard(holder.contactEmail.getText().toString());
                    String message = String.format(getString(R.string.resource_copied), getString(R.string.contact_email));
                    Toast.makeText(BusinessInfoFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (holder.copyWebsiteButton != null) {
            holder.copyWebsiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDialogs.copyToClipboard(holder.website.getText().toString());
                    String message = String.format(getString(R.string.resource_copied), getString(R.string.website));
                    Toast.makeText(BusinessInfoFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (holder.copyAddressButton != null) {
            holder.copyAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDialogs.copyToClipboard(holder.address.getText().toString());
                    String message = String.format(getString(R.string.resource_copied), getString(R.string.address));
                    Toast.makeText(BusinessInfoFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share icon is tinted here and the item is shown on the toolbar with its text when
        // there is room.
        Drawable shareIcon = ColorUtils.getTintedDrawable(this, R.drawable.ic_action_share_black, false);
        menu.add(Menu.NONE, R.id.action_bar_share, Menu.NONE, R.string.share)
                .setIcon(shareIcon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Both the custom back item and the toolbar home arrow leave through finishUnlessMain; the
        // super call below still runs for every id.
        if (id == R.id.action_bar_back){
            NavigationHelper.finishUnlessMain(BusinessInfoFragmentActivity.this);
        } else if (id == android.R.id.home){
            NavigationHelper.finishUnlessMain(BusinessInfoFragmentActivity.this);
        } else if (id == R.id.action_bar_share){
            // Shares whatever business getCurrentBusiness() returns at tap time.
            BusinessUtils.shareBusiness(this, BusinessUtils.getCurrentBusiness());
        }
        return super.onOptionsItemSelected(item);
    }

}
