/*
 * Serves as the shared base for screens that have a left navigation drawer, and does per-screen
 * bookkeeping each time one is created. onCreate builds the drawer from the menu table in the
 * database, dropping some row types and adding an invitation item and an ad-removal item. It then
 * counts screen openings in preferences to decide when to ask for a rating and when to load a
 * full-screen ad. Drawer clicks go to IntentChooser, or to showPointsToMap, which reloads points
 * in place when the screen is the map. Subclasses supply the action bar title, and onStart and
 * onStop report screen sessions to analytics.
 */
package com.beldario.appid1427.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.LeftMenu;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.menu.LeftMenuAdapter;

import java.util.HashMap;

public abstract class SubActivity extends AppCompatActivity implements SubInterface{
    final String LOG_TAG = "SubActivity";
    /**
     * Public so that subclasses can close the drawer; showPointsToMap reaches it through the map
     * subclass.
     */
    public DrawerLayout mDrawer;
    /**
     * Persisted cycle counter for full-screen ads, read and written back in onCreate.
     */
    private int adsCounter;
    public MyPreferencesManager myPreferencesManager;
    public EasyTracker easyTracker;
    /**
     * Created only on the creation that loads an ad; displayInterstitial reads it.
     */
    private InterstitialAd interstitial;
    private int activityCounter=0;
    /**
     * Persisted flag: 0 keeps the rating prompt active, and 1 is saved once the user accepts it.
     */
    int isNeedAskRateApp;
    private String tempAdmobNumber = "ca-app-pub-0000000000000000/0000000000",
            admobNumberForSingleGuide = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Database file that the drawer menu is read from, resolved through Settings in onCreate.
     */
    public String mainDbFileName="";

    /**
     * Builds the drawer header from two saved preferences, the banner image URL and its author
     * caption. An empty URL hides the image frame instead of loading anything; otherwise Picasso
     * fills the image asynchronously. The button and separator are always made visible, and the
     * button passes the type link_to_single_guide to IntentChooser.
     */
    private View getHeader() {
        String topBannerUrl = myPreferencesManager.loadStringPreferences("top_banner_url");
        String bannerAuthor = myPreferencesManager.loadStringPreferences("banner_author");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.drawer_header_for_offlinemaps, null, false);

        ImageView headerImage = (ImageView) header.findViewById(R.id.drawer_header_for_offlinemaps_image);
        FrameLayout imageFrame = (FrameLayout) header.findViewById(R.id.drawer_header_for_image_frame);

        if (!topBannerUrl.equals(""))
        Picasso.with(this).load(topBannerUrl).into(headerImage);
        else
            imageFrame.setVisibility(View.GONE);

        TextView headerAuthor = (TextView) header.findViewById(R.id.drawer_header_for_offlinemaps_author);
        headerAuthor.setText(bannerAuthor);

