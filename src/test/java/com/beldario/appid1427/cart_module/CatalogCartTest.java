/*
 * Drives the catalog and cart screens against the harness server and reads state back from three
 * places: the views, the Orders table of the current main database, and the basket count in the
 * options menu. Screens are reached from a menu intent or through IntentChooser, and the started
 * intent is taken from the application's queue and built into the expected activity. Products
 * reach the cart only through a product page's "Add to cart" button, so later tests build on one
 * another. Two additions lead to the cart, checkout to the delivery screen, and then to the user
 * data screen, whose submit posts an order that is read back from the server. Dialog messages are
 * checked on ShadowAlertDialog's latest dialog.
 */
package com.beldario.appid1427.cart_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.catalog_module.ProductPageActivity;
import com.beldario.appid1427.catalog_module.ProductPageBottomButton;
import com.beldario.appid1427.catalog_module.ProductsActivity;
import com.beldario.appid1427.database.Orders;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.menu.BasketView;
import com.beldario.appid1427.menu.EasyButton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Catalog and cart: products list, product page, cart, delivery conditions, order. */
@RunWith(AppTestRunner.class)
public class CatalogCartTest {
    Application app;
    /**
     * A plain Activity is enough as the source of IntentChooser starts; the tests read those
     * starts from the application's queue.
     */
    Activity host;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        // Resetting the cache before storing the preferences keeps a value left by an earlier test
        // in the same process from deciding the cart button.
        Settings.showCart = -1; // the process-wide cache of the preference below
        AppHarness.installMainDatabase();
        AppHarness.storeStartPreferences(); // showCart among them: the cart button
        host = Robolectric.buildActivity(Activity.class).setup().get(); // the screen a menu row is tapped on
    }

    /** The activity that the menu row of the given type starts through IntentChooser. */
    <T extends Activity> T openMenuRow(String type, Class<T> screen) {
        // The assert fails early, with a clear message, if the menu row maps to a different
        // screen.
        Intent intent = AppHarness.menuIntent(type);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> screen) {
        // Each call consumes one queued start, so calls must follow the starts in the order they
        // happened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view of the type under root whose texts hold text. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first, root before children; because texts(root) includes every descendant's text,
        // a compound view of the wanted type matches when any inner TextView holds the text.
        // Example: a bottom button whose inner label reads "Add to cart" is returned itself.
        if (type.isInstance(root) && texts(root).contains(text)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list's row that shows text. */
    static View row(ListView list, String text) {
        // populateItems lays out the list's rows so getChildAt can reach them; only laid-out rows
        // are searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /**
     * Collects the view's own text first and then its children's, depth-first; buttons and edit
     * fields count because they are TextViews.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    SparseArray<HashMap<String, String>> cart() {
        // The cart is read from the database Settings currently names, so it follows whichever
        // main database is installed.
        return new Orders(app, new Settings().getDbFileName(app)).select(new String[]{"product_id", "amount"});
    }

    String basketCount(Activity activity) {
        // The basket is the action view of the action_menu item, and its count label is read as
        // child index 2.
        BasketView basket = (BasketView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_menu).getActionView();
        return ((TextView) basket.getChildAt(2)).getText().toString();
    }

    /** Opens the product page of the product id and taps its cart button. */
    ProductPageActivity addToCart(String id) throws Exception {
        // The title argument is empty; only the product's URL tells the page which product to
        // load.
        new IntentChooser(host, "product_page", "http://app.vendor.example/catalog/api/getProduct/id/" + id, "");
        final ProductPageActivity page = start(ProductPageActivity.class);
        // The bottom buttons exist only after the product is bound, which happens when its
        // download ends, so the test waits up to 10 seconds for the button.
        AppHarness.waitFor(() -> find(page.getWindow().getDecorView(), ProductPageBottomButton.class, "Add to cart") != null, 10000);
        find(page.getWindow().getDecorView(), ProductPageBottomButton.class, "Add to cart").performClick();
        // The page is returned so callers can reach its options menu and basket.
        return page;
    }

    @Test
    public void productsListFromMenuShowsShippedProducts() throws Exception {
        final ProductsActivity products = openMenuRow("product", ProductsActivity.class);
        final ListView list = (ListView) products.findViewById(R.id.products_listview);
        AppHarness.waitFor(() -> list.getAdapter() != null, 10000);
        // Six products; index 3 holds product id 4, the amber pendant, showing 24 and 19.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertTrue(texts(row).containsAll(Arrays.asList("Amber pendant", "24", "19")));
        // Tapping the row's main area starts the product page with that product's getProduct URL.
        row.findViewById(R.id.products_listview_main).performClick();
        assertEquals("http://app.vendor.example/catalog/api/getProduct/id/4",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void recycledProductRowShowsItsOwnPrices() throws Exception {
        final ProductsActivity products = openMenuRow("product", ProductsActivity.class);
        // The same reply the list loaded is fetched again and edited before binding, so row 1
        // loses its price.
        JSONObject reply = (JSONObject) JSONValue.parse(AppHarness.fetch(products.getIntent().getStringExtra("url")));
        ((JSONObject) ((JSONArray) reply.get("items")).get(1)).put("price", ""); // 72 hours: no price, no special price
        products.bindProducts(reply);
        ListView list = (ListView) products.findViewById(R.id.products_listview);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.products_listview_price).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.products_listview_special_price).getVisibility());
        // Passing the row back as convertView returns the same view; the visibility checks below
        // show that binding the pendant makes the price views visible again instead of leaving
        // them GONE from row 1.
        assertTrue(row == list.getAdapter().getView(3, row, list)); // the row reused for the amber pendant
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_special_price).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.products_listview_line).getVisibility());
        assertTrue(texts(row).containsAll(Arrays.asList("Amber pendant", "24", "19")));
    }

    @Test
    public void productWithoutPictureGoesToCart() throws Exception {
        // Product 3 without its picture field exercises binding when no image is available.
        JSONObject product = (JSONObject) JSONValue.parse(AppHarness.fetch("http://app.vendor.example/catalog/api/getProduct/id/3"));
        product.remove("product_pic");
        ProductPageActivity page = Robolectric.buildActivity(ProductPageActivity.class).setup().get();
        page.bindProduct(product); // as the page's download hands it the product
        find(page.getWindow().getDecorView(), ProductPageBottomButton.class, "Add to cart").performClick();
        // One added product gives one row in Orders, and the page's basket count follows it.
        assertEquals(1, cart().size());
        assertEquals("1", basketCount(page));
        // The cart screen opened from the menu lists the product added from the bound page.
        BusketActivity cart = openMenuRow("busket", BusketActivity.class);
        assertTrue(row((ListView) cart.findViewById(R.id.busket_listview), "Old town walking tour") != null);
    }

    @Test
    public void productPageAddsToCartOnceAndCountFollows() throws Exception {
        final ProductPageActivity page = openMenuRow("product_page", ProductPageActivity.class);
        // The title appears once the page's product download is bound, and the two prices 32 and
        // 29 appear with it.
        AppHarness.waitFor(() -> AppHarness.texts(page).contains("City card, 24 hours"), 10000);
        assertTrue(AppHarness.texts(page).containsAll(Arrays.asList("32", "29")));
        View params = page.findViewById(R.id.product_page_params);
        // The Details button reveals the parameters block with the product's two lines.
        find(page.getWindow().getDecorView(), ProductPageBottomButton.class, "Details").performClick();
        assertEquals(Arrays.asList("Valid 24 hours from the first use", "40 museums and sights"), texts(params));
        assertEquals(View.VISIBLE, params.getVisibility());
        // The count starts at 0 because setUp installs a fresh main database.
        assertEquals("0", basketCount(page));
        View add = find(page.getWindow().getDecorView(), ProductPageBottomButton.class, "Add to cart");
        add.performClick();
        assertEquals(1, cart().size());
        assertEquals("1", basketCount(page));
        // A second tap on the same product shows the already-added dialog and leaves both the
        // table and the count unchanged.
        add.performClick();
        assertEquals("Товар уже добавлен в корзину!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, cart().size());
        assertEquals("1", basketCount(page));
    }

    @Test
    public void cartAmountChangeRecomputesTotalsAndRemoveDropsRow() throws Exception {
        // Products 1 and 4 are added from two pages; the second page's basket action view then
        // opens the cart.
        addToCart("1");
        ProductPageActivity page = addToCart("4");
        ((View) shadowOf(page).getOptionsMenu().findItem(R.id.action_menu).getActionView()).performClick();
        BusketActivity cart = start(BusketActivity.class);
        TextView total = (TextView) cart.findViewById(R.id.busket_total);
        // Two rows at one each; 56 matches the regular prices 32 + 24.
        assertEquals("Всего заказов - 2 , на сумму - 56 руб.", total.getText().toString());
        ListView list = (ListView) cart.findViewById(R.id.busket_listview);
        row(list, "City card, 24 hours").findViewById(R.id.busket_item_amount).performClick();
        // The amount dialog's view is its EditText; the positive button applies it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the dialog posted before the totals are read.
        shadowOf(Looper.getMainLooper()).idle();
        // After amount 3 the count is 4, and the total is 3 × 32 + 24 = 120; the stored amount is
        // 3.
        assertEquals("Всего заказов - 4 , на сумму - 120 руб.", total.getText().toString());
        assertEquals("3", cart().get(0).get("amount"));
        // A decimal and an empty entry are both refused, so count, total and stored amount stay at
        // 4, 120 and 3.
        for (String entered : new String[] {"1.5", ""}) { // not a whole number: the amount stays
            row(list, "City card, 24 hours").findViewById(R.id.busket_item_amount).performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(entered);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Всего заказов - 4 , на сумму - 120 руб.", total.getText().toString());
            assertEquals("3", cart().get(0).get("amount"));
        }

        // Removing the pendant leaves 3 × 32 = 96 with count 3, and drops one row from both the
        // list and Orders.
        row(list, "Amber pendant").findViewById(R.id.busket_item_remove).performClick();
        assertEquals("Всего заказов - 3 , на сумму - 96 руб.", total.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, cart().size());
        // The product page opened earlier updates its basket count to match the cart.
        assertEquals("1", basketCount(page));
    }

    @Test
    public void checkoutWithEmptyCartShowsDialog() throws Exception {
        BusketActivity cart = openMenuRow("busket", BusketActivity.class);
        // The checkout button is found by its label inside busket_zakaz.
        find(cart.findViewById(R.id.busket_zakaz), EasyButton.class, "Оформить").performClick();
        assertEquals("Добавьте хотя бы один товар в Корзину!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused checkout starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Adds two products, opens the cart and checks out to the delivery screen. */
    CartDeliveryTypeActivity deliveryScreen() throws Exception {
        // Products 2 and 4 are added, the cart is opened through IntentChooser, and checkout leads
        // to the delivery screen.
        addToCart("2");
        addToCart("4");
        new IntentChooser(host, "busket", null, "");
        BusketActivity cart = start(BusketActivity.class);
        find(cart.findViewById(R.id.busket_zakaz), EasyButton.class, "Оформить").performClick();
        final CartDeliveryTypeActivity delivery = start(CartDeliveryTypeActivity.class);
        final Spinner spinner = (Spinner) delivery.findViewById(R.id.cart_delivery_type_spinner);
        // The spinner is filled from the server's delivery conditions, so the test waits up to 10
        // seconds for at least one entry.
        AppHarness.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 10000);
        return delivery;
    }

    @Test
    public void deliveryScreenListsServerConditionsAndNeedsTheAddress() throws Exception {
        CartDeliveryTypeActivity delivery = deliveryScreen();
        Spinner spinner = (Spinner) delivery.findViewById(R.id.cart_delivery_type_spinner);
        // Three conditions, with pick-up first and the parcel machine last.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Pick-up at the shop", spinner.getAdapter().getItem(0));
        assertEquals("Parcel machine", spinner.getAdapter().getItem(2));
        // Idling lets the selection listener fill the info line, whose last part is the courier's
        // price in parentheses.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delivered the next day between 10:00 and 18:00 (5)",
                ((TextView) delivery.findViewById(R.id.cart_delivery_type_delivery_info)).getText().toString());
        // Products 2 and 4 total 82 before delivery, as the text says.
        assertEquals("Всего заказов - 2 , на сумму - 82 руб., без учета стоимости доставки",
                ((TextView) delivery.findViewById(R.id.cart_delivery_type_total)).getText().toString());

        ((EditText) delivery.findViewById(R.id.cart_delivery_type_index)).setText("10111");
        // Only the postal index is filled, so submit shows the required-fields note and starts
        // nothing.
        delivery.findViewById(R.id.cart_delivery_type_button).performClick();
        assertEquals(app.getString(R.string.cart_delivery_type_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void orderReachesServerAndEmptyFieldIsRefused() throws Exception {
        CartDeliveryTypeActivity delivery = deliveryScreen();
        ((Spinner) delivery.findViewById(R.id.cart_delivery_type_spinner)).setSelection(1);
        // All five address fields are filled in matching order from values.
        int[] fields = {R.id.cart_delivery_type_index, R.id.cart_delivery_type_city, R.id.cart_delivery_type_street,
                R.id.cart_delivery_type_house, R.id.cart_delivery_type_flat};
        String[] values = {"10111", "Tallinn", "Viru", "10", "5"};
        for (int i = 0; i < fields.length; i++) ((EditText) delivery.findViewById(fields[i])).setText(values[i]);
        delivery.findViewById(R.id.cart_delivery_type_button).performClick();
        // The user data screen repeats the delivery screen's total.
        CartUserDataActivity user = start(CartUserDataActivity.class);
        assertEquals("Всего заказов - 2 , на сумму - 82 руб., без учета стоимости доставки",
                ((TextView) user.findViewById(R.id.busket_userdata_total)).getText().toString());

        ((EditText) user.findViewById(R.id.busket_userdata_name)).setText("Mari Maasikas");
        ((EditText) user.findViewById(R.id.busket_userdata_email)).setText("mari@example.ee");
        // Name and email without a telephone are refused with the same note as an incomplete
        // address.
        user.findViewById(R.id.busket_userdata_button).performClick();
        assertEquals(app.getString(R.string.cart_delivery_type_note), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) user.findViewById(R.id.busket_userdata_telephone)).setText("+3725551234");
        // Counting the orders first keeps the check independent of orders posted by earlier tests.
        final int before = orders().size();
        user.findViewById(R.id.busket_userdata_button).performClick();
        // The order is posted in the background, so the test waits up to 10 seconds for the
        // server's list to grow by one.
        AppHarness.waitFor(() -> orders().size() == before + 1, 10000);
        JSONObject order = (JSONObject) orders().get(before);
        assertEquals("Mari Maasikas", order.get("name"));
        assertEquals("+3725551234", order.get("telephone"));
        assertEquals("mari@example.ee", order.get("email"));
        assertEquals("courier", order.get("delivery_type"));
        assertEquals("Viru", order.get("street"));
        // Cart lines are sent with the product id as the key and the amount as the value.
        assertEquals("1", order.get("2"));
        assertEquals("1", order.get("4"));
        assertEquals("82", order.get("total")); // 58 + 19 and the courier's 5
    }

    /** The orders the shop's server keeps, read back as the app's own backend reads posted data. */
    static JSONArray orders() throws Exception {
        // The server's stored orders are read back as a JSON array, in the order they were posted.
        return (JSONArray) JSONValue.parse(AppHarness.fetch("https://mt.shopbackend.example/map/api/getDataFromApp?type=order"));
    }
}
