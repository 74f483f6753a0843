/*
 * Pages through the detail pages of map points, one ViewPager page per point. A subclass supplies
 * the rows through loadData. onCreate sorts those rows by distance from the current location into
 * pageItems and opens the page of the point named by the intent. ContactPagerAdapter fills
 * fragments, currentFragment and currentPosition, and calls loadMoreInfo for each page it
 * instantiates. The GET answer comes back through showContacts and setPageInfo to that page's
 * fragment. Picked photos are uploaded and edited rows are reloaded from onActivityResult.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.helper.TipLeftRightActivity;
import com.beldario.appid1427.map_module.CurrentLocationProvider;
import com.beldario.appid1427.map_module.MapHelper;
import com.beldario.appid1427.map_module.MarkerItem;
import com.beldario.appid1427.map_module.PhotoUploadTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ContactPageActivity extends SubActivity {
    final String tag = "ContactPageActivity";
    /**
     * Points in distance order. The array index is the pager position, and the adapter's page
     * count is this length, so it must be set before the adapter is attached.
     */
    MarkerItem[] pageItems;
    ViewPager pager;
    WeakReference<CurrentLocationProvider> locationRef;

    /**
     * Live fragments keyed by pager position: put by the adapter's instantiateItem and removed in
     * destroyItem.
     */
    SparseArray<Fragment> fragments;

    String mapId = "";
    String serverId = "";
    /**
     * The local id from the intent. -1 means the page is found by serverId instead, and a missing
     * extra gives 0.
     */
    int pointId = 0;
    /**
     * The page loadMoreInfo fetches for. The adapter overwrites it on every instantiated page, and
     * onUploadFinished resets it to the visible page.
     */
    int currentPosition = 0;
    /**
     * Set by the subclass inside loadData, which is why onCreate copies it into ratingMode only
     * after loadData returns.
     */
    int dbVersion = 0;
    /** The place a picked picture belongs to. */
    String pendingBitmapMarkerId;
    /** The database version: above 0 the stored rating counts are shown, above 1 votes go to the server. */
    int ratingMode;
    /** The parsed answer of a page's more_info_url, read by that page. */
    public Object serverResponse;
    /** The page whose vote was posted last; MyTaskPost hands it the server's answer. */
    public ContactPageFragment ratingHandler;
    /**
     * Rows of column-name to value maps, or null. It is called once in onCreate and again by
     * reloadPageItems.
     */
    protected abstract SparseArray<HashMap<String, String>> loadData();
    Location currentLocation = null;
    public ContactPageFragment currentFragment;
    public ContactPageActivity(){
        super();
        fragments = new SparseArray<Fragment>();
    }
    public Fragment getFragment(int position){
        return fragments.get(position);
    }
    /**
     * Returns the first position whose "id" parses to the given value, or 0 when none does, so an
     * unknown id opens the first page. For example, ids 7, 3, 9 give position 2 for id 9 and
     * position 0 for id 5. Integer.valueOf throws on an item whose "id" is missing or not numeric.
     */
    private int findPositionById(int id) {
        int result = 0;
        for (int i = 0; i < pageItems.length; i++) {
            int itemId = Integer.valueOf(pageItems[i].properties.get("id"));
            if (itemId == id) {
                return i;
            }
        }
        return result;
    }
    /**
     * Like findPositionById, but it compares "server_id" strings, skips items without one, and
     * falls back to position 0.
     */
    private int findPositionByServerId(String server_id){
        int result = 0;
        for(int i=0; i < pageItems.length; i++){
            String itemServerId = pageItems[i].properties.get("server_id");
            if(itemServerId != null){
                if(itemServerId.equals(server_id))
                    return i;
            }
        }
        return result;
    }
    /**
     * Requests 799 (picked image) and 5646 (PreparePhotoActivity) upload the image for
     * pendingBitmapMarkerId. Request 5644 reloads the rows and redraws the current fragment's title.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "requestCode= " + requestCode);
        // Upload a picture picked by the user
        if(requestCode == 799 || requestCode == 5646){
            Log.d(tag, "resultCode= " + resultCode);
            if(resultCode == RESULT_OK) {
                Log.d(tag, "data= " + data);
                if (requestCode == 5646)
                    pendingBitmapMarkerId = data.getStringExtra("id");
                Uri selectedImageUri = data.getData();
                String selectedImagePath = getPathFromUri(selectedImageUri);
                // Without a target point, the picked image is not uploaded.
                if (pendingBitmapMarkerId != null) {
                    PhotoUploadTask task = new PhotoUploadTask(this, pendingBitmapMarkerId, selectedImagePath, "picture");
                    task.execute("http://maps.example/map/api/saveDataFromApp");
                }

            }
        }
        // Reload the data and refresh the current page
        if(requestCode == 5644){
            if(resultCode == RESULT_OK){
                Log.d(tag, "RESULT_OK");
                // The page order stays as it was.
                reloadPageItems();
                // currentFragment is the fragment most recently created by the adapter's getItem.
                currentFragment.showTitle();
            }
        }
    }
    /**
     * The tip screen opens whenever the stored "tip_contact_page" value is 0. This method only
     * reads the preference and never writes it.
     */
    private void showTipIfNeeded(){
        MyPreferencesManager pref = new MyPreferencesManager(this);
        int value = pref.loadIntPreferences("tip_contact_page");
        if(value == 0) {
            Intent intent = new Intent(this, TipLeftRightActivity.class);
            intent.putExtra("tip_key", TipLeftRightActivity.CONTACT_PAGE);
            startActivity(intent);
        }
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_page, null, false);

        // The page layout is inserted as the first child of mDrawer.
        mDrawer.addView(view, 0);

        mapId = getIntent().getStringExtra("map_id");
        pointId = getIntent().getIntExtra("id", 0);
        serverId = getIntent().getStringExtra("server_id");

        // The provider is held only weakly. The location is read at once and is used for the
        // distance sort below.
        locationRef = new WeakReference<CurrentLocationProvider>(new CurrentLocationProvider(this, tag));
        currentLocation = locationRef.get().getCurrentLocation();

        SparseArray<HashMap<String, String>> data = loadData();
        ratingMode = dbVersion;
        // The swipe tip is worth showing only when there are at least two pages to swipe between.
        if(data != null && data.size() > 1)
            showTipIfNeeded();

        MapHelper mapHelper = new MapHelper(myPreferencesManager);
        // Rows become MarkerItems ordered by distance from currentLocation. The pager positions
        // follow this order, not the row order from loadData.
        pageItems = mapHelper.sortByDistance(currentLocation, data);

        if (data != null && data.size() > 0) {
            pager = (ViewPager) findViewById(R.id.contact_page_pager);
            ContactPagerAdapter adapter = new ContactPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(adapter);


            // pointId -1 selects the server id lookup. Any other value, including the default 0,
            // is matched against the local "id".
            if(this.pointId != -1)
                currentPosition = findPositionById(pointId);
            else
                currentPosition = findPositionByServerId(serverId);
            Log.d(tag, "currentPosition= " + currentPosition);

            pager.setCurrentItem(currentPosition);

            ColorsManager colorsManager = new ColorsManager(this);


            // The tab strip uses the title color for its indicator and text on white. Titles of
            // non-selected tabs are drawn at half opacity, and all text is 12 sp.
            PagerTabStrip strip = (PagerTabStrip) pager.findViewById(R.id.contact_page_strip);

            strip.setDrawFullUnderline(true);
            strip.setTabIndicatorColor(colorsManager.getTitleColor());
            strip.setBackgroundColor(Color.WHITE);
            strip.setNonPrimaryAlpha(.5f);
            strip.setTextColor(colorsManager.getTitleColor());
            strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        }

    }
    /**
     * A content URI is resolved through the MediaStore DATA column of the first row. When the
     * query returns no cursor, the URI's own path is used. A null URI gives null.
     */
    public String getPathFromUri(Uri selectedImageUri) {
        String selectedImagePath = null;
        if (selectedImageUri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                selectedImagePath = cursor.getString(column_index);
            } else {
                selectedImagePath = selectedImageUri
                        .getPath();
            }

        }
        return selectedImagePath;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_page, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.favorite:
                // The favorites action opens through IntentChooser with the "favorites" type and
                // two empty strings.
                new IntentChooser(ContactPageActivity.this, "favorites", "", "");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    public Object pageInfo;
    /**
     * The result is stored even when the page at position is no longer live. In that case no
     * fragment is told, and the answer is only kept in pageInfo.
     */
    public void setPageInfo(Object pageInfo, int position) {
        this.pageInfo = pageInfo;

        ContactPageFragment fragment = (ContactPageFragment) getFragment(position);
        if(this.pageInfo != null && fragment != null) {
            fragment.showPicturesResult(this.pageInfo);
        }
    }
    /** The more_info_url answer of the page at position. */
    public void showContacts(Object result, int position) {
        serverResponse = result;
        setPageInfo(result, position);
    }

    /** Reloads the rows of the pages after the tables changed; the page order stays. */
    public void reloadPageItems() {
        SparseArray<HashMap<String, String>> data = loadData();
        // Every reloaded row replaces the properties of the item with the same "id", so pageItems
        // keeps its distance order. Rows without an id, or with no matching item, are ignored, and
        // no page is added or removed.
        for (int i = 0; data != null && i < data.size(); i++)
            for (MarkerItem item : pageItems)
                if (data.get(i).get("id") != null && data.get(i).get("id").equals(item.properties.get("id")))
                    item.properties = data.get(i);
    }

    /** A photo was sent: it is reported and the pictures of the page are loaded again. */
    public void onUploadFinished() {
        Toast.makeText(this, getString(R.string.default_thank_you), Toast.LENGTH_SHORT).show();
        // The adapter sets currentPosition to whichever page it instantiated last, which can be a
        // neighbour of the shown page. Resyncing here makes the refresh target the visible page.
        currentPosition = pager.getCurrentItem();
        loadMoreInfo();
    }

    public void setActionBarText(String name) {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(name);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");

    }
    public void onStop(){
        super.onStop();
        // The provider is stopped only if it is still reachable through the weak reference.
        if(locationRef.get() != null)
            locationRef.get().stop();
    }
    public void loadMoreInfo(){
        String url = pageItems[currentPosition].properties.get("more_info_url");
        // The task carries the position, so its answer reaches that page through showContacts. It
        // runs only when the item has a non-empty "more_info_url".
        MyTaskGet task = new MyTaskGet(this, tag, currentPosition, null);
        if(url != null && !url.equals("")) {
            task.execute(url);
        }
    }
}