        LinearLayout button = (LinearLayout) header.findViewById(R.id.drawer_header_for_offlinemaps_button);
        button.setOnClickListener( new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                new IntentChooser(SubActivity.this, "link_to_single_guide", "com.example.cityguides","");
            }
        });
        FrameLayout separator = (FrameLayout)header.findViewById(R.id.drawer_header_for_offlinemaps_separator);
        button.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        return header;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        myPreferencesManager = new MyPreferencesManager(this);
        setContentView(R.layout.drawer_n_activity);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Settings settings = new Settings();
        mainDbFileName = settings.getDbFileName(this);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Added before setAdapter, which older ListView versions require. The header takes list
        // position 0, which is why the click handler subtracts one.
        mDrawerList.addHeaderView(getHeader());

        LeftMenu leftMenu = new LeftMenu(this, mainDbFileName);
        // Without the menu table, the drawer keeps only its header and no click listener is set.
        if (leftMenu.isTableExists()){
            // Rows are read in button_index order, and the loop below looks them up by the keys 0
            // to size-1.
            SparseArray<HashMap<String, String>> leftMenuRowsWithSettingsMenuItem = leftMenu.select(new String[]{"item_name", "item_type", "item_url", "button_id"},
                    "button_index ASC");

            //убираем из бокового меню пункты карт, поиска, маршрутов, ссылок и отзывов,
            //вторым пунктом добавляем приглашения, последним - отключение рекламы
            final SparseArray<HashMap<String, String>> leftMenuRows = new SparseArray<>();
            // Starts at 0 because the target array is empty; each append increments it, so the
            // keys stay contiguous.
            int lastItemIdInLeftMenuRows = leftMenuRows.size();
            // Runs one extra pass to make room for the invitation. With 3 source rows, i=0 reads
            // row 0, i=1 adds the invitation, i=2 reads row 1 and i=3 reads row 2. If row 0 is
            // filtered out, the invitation becomes the first item; with no rows its one pass adds
            // the invitation.
            for (int i = 0; i < leftMenuRowsWithSettingsMenuItem.size()+1; i++) {
                if (i==1 || leftMenuRowsWithSettingsMenuItem.size()==0){
                    HashMap<String, String> inviationMenuItem = new HashMap<>();
                    inviationMenuItem.put("item_name", getString(R.string.offers));
                    inviationMenuItem.put("item_type", "invitation");
                    inviationMenuItem.put("item_url", "");
                    leftMenuRows.append(lastItemIdInLeftMenuRows,inviationMenuItem);
                    lastItemIdInLeftMenuRows++;
                }
                else{
                    int rowId=0;
                    if (i==0)
                        rowId=i;
                    else
                        rowId=i-1;
                    HashMap<String, String> row = leftMenuRowsWithSettingsMenuItem.get(rowId);
                    // Besides the types named in the comment above, flights and map_editable rows
                    // are dropped too.
                    if (!row.get("item_type").equals("map") && !row.get("item_type").equals("flights") && !row.get("item_type").equals("map_editable") && !row.get("item_type").equals("search") &&
                        !row.get("item_type").equals("routing") && !row.get("item_type").equals("link")){
                        if (!row.get("item_type").equals("review")) {
                            leftMenuRows.append(lastItemIdInLeftMenuRows, row);
                            lastItemIdInLeftMenuRows++;
                        }
                    }
                }
            }
            HashMap<String,String> premiumAccessMenuItem = new HashMap<>();
            premiumAccessMenuItem.put("item_name", getString(R.string.disable_advertising));
            premiumAccessMenuItem.put("item_type", "premium_access");
            premiumAccessMenuItem.put("item_url", "");
            // Keyed by the current size, which equals the next free key because keys run from 0,
            // so this item is always last.
            leftMenuRows.append(leftMenuRows.size(), premiumAccessMenuItem);
            if (leftMenuRows.size() != 0) {
                mDrawerList.setAdapter(new LeftMenuAdapter(this, leftMenuRows));

                // Обрабатываем клики
                mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        mDrawer.closeDrawers();
                        if (i == 0) return; //Закрываем при клике на хидер
                        else {
                            // List position 1 is key 0 because the header occupies position 0; for
                            // example, tapping position 3 opens key 2.
                            HashMap<String, String> item = leftMenuRows.get(i - 1);
                            Log.d(LOG_TAG, "position = " + i);
                            String itemUrl = item.get("item_url");

                            MapBuilder hit = MapBuilder.createEvent("left_menu", "item press", "item press", null);
                            // easyTracker is assigned further down in onCreate, which finishes
                            // before any click can be delivered.
                            easyTracker.send(hit.build());
                            String itemType = item.get("item_type");
                            String itemName = item.get("item_name");
                            // Map items go to showPointsToMap; every other type goes straight to
                            // IntentChooser with the same three values.
                            if (!itemType.equals("map"))
                                new IntentChooser(SubActivity.this, itemType, itemUrl, itemName);
                            else
                                showPointsToMap(itemType, itemUrl, itemName);
                        }
                    }
                });
            }
        }
        // Closed whether or not the table existed, once the rows have been read.
        leftMenu.closeDatabase();

        easyTracker = EasyTracker.getInstance(this);
        // Ads load only when is_show_ads is the string 1 and offline_map_access is 0.
        String isShowAds = myPreferencesManager.loadStringPreferences("is_show_ads");
        String admobNumber =  myPreferencesManager.loadStringPreferences("admob_number");
        int offlineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");
        adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

