/*
 * Tests the premium purchase flow against BillingService and what the stored access flag unlocks.
 * setUp installs the main database and routes BillingHelper's bind to BillingService; tearDown
 * clears recorded purchases so a purchase does not reach the next test. openPremiumAndBuy opens
 * BillingActivity from the premium_access menu intent, lets the purchase check store
 * offline_map_access in the default preferences, presses Buy and waits for the answer dialog.
 * assertMapsOffered then checks that the contact page and the route's add-from-sights both pass
 * the map trigger matching that flag: online_map when unpaid, offline_map when paid.
 */
package com.beldario.appid1427.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1427.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1427.map_module.route.RouteMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class BillingTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppHarness.installMainDatabase();
        AppHarness.connectBilling();
    }

    @After
    public void tearDown() {
        BillingService.clearPurchases();
    }

    /** Opens premium access as the drawer does, checks the purchase dialog, waits for the check, presses Buy. */
    private BillingActivity openPremiumAndBuy(String expectedAnswer) throws Exception {
        // The premium row needs no url or title, and the intent it starts must name
        // BillingActivity.
        Intent intent = AppHarness.menuIntent("premium_access", null, null);
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        final AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(purchase).getMessage().toString().startsWith(app.getString(R.string.but_premium_you_will_get)));
        // The flag is absent right after setup and present after a second of main-looper time, so
        // the check stores its answer through work posted to the looper.
        assertFalse(prefs.contains("offline_map_access"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the check stored its answer", prefs.contains("offline_map_access"));

        // Buy is pressed only after the check has stored its answer.
        purchase.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String answer = expectedAnswer;
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // Waits for a dialog other than the purchase one whose message is exactly the
                // expected answer.
                return latest != purchase && answer.equals(String.valueOf(shadowOf(latest).getMessage()));
            }
        }, 5000);
        return billing;
    }

    /** The contact page's "show on map" and the route's add-from-sights both pick the map by the access. */
    private void assertMapsOffered(String trigger) {
        // The contact page is opened directly with its extras, not through a menu row.
        Intent page = new Intent(app, NormalContactPageActivity.class)
                .putExtra("map_id", "1").putExtra("id", -1).putExtra("server_id", "1001");
        Activity contact = Robolectric.buildActivity(NormalContactPageActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        contact.findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        // The map_trigger extra tells which map the page chose for this access.
        assertEquals(trigger, nextStarted(contact, "MapActivity").getStringExtra("map_trigger"));

        Intent route = new Intent(app, RouteMapActivity.class).putExtra("url", "1").putExtra("map_trigger", "list");
        RouteMapActivity routeMap = Robolectric.buildActivity(RouteMapActivity.class, route).setup().get();
        shadowOf(routeMap).clickMenuItem(R.id.route_add);
        // Picks item 1 of the dialog the route's add button opens, which must start
        // AttractionsRouteMapActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trigger, nextStarted(routeMap, AttractionsRouteMapActivity.class.getSimpleName()).getStringExtra("map_trigger"));
    }

    private Intent nextStarted(Activity activity, String simpleName) {
        // Drains the activity's started queue; intents passed over are consumed, and the dot
        // before the name stops a longer class name that merely ends the same way from matching.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + simpleName)) return i;
        // Reached only when the queue runs out without a match.
        throw new AssertionError(simpleName + " not started");
    }

    @Test
    public void unpaidCheckStoresZeroBuyFailsAndPaidPartsStayClosed() throws Exception {
        // With no purchase recorded, Buy answers with the error message and the flag is stored as
        // 0, unlike the -1 default for a missing key.
        openPremiumAndBuy("Billing error!");
        assertEquals(0, prefs.getInt("offline_map_access", -1));
        assertMapsOffered("online_map");
    }

    @Test
    public void recordedPurchaseOpensPaidParts() throws Exception {
        // Recorded before the screen opens, so the check finds the item, Buy reports already
        // premium, and the flag becomes 1.
        BillingService.recordPurchase(Settings.MAP_SKU);
        openPremiumAndBuy(app.getString(R.string.you_already_premium));
        assertEquals(1, prefs.getInt("offline_map_access", -1));
        assertMapsOffered("offline_map");
    }
}
