/*
 * Exercises the catalog editing screens of the manager app as reached from the home screen, using
 * helpers and state inherited from SignedInBusinessFixture such as openHomeEntry, tapAction,
 * openList, save, idle and the stored menu. Entities are stored first through EntitySaver or
 * EntityRepository, edited or deleted through the screens, then read back by id to see what was
 * persisted. Licence-gated actions are recognised by the latest alert dialog's message; where a
 * gate blocks the screen route, the test reaches the same code by building the intent or calling
 * DeleteEntitiesCallback itself. Validation is checked by a field's error text and the activity
 * not finishing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.ecat.activity.ActionListActivity;
import com.ixlara.ecat.activity.EntityEditActivity;
import com.ixlara.ecat.activity.GenericListForEditing;
import com.ixlara.ecat.activity.MainActivity;
import com.ixlara.ecat.activity.ModifierListActivity;
import com.ixlara.ecat.activity.PriceListActivity;
import com.ixlara.ecat.commonui.activity.SortItemsFromCategoryActivity;
import com.ixlara.ecat.commonui.fragment.CatalogBrowserFragmentActivity;
import com.ixlara.ecat.core.data.domainentities.BaseEntity;
import com.ixlara.ecat.core.data.domainentities.Folder;
import com.ixlara.ecat.core.data.domainentities.Menu;
import com.ixlara.ecat.core.data.domainentities.Product;
import com.ixlara.ecat.core.data.domainentities.Table;
import com.ixlara.ecatmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's editing screens as the user reaches them from the home
 * screen, against the local server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogEditTest extends SignedInBusinessFixture {

    /**
     * Each folder is stored directly under the root folder before any screen is opened.
     */
    private static Folder storeFolder(String name) throws Exception {
        Folder folder = new Folder();
        folder.setName(name);
        folder.setParent(FolderUtils.getRootFolder());
        EntitySaver.save(folder);
        return folder;
    }

    private static Product storeProduct(String name, Folder folder) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setFolder(folder);
        EntitySaver.save(product);
        return product;
    }

    /** Opens the edit screen, types the name and saves; returns the screen. */
    private static EntityEditActivity rename(Intent editIntent, String name) throws Exception {
        // The editor is set up from the list's intent, so it starts on the stored entity; save
        // submits whatever name was typed, and callers judge the outcome from isFinishing and the
        // field error.
        EntityEditActivity editor = Robolectric.buildActivity(EntityEditActivity.class, editIntent).setup().get();
        ((EditText) editor.findViewById(R.id.txt_name)).setText(name);
        save(editor);
        return editor;
    }

    /** The latest dialog is the refusal of an action the licence does not allow. */
    private static void assertLicenceRefused() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // The message is compared by prefix, so text after the standard refusal sentence does not
        // matter; the full message is the failure text if it differs.
        assertTrue(message, message.startsWith(dialog.getContext().getString(R.string.no_license_to_realize_this_action)));
    }

    @Test
    public void storedCatalogFolderProductAndTableSaveAgainFromTheirLists() throws Exception {
        Folder drinks = storeFolder("Drinks");
        Product tea = storeProduct("Tea", drinks);
        Table table = new Table();
        table.setName("Table 1");
        EntityRepository.saveEntityDefault(table);

        // tapAction returns the intent a row of the action list starts, and openList builds the
        // entity list from it.
        ActionListActivity catalog = openHomeEntry(MainActivity.HomeEntry.CATALOG_MANAGEMENT);
        GenericListForEditing folders = openList(tapAction(catalog, R.string.categories));
        rename(tapEntity(folders, drinks), "Cold drinks");
        GenericListForEditing products = openList(tapAction(catalog, R.string.items));
        EntityEditActivity productEditor = rename(tapEntity(products, tea), "Green tea");
        assertTrue(productEditor.isFinishing());

        ActionListActivity advanced = openHomeEntry(MainActivity.HomeEntry.ADVANCED);
        GenericListForEditing catalogs = openList(tapAction(advanced, R.string.catalogs));
        // menu is the fixture's stored catalog, renamed here through the Advanced entry's Catalogs
        // list.
        rename(tapEntity(catalogs, menu), "Lunch menu");
        // The tables list is behind licence 14, which the licence server refuses.
        assertNull(tapAction(advanced, R.string.order_locations));
        assertLicenceRefused();
        GenericListForEditing tables = openList(GenericListForEditing.createIntent(advanced, Table.class));
        rename(tapEntity(tables, table), "Terrace 1");

        // Each entity is reread by id, so these names come from storage and not from the screens.
        assertEquals("Cold drinks", EntityRepository.getById(Folder.class, drinks.getId()).getName());
        assertEquals("Green tea", EntityRepository.getById(Product.class, tea.getId()).getName());
        assertEquals("Lunch menu", EntityRepository.getById(Menu.class, menu.getId()).getName());
        assertEquals("Terrace 1", EntityRepository.getById(Table.class, table.getId()).getName());

        // The form's own check: an empty name is refused on the field and nothing is stored.
        EntityEditActivity emptied = rename(tapEntity(products, tea), "");
        assertFalse(emptied.isFinishing());
        assertEquals(emptied.getString(R.string.empty_field_error_message),
                String.valueOf(((EditText) emptied.findViewById(R.id.txt_name)).getError()));
        assertEquals("Green tea", EntityRepository.getById(Product.class, tea.getId()).getName());
    }

    /** The row at a position, scrolled into view. */
    private static View shownRow(ListView rows, int position) {
        // setSelection scrolls the position into view and populateItems makes the ListView create
        // its children; getChildAt then needs the index relative to the first visible row, e.g.
        // position 5 with first visible position 3 is child 2.
        rows.setSelection(position);
        shadowOf(rows).populateItems();
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    @Test
    public void listDeletesOneEntityAndTheSelectedOnesBehindTheLicenceCheck() throws Exception {
        Folder drinks = storeFolder("Drinks");
        Product tea = storeProduct("Tea", drinks);
        Product cake = storeProduct("Cake", drinks);
        Product soup = storeProduct("Soup", drinks);

        ActionListActivity catalog = openHomeEntry(MainActivity.HomeEntry.CATALOG_MANAGEMENT);
        GenericListForEditing products = openList(tapAction(catalog, R.string.items));
        ListView rows = products.views.listView;
        List<BaseEntity> shown = new ArrayList<>();
        // The displayed order is taken from the list itself, so later indexOf calls give each
        // product's real row position whatever the sorting.
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add((BaseEntity) rows.getItemAtPosition(i));
        }
        assertTrue(shown.contains(tea) && shown.contains(cake) && shown.contains(soup));

        // Delete from a row's menu: deleting products needs licence 8, which the server refuses.
        // Delete from a row's menu (long press): products need licence 8, which the server refuses.
        rows.showContextMenuForChild(shownRow(rows, shown.indexOf(tea)));
        // The row's context menu is shown as an alert dialog list; item 1 is clicked as the delete
        // entry.
        ListView rowMenu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(rowMenu).performItemClick(1);
        // Idling lets the delete request reach the licence check before the dialog is read.
        idle();
        assertLicenceRefused();
        // Several selected: the rows' check boxes, then "delete selected", refused the same way.
        shownRow(rows, shown.indexOf(cake)).findViewById(R.id.selected_checkbox).performClick();
        shownRow(rows, shown.indexOf(soup)).findViewById(R.id.selected_checkbox).performClick();
        shadowOf(products).clickMenuItem(R.id.entity_delete_selected);
        assertLicenceRefused();
        // Selection is read from the entity objects the list returned, which the checkbox clicks
        // marked; exactly two are expected.
        List<BaseEntity> selected = new ArrayList<>();
        for (BaseEntity entity : shown) {
            if (entity.isSelected()) {
                selected.add(entity);
            }
        }
        assertEquals(2, selected.size());

        // Behind the check: what the list hands to confirm the deletion of one, then of the selected.
        List<BaseEntity> one = new ArrayList<>();
        one.add(shown.get(shown.indexOf(tea)));
        // Calling the callback directly runs the deletion that follows the licence check, with the
        // one-entity list passed as both target and loaded result.
        new DeleteEntitiesCallback(products, one).onEntitiesLoaded(one);
        // The deletion completes later, so waitUntil polls until the list's entities no longer
        // hold tea.
        waitUntil(() -> !products.entities.contains(tea));
        new DeleteEntitiesCallback(products, selected).onEntitiesLoaded(selected);
        waitUntil(() -> !products.entities.contains(cake) && !products.entities.contains(soup));
        for (Product deleted : new Product[]{tea, cake, soup}) {
            // Deleted products are still found by id and carry isDeleted true.
            assertTrue(EntityRepository.getById(Product.class, deleted.getId()).isDeleted());
        }
    }

    /** A new product from the items list's Add, in the root folder. */
    private static EntityEditActivity newProductEditor() {
        ActionListActivity catalog = openHomeEntry(MainActivity.HomeEntry.CATALOG_MANAGEMENT);
        GenericListForEditing products = openList(tapAction(catalog, R.string.items));
        // Add on the items list starts the editor for a new product; idling lets that start happen
        // before it is read.
        shadowOf(products).clickMenuItem(R.id.action_bar_add);
        idle();
        return Robolectric.buildActivity(EntityEditActivity.class, shadowOf(products).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a list of the product form (prices or modifiers) with its Edit button, adds one entry
     * through the list's dialog, first with an empty name, and accepts the list.
     */
    private static void addToProductList(EntityEditActivity editor, int panelId, int editButtonId,
                                         Class<? extends android.app.Activity> listClass, String name, String amount) {
        // The panel must start empty, showing the no_items text, because the product is new.
        View panel = editor.findViewById(panelId);
        assertEquals(editor.getString(R.string.no_items), ((TextView) panel.findViewById(R.id.empty_text_view)).getText().toString());
        panel.findViewById(editButtonId).performClick();
        // The Edit button starts the list for a result; the request intent is kept to feed the
        // list's result back to the editor.
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        android.app.Activity list = Robolectric.buildActivity(listClass, opened.intent).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_bar_add);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText nameField = dialog.findViewById(R.id.txt_name);
        // The name is cleared so the first positive click meets the empty-field check.
        nameField.setText("");
        ((EditText) dialog.findViewById(R.id.txt_base_price)).setText(amount);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The form's own check: the dialog stays open with the name refused.
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.empty_field_error_message), String.valueOf(nameField.getError()));
        nameField.setText(name);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // A second entry of the same name is refused, and its dialog stays open with the values.
        shadowOf(list).clickMenuItem(R.id.action_bar_add);
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.txt_name)).setText(name);
        ((EditText) again.findViewById(R.id.txt_base_price)).setText(amount);
        again.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(editor.getString(R.string.name_already_exists), Screens.dialogMessage());
        assertTrue(again.isShowing());
        assertEquals(name, ((EditText) again.findViewById(R.id.txt_name)).getText().toString());
        // The refused dialog is dismissed so only the first entry remains when the list is
        // accepted.
        again.dismiss();
        shadowOf(list).clickMenuItem(R.id.action_bar_done);
        // Done sets the list's result; passing its code and intent to the editor stands in for the
        // return, after which the panel hides its empty text.
        shadowOf(editor).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(View.GONE, panel.findViewById(R.id.empty_text_view).getVisibility());
    }

    @Test
    public void newProductStoresThePriceAddedOnItsPriceList() throws Exception {
        EntityEditActivity editor = newProductEditor();
        // The amount typed as "4.50" is later compared as 4.5 with a small tolerance.
        addToProductList(editor, R.id.lyt_price_list_panel, R.id.btn_edit_price_list, PriceListActivity.class, "Large", "4.50");
        ((EditText) editor.findViewById(R.id.txt_name)).setText("Coffee");
        save(editor);

        // entityId is the id under which the editor stored the new product.
        Product coffee = EntityRepository.getById(Product.class, editor.entityId);
        assertEquals("Coffee", coffee.getName());
        assertEquals(1, coffee.getPriceList().size());
        assertEquals("Large", coffee.getPriceList().get(0).getName());
        assertEquals(4.5, coffee.getPriceList().get(0).getAmount(), 0.001);
    }

    @Test
    public void newProductStoresTheModifierAddedOnItsModifierList() throws Exception {
        EntityEditActivity editor = newProductEditor();
        addToProductList(editor, R.id.lyt_modifier_list_panel, R.id.btn_edit_modifier_list, ModifierListActivity.class, "Extra milk", "0.50");
        ((EditText) editor.findViewById(R.id.txt_name)).setText("Latte");
        save(editor);

        Product latte = EntityRepository.getById(Product.class, editor.entityId);
        assertEquals(1, latte.getModifierPriceList().size());
        assertEquals("Extra milk", latte.getModifierPriceList().get(0).getName());
    }

    @Test
    public void customOrderOfAFolderIsStoredAndKeepsTheItemsIcons() throws Exception {
        Folder drinks = storeFolder("Drinks");
        List<Product> items = new ArrayList<>();
        for (String name : new String[]{"Tea", "Cake", "Soup"}) {
            Product product = storeProduct(name, drinks);
            // Every product's sort order is set to DefaultIcon.BACKED.value and saved; the last
            // loop checks that each still has that value after the reorder.
            product.setSortOrder(DefaultIcon.BACKED.value);
            EntitySaver.save(product);
            items.add(product);
        }

        // The browser's Sort, "custom": the drag and drop screen of the folder.
        CatalogBrowserFragmentActivity browser = Robolectric.buildActivity(CatalogBrowserFragmentActivity.class,
                CatalogBrowserFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), drinks, null,
                        CatalogBrowserFragmentActivity.BrowserStyle.BROWSER, null)).setup().get();
        shadowOf(browser).clickMenuItem(R.id.action_bar_sort);
        ListView orderings = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 1 of the orderings dialog is clicked, and the activity it starts is built as the
        // sorter.
        shadowOf(orderings).performItemClick(1);
        idle();
        SortItemsFromCategoryActivity sorter = Robolectric.buildActivity(SortItemsFromCategoryActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().get();
        // The sorter's order is read before the drop so the expected order can be derived from it.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < sorter.adapter.getCount(); i++) {
            shown.add(((Product) sorter.adapter.getItem(i)).getName());
        }
        // Drag the first row under the last one, and save.
        sorter.adapter.onItemDrop(null, null, 0, 2, 0);
        shadowOf(sorter).clickMenuItem(R.id.action_bar_done);
        // The save runs as locked work; waiting for it makes isFinishing and the stored order
        // reliable to check.
        waitForLockedWork();
        assertTrue(sorter.isFinishing());

        // Expected order is the former rows 1 and 2 followed by the former row 0, e.g. Tea, Cake,
        // Soup becomes Cake, Soup, Tea.
        List<String> expected = new ArrayList<>(shown.subList(1, 3));
        expected.add(shown.get(0));
        List<String> listed = new ArrayList<>();
        // The folder is refreshed from storage and listed with MenuItemFilter.ALL, so the order
        // compared is the stored one.
        for (BaseEntity entity : MenuItemListHelper.listMenuItems(EntityRepository.refresh(drinks), MenuItemListHelper.MenuItemFilter.ALL, false)) {
            listed.add(((Product) entity).getName());
            assertEquals(DefaultIcon.BACKED.value, ((Product) entity).getSortOrder());
        }
        assertEquals(expected, listed);
    }
}