// Support API Levels
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // A title passed in the launching intent wins; otherwise the subclass sets its
                // own.
                String title = getIntent().getStringExtra("title");
                if (title != null)
                    actionBar.setTitle(title);
                else
                    setActionBarTitle();
            }
        }
        //Показываем запрос рейтинга приложений
        activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
        isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
        // Counted and saved on every creation of any subclass.
        activityCounter ++;
        myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);
                //Показываем запрос рейтинга приложений
        if (isNeedAskRateApp==0 && activityCounter%7==0)
        {
            MapBuilder hit;
            hit = MapBuilder.createEvent("rate it", "show", "loads", null);
            easyTracker.send(hit.build());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getResources().getString(R.string.rate_the_app));
            dialogBuilder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MapBuilder hit = MapBuilder.createEvent("rate it", "ok click", "loads", null);
                    easyTracker.send(hit.build());
                    // Saved before the store is launched, so the prompt stops even if no store app
                    // is installed.
                    isNeedAskRateApp = 1;
                    myPreferencesManager.saveIntPreferences("is_need_ask_rate_app", isNeedAskRateApp);
                    String url = "market://details?id=" + getApplicationContext().getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        // Throws ActivityNotFoundException when no app handles market links; the
                        // toast covers that case.
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException e){
                        Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MapBuilder hit = MapBuilder.createEvent("rate it", "cancel click", "loads", null);
                    easyTracker.send(hit.build());
                }
            });
            dialogBuilder.show();
        }
        // The counter cycles from 0 to 4. A stored 0 becomes 1, 2, 3 and 4 over the next four
        // creations, and the creation that reads 4 loads the ad and saves 0, so an ad is attempted
        // on every fifth creation. The counter advances even when ads are switched off.
        if (adsCounter == 4){
            if (isShowAds.equals("1")&&offlineMapAccess==0){
                Log.d(LOG_TAG, "Показ рекламы включен");
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(admobNumber);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitial.loadAd(adRequest);
                // The ad loads asynchronously, and this listener shows it as soon as it arrives.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }
                });
            }
            adsCounter = 0;
        }
        else {
            adsCounter ++;
        }
        myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity, returning to the screen beneath it in the
                // back stack.
                Log.d(LOG_TAG, "home click");finish();return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                // Reapplied on each resume, so the bar shows the current ColorsManager title
                // color.
                ColorsManager colorsManager = new ColorsManager(this);
                actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
                // The map screen gets no up arrow.
                if (!(this instanceof EasyMapActivity))
                    actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
    @Override
    public void loadLeftMenu() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so analytics records each span during which the
        // screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    //подготавливаем задание названия для придачи каждой activity
    @Override
    public abstract void setActionBarTitle();
    /**
     * Callers pass the item type, URL and name in that order. On the map screen the URL is used as
     * the category id, the points are reloaded in place and the drawer is closed; elsewhere the
     * same three values go to IntentChooser.
     */
    final void showPointsToMap(final String itemName, final String categoryId, final String categoryName) {
        //Если мы находимся в Map, то обновляем категорию и закрываем
        if (this instanceof EasyMapActivity) {
            ((EasyMapActivity) this).setCategory(categoryId);
            ((EasyMapActivity) this).reloadPoints();
            ((EasyMapActivity) this).mDrawer.closeDrawers();
        } else {
            new IntentChooser(SubActivity.this, itemName, categoryId, categoryName);
        }
    }

    public void displayInterstitial() {
        // Shows the ad only once it is fully loaded; this method is reached from onAdLoaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
