/*
 * Checks four screens that menu rows lead to, each built from the intent that IntentChooser starts
 * from a live MainActivity, against the replacement server. setUp starts the server, installs the
 * bundled main database and registers an outside app before MainActivity is built. Each test then
 * builds the target screen, waits for its background loading through AppHarness.waitFor, and
 * asserts on its views, its extras and the intents it starts next. The grid test builds its
 * intents by hand rather than through IntentChooser.
 */
package com.beldario.appid1427;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.images.ImageActivity;
import com.beldario.appid1427.images.ImagesGridViewActivity;
import com.beldario.appid1427.map_module.MapGalleryActivity;
import com.beldario.appid1427.text_module.StaticPageActivity;
import com.beldario.appid1427.web_module.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The screens the menus open by type: a static page, a web page, a picture, and the pictures grid. */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * The application, used to address intents straight at a screen class when no menu row is
     * involved.
     */
    Application app;
    /**
     * The screen every chosen intent is started from; its started-activity queue is read and
     * emptied one intent at a time.
     */
    Activity menu;

    @Before
    public void setUp() throws Exception {
        // Started first so the pages and pictures the screens fetch have something to answer them.
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        // The database is installed before MainActivity is built, so the menu finds it already in
        // place as it would after a start.
        AppHarness.installMainDatabase();
        // Registers an activity for view, call and send-to intents on web, market, tel and mailto
        // schemes, so implicit intents from the screens resolve.
        AppHarness.outsideApp();
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent IntentChooser starts for a menu row of this type. */
    Intent chosen(String type, String url, String title) {
        // The constructor starts the activity for the type by itself, so the object is dropped and
        // the intent is read back from the menu's queue, which gives null if nothing was started.
        new IntentChooser(menu, type, url, title);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void staticPageShowsTheServerPage() throws Exception {
        // The screen is built with the chosen intent, so it carries the address and title exactly
        // as IntentChooser put them there.
        final StaticPageActivity page = Robolectric.buildActivity(StaticPageActivity.class,
                chosen("static", "http://app.vendor.example/api/getPage/id/2", "Getting around")).setup().get();
        final TextView text = (TextView) page.findViewById(R.id.static_text);
        // The text comes from the server off the main thread; waitFor idles the main looper every
        // 20 ms until the view is non-empty, failing after 20 seconds.
        AppHarness.waitFor(() -> text.length() > 0, 20000);
        assertTrue(text.getText().toString().startsWith("The old town is best seen on foot."));
        assertEquals("Getting around", ((TextView) page.findViewById(R.id.static_title)).getText().toString());
        // The picture view is already visible here, while its drawable only appears once the image
        // has loaded, hence the second wait.
        final ImageView picture = (ImageView) page.findViewById(R.id.static_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        AppHarness.waitFor(() -> picture.getDrawable() != null, 20000);
    }

    @Test
    public void webPageLoadsItsAddressWithProgress() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                chosen("webview", "http://app.vendor.example/pages/events.html", "Events calendar")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_webView);
        ShadowWebView shadow = shadowOf(view);
        // Robolectric's WebView loads nothing, so the test checks the recorded address and fetches
        // the same body itself to see that the page exists.
        assertEquals("http://app.vendor.example/pages/events.html", shadow.getLastLoadedUrl());
        assertTrue(AppHarness.fetch(shadow.getLastLoadedUrl()).contains("<h1>Events calendar</h1>"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // the client covers the page with a spinner while it loads, and takes it off when done or failed
        shadow.getWebViewClient().onPageStarted(view, shadow.getLastLoadedUrl(), null);
        assertEquals(1, view.getChildCount());
        shadow.getWebViewClient().onPageStarted(view, shadow.getLastLoadedUrl(), null); // again, as on a redirect
        // A second start must not stack a second spinner, so the child count stays at one.
        assertEquals(1, view.getChildCount());
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        // Finishing removes the spinner, leaving the WebView with no children.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void pictureOpensZoomableAndReopensTheLastOne() throws Exception {
        // The click_url extra is added beside the chosen intent's own extras and gives the round
        // button its link.
        ImageActivity picture = Robolectric.buildActivity(ImageActivity.class,
                chosen("picture", "http://app.vendor.example/img/poster.png", "Old town map poster")
                        .putExtra("click_url", "http://app.vendor.example/")).setup().get();
        final ImageView image = (ImageView) picture.findViewById(R.id.image_image);
        // Both conditions are awaited, so the checks below see the picture loaded and the progress
        // bar gone.
        AppHarness.waitFor(() -> image.getDrawable() != null
                && picture.findViewById(R.id.image_progress_bar).getVisibility() == View.GONE, 20000);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        View open = picture.findViewById(R.id.image_circle);
        assertEquals(View.VISIBLE, open.getVisibility());
        // The click starts an implicit view intent carrying click_url; opened renders that as the
        // action without its prefix followed by the data.
        open.performClick();
        assertEquals("VIEW http://app.vendor.example/", AppHarness.opened(shadowOf(picture).getNextStartedActivity()));

        // opened again without a picture: the last one is shown, and no link button
        ImageActivity again = Robolectric.buildActivity(ImageActivity.class, new Intent(app, ImageActivity.class)).setup().get();
        // This second screen's intent has no extras at all, yet an image is still expected, and
        // without click_url the link button is hidden.
        final ImageView image2 = (ImageView) again.findViewById(R.id.image_image);
        AppHarness.waitFor(() -> image2.getDrawable() != null, 20000);
        assertEquals(View.GONE, again.findViewById(R.id.image_circle).getVisibility());
    }

    @Test
    public void picturesGridShowsEachPictureAndOpensTheGallery() {
        // Two urls, so the adapter must report two cells; authors, names and licenses are parallel
        // arrays indexed like the urls.
        String[] urls = {"http://app.vendor.example/img/a.png", "http://app.vendor.example/img/b.png"};
        Intent intent = new Intent(app, ImagesGridViewActivity.class).putExtra("pics_urls", urls)
                .putExtra("pics_authors", new String[]{"K. Tamm", "M. Sepp"})
                .putExtra("pics_names", new String[]{"Gate", "Tower"})
                .putExtra("pics_licenses", new String[]{"CC BY", "CC BY-SA"});
        ImagesGridViewActivity grid = Robolectric.buildActivity(ImagesGridViewActivity.class, intent).setup().get();
        GridView view = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
        assertEquals(2, view.getAdapter().getCount());
        // Builds the second cell and clicks it; the gallery intent must carry position 1 and the
        // names array passed through unchanged.
        view.getAdapter().getView(1, null, view).performClick();
        Intent gallery = shadowOf(grid).getNextStartedActivity();
        assertEquals(MapGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("pic_position", -1));
        assertEquals("Tower", gallery.getStringArrayExtra("pics_names")[1]);

        // pictures without authors: a grid only, no gallery
        grid = Robolectric.buildActivity(ImagesGridViewActivity.class,
                new Intent(app, ImagesGridViewActivity.class).putExtra("pics_urls", urls)).setup().get();
        view = (GridView) grid.findViewById(R.id.images_grid_activity_grid);
        // Without pics_authors the cell click starts nothing, so the grid's started-activity queue
        // stays empty.
        view.getAdapter().getView(0, null, view).performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
    }
}
