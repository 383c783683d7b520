/*
 * Builds the rows of a modifier-selection list for one order item and keeps the user's choices in
 * the objects behind those rows. The constructor picks the rows once: with a valid license, one
 * checkbox row per modifier; without one, a single license row; then optional tag and note text
 * rows. getView inflates and binds four row types, keeping a holder in each view's tag so
 * listeners act on whatever row the recycled view currently shows. Checkbox changes set modifier
 * quantities and ask ModifierDialog to reprice, text edits flow through the shared noteWatcher
 * into TextHolder objects, and getSelectedModifiers reads the result back.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixlara.ecat.core.data.domainentities.ItemModifier;
import com.ixlara.ecat.core.data.domainentities.Modifier;
import com.ixlara.ecat.core.data.domainentities.OrderItem;
import com.ixlara.ecat.core.data.domainentities.UserRoles;
import com.ixlara.ecatmanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ModifierAdapter extends ArrayAdapter<DrawerItem> {
  /**
   * Built from a ContextThemeWrapper, so the constructor's second argument is applied as a theme
   * to every inflated row.
   */
  public final LayoutInflater inflater;
  public OrderItem orderItem;
  /**
   * Decides both whether the modifier list is rebuilt from the product's price list and whether
   * checkboxes can be toggled.
   */
  public boolean modifiersEditable;
  /**
   * True when LicenseManager returned a valid license; without one, only the license row is shown
   * and no modifiers are edited.
   */
  public boolean hasSession;
  /**
   * In editable mode these are fresh copies built in the constructor; otherwise the list returned
   * by orderItem.getModifiers(), or an empty list if that was null.
   */
  public List<ItemModifier> modifiers;
  public Context context;
  /**
   * Must be a PriceUpdateListener; its dialog and view are passed to ModifierDialog.updatePrice
   * after each checkbox change.
   */
  public PriceUpdateListener changeListener;
  /**
   * Stays null unless the constructor added the tag row; it holds the edited tag text for the
   * caller to read.
   */
  public TextHolder tagsHolder;
  public TextHolder notesHolder;
  /**
   * Optional hook run before the license dialog opens; an exception from it is printed and the
   * dialog still shows.
   */
  public Callable<Integer> licenseAction;

  public ModifierAdapter(final Context context, int itemLayoutResource, OrderItem orderItem, boolean includeTagRow, boolean includeNoteRow) {
    // Passes -1 as the row layout because getView inflates every row itself from the row's
    // layoutRes.
    super(context, -1);
    final Context inflaterContext = new ContextThemeWrapper(context, itemLayoutResource);
    this.inflater = ((LayoutInflater) inflaterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(inflaterContext);
    this.context = context;
    this.orderItem = orderItem;
    modifiersEditable = OrderItemUtils.isAmountEditable(orderItem);
    
    final List<Modifier> productModifiers = orderItem.getProduct().getModifierPriceList();
    final List<ItemModifier> itemModifiers = orderItem.getModifiers();
    this.hasSession = LicenseManager.getValidLicense() != null;
    if (!hasSession) {
      modifiers = new ArrayList<>();
    } else if (modifiersEditable) {
      final ArrayList<ItemModifier> editableModifiers = new ArrayList<>();
      if (productModifiers != null && productModifiers.size() > 0) {
        for (Modifier pmodifier : productModifiers) {
          ItemModifier modifier = new ItemModifier();
          modifier.setName(pmodifier.getName());
          modifier.setAmount(pmodifier.getAmount());
          modifier.setValue(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE, pmodifier.getBoolean(Modifier.ParamType.AMOUNT_IS_PERCENTAGE_OF_PRICE));

          // Take over the quantity of the already selected modifier with the same name
          float quantity = 0f;
          // Example: product modifiers Cheese and Bacon, order item already holds Cheese with
          // quantity 2, so the Cheese copy gets 2 and Bacon gets 0; the first name match wins.
          if (itemModifiers != null && itemModifiers.size() > 0) {
            for (ItemModifier itemModifier : itemModifiers) {
              if (pmodifier.getName().equals(itemModifier.getName())) {
                quantity = itemModifier.getQuantity();
                break;
              }
            }
          }
          modifier.setQuantity(quantity);

          // Guests only see modifiers visible for their role, unless already selected
          final boolean visibleForGuestRole = !PermissionsState.hasRole(UserRoles.Role.GUEST) || pmodifier.getBoolean(Modifier.ParamType.VISIBLE_FOR_GUEST_ROLE);
          // A hidden modifier the guest already selected is kept so its quantity is not dropped
          // from the order item.
          if (visibleForGuestRole || modifier.getQuantity() != 0f) {
            editableModifiers.add(modifier);
          }
        }
      }
      // Empty when the product has no modifier price list, leaving only the tag and note rows.
      modifiers = editableModifiers;
    } else {
      modifiers = itemModifiers != null ? itemModifiers : new ArrayList<ItemModifier>();
    }
    clear();
    if (hasSession) {
      for (ItemModifier modifier : modifiers) {
        add(new ModifierRow(modifier));
      }
    } else {
      // The license row replaces all modifier rows rather than sitting beside them.
      add(new LicenseRow());
    }
    
    if (includeTagRow) {
      tagsHolder = new TextHolder(orderItem.getTags());
      add(new TagRow(tagsHolder));
    }
    if (includeNoteRow) {
      notesHolder = new TextHolder(orderItem.getNote());
      add(new NoteRow(notesHolder));
    }
  }

  /**
   * Without a license the order item's own modifiers come back unchanged, since no checkbox rows
   * were shown. Otherwise only quantities above 0 count, e.g. quantities 1, 0, 2 return the first
   * and third.
   */
  public List<ItemModifier> getSelectedModifiers() {
    if (!hasSession)
      return orderItem.getModifiers();
    ArrayList<ItemModifier> selectedModifiers = new ArrayList<>();
    if (modifiers != null) {
      for (ItemModifier modifier : modifiers) {
        if (modifier.getQuantity() > 0)
          selectedModifiers.add(modifier);
      }
    }
    return selectedModifiers;
  }

  @Override
  public int getViewTypeCount() {
    // Must match the four viewType values 0 to 3 set by the row classes, as the list uses them to
    // recycle views of the same kind.
    return 4;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).viewType;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Object itemViewHolder;
    final DrawerItem item = getItem(position);
    final int type = item.viewType;
    
    // Listeners are attached only when a view is first inflated; they look up their row through
    // the view tag, which each bind updates.
    if (convertView == null) {
      switch (type) {
      case 0: {
        final int layoutRes = item.layoutRes;
        final ModifierViewHolder h = new ModifierViewHolder();
        convertView = inflater.inflate(layoutRes, null);
        h.nameView = (TextView) convertView.findViewById(R.id.txt_name);
        h.priceView = (TextView) convertView.findViewById(R.id.txt_price);
        h.checkBox = (CheckBox) convertView.findViewById(R.id.chk_selected);
        h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (modifiersEditable) {
              final ModifierViewHolder viewHolder = (ModifierViewHolder) buttonView.getTag();
              final ItemModifier modifier = (ItemModifier) viewHolder.item;
              // A checkbox only maps to quantity 1 or 0, so toggling replaces any larger quantity
              // taken over from the order item.
              modifier.setQuantity(isChecked ? 1f : 0f);
              if (changeListener != null) {
                final PriceUpdateListener listener = (PriceUpdateListener) changeListener;
                ModifierDialog.updatePrice(listener.dialog, listener.view);
              }
            }
          }
        });
        // Clicking anywhere on the row flips the checkbox, which in turn runs the checked listener
        // above.
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (modifiersEditable) {
              final CheckBox chkSelected = ((ModifierViewHolder) view.getTag()).checkBox;
              chkSelected.setChecked(!chkSelected.isChecked());
            }
          }
        });
        itemViewHolder = h;
        break;
      }
      case 1: {
        final int layoutRes = item.layoutRes;
        convertView = inflater.inflate(layoutRes, null);
        final View btnLicenses = convertView.findViewById(R.id.btn_app_licenses);
        if (btnLicenses != null) {
          btnLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (licenseAction != null)
                try {
                  licenseAction.call();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              // The license dialog opens after the hook whether or not the hook succeeded.
              LicenseDialogs.show(context);
            }
          });
        }
        itemViewHolder = null;
        break;
      }
      case 2:
      case 3:
        final int layoutRes = item.layoutRes;
        final TextViewHolder h = new TextViewHolder();
        convertView = inflater.inflate(layoutRes, null);
        h.label = (TextView) convertView.findViewById(R.id.label);
        h.editText = (FormEditText) convertView.findViewById(R.id.text);
        // The single noteWatcher is moved to whichever text field gains focus; its target is
        // cleared first so text set during the switch is not written into the previous row's
        // holder.
        h.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean isChecked) {
            final FormEditText editText = ((FormEditText) view);
            noteWatcher.target = null;
            editText.removeTextChangedListener(noteWatcher);
            if (isChecked) {
              editText.addTextChangedListener(noteWatcher);
              final TextViewHolder viewHolder = (TextViewHolder) view.getTag();
              final TextHolder holder = (TextHolder) viewHolder.item;
              noteWatcher.target = holder;
            } else {
              // On losing focus the field is validated so its error shows as soon as the user
              // leaves it.
              editText.testValidity();
            }
          }
        });
        itemViewHolder = h;
        break;
      default:
        itemViewHolder = null;
      }
      // Rows without a holder, such as the license row, get a null tag.
      convertView.setTag(itemViewHolder);
    } else {
      itemViewHolder = convertView.getTag();
    }

    switch (type) {
    // The checkbox tag is set before setChecked so a listener call fired by binding a recycled
    // view targets this row's modifier.
    case 0: {
      final ItemModifier modifier = ((ModifierRow) item).modifier;
      ((ViewHolder) itemViewHolder).item = modifier;
      ModifierViewHolder h = (ModifierViewHolder) itemViewHolder;
      h.checkBox.setTag(itemViewHolder);
      h.nameView.setText(modifier.getName());
      // The shown price is the modifier amount for quantity 1 against the item's selected price,
      // whether or not the box is checked.
      AmountFormatter.setAmount(OrderItemUtils.calculateModifierAmount(orderItem.getSelectedPriceAmount(), modifier, 1.0f, null), h.priceView);
      h.checkBox.setChecked(modifier.getQuantity() > 0);
      h.checkBox.setEnabled(modifiersEditable);
      break;
    }
    case 1:
      break;
    case 2:
    case 3:
      final TextHolder textHolder;
      if (type == 2) {
        textHolder = ((TagRow) item).holder;
      } else if (type == 3) {
        textHolder = ((NoteRow) item).holder;
      } else {
        textHolder = null;
      }
      ((ViewHolder) itemViewHolder).item = textHolder;
      // Type 2 gets the tags label and validators, type 3 the note ones; both share one layout.
      final String labelText = context.getString(type == 2 ? R.string.tags : R.string.note);
      final TextViewHolder h = (TextViewHolder) itemViewHolder;
      h.label.setText(labelText);
      h.editText.setTag(itemViewHolder);
      if (type == 2) {
        h.editText.addValidators(OrderItem.Validators.tagsValidators);
      } else if (type == 3) {
        h.editText.addValidators(OrderItem.Validators.noteValidators);
      }
      // The text comes from the TextHolder, so edits made before the view was recycled reappear.
      h.editText.setText(textHolder.text);
      // Validating right after binding shows errors on existing text without waiting for focus
      // changes.
      h.editText.testValidity();
      // Text rows follow OrderItemUtils.isDetailsEditable, separately from modifiersEditable, which
      // governs the checkboxes.
      h.editText.setEnabled(OrderItemUtils.isDetailsEditable(orderItem));
      break;
    }
    
    return convertView;
  }
  
  /**
   * Checkbox row, view type 0, carrying the modifier whose quantity the checkbox edits.
   */
  public class ModifierRow extends DrawerItem {
    public final ItemModifier modifier;
    
    public ModifierRow(ItemModifier modifier) {
      super(0, Integer.valueOf(R.layout.modifier_selector_row));
      this.modifier = modifier;
    }
  }
  
  /**
   * View type 1, shown alone in place of modifier rows when no valid license exists.
   */
  public class LicenseRow extends DrawerItem {

    public LicenseRow() {
      super(1, Integer.valueOf(R.layout.license_required));
    }
  }
  
  /**
   * View type 2; holds the same TextHolder as tagsHolder, so edits reach the adapter field.
   */
  public class TagRow extends DrawerItem {
    public final TextHolder holder;
    
    public TagRow(TextHolder holder) {
      super(2, Integer.valueOf(R.layout.label_text_row));
      this.holder = holder;
    }
  }
  
  public class NoteRow extends DrawerItem {
    public final TextHolder holder;
    
    public NoteRow(TextHolder holder) {
      super(3, Integer.valueOf(R.layout.label_text_row));
      this.holder = holder;
    }
  }
  
  /**
   * item is the row payload from the latest bind; listeners read it through the view tag.
   */
  public static class ViewHolder {
    public Object item;
  }
  
  public static class ModifierViewHolder extends ViewHolder {
    public TextView nameView;
    public TextView priceView;
    public CheckBox checkBox;
  }
  
  public static class TextViewHolder extends ViewHolder {
    public FormEditText editText;
    public TextView label;
  }
  
  /**
   * Mutable text box shared by a row and the adapter field, so typed text outlives view recycling.
   */
  public class TextHolder {
    public String text;
    
    public TextHolder(final String text) {
      this.text = text;
    }
  }
  
  /**
   * Copies the whole text into target on every change; does nothing while target is null.
   */
  public static class NoteTextWatcher implements TextWatcher {
    public TextHolder target;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (target != null)
        target.text = s.toString();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      
    }
    
    @Override
    public void afterTextChanged(Editable s) {
      
    }
  };
  
  /**
   * One instance serves both text rows, attached only to the field that currently has focus.
   */
  public NoteTextWatcher noteWatcher = new NoteTextWatcher();
  
}
