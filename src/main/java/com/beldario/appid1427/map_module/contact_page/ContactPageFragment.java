/*
 * Shows one place page inside the pager of ContactPageActivity, reading every value from the
 * property map at activity.pageItems[position]. onAttach must run before onCreateView, since it
 * stores the host activity and the page index that all later lookups use. Votes follow two routes
 * chosen by activity.ratingMode: above 1 a rating service is started for each tap, otherwise a
 * single vote per place is stored in preferences and the marker table and then posted, with the
 * reply shown by showRatingDialog. Pictures come later through showPicturesResult, which reads the
 * activity's parsed server response, fills parallel arrays and hands them to the gallery screen.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MarkersLicense;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.MyTaskPost;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.images.LicenseImageView;
import com.beldario.appid1427.map_module.AddObjectToMapActivity;
import com.beldario.appid1427.map_module.AddUserPointActivity;
import com.beldario.appid1427.map_module.FavoriteManager;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.map_module.MapHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Fragment for a single place page, held in fields so the click listeners and the later server
 * callbacks can reach the same views.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPageFragment extends Fragment
{

    View rootView;
    /**
     * Host activity cast in onAttach; it supplies pageItems, ratingMode, the database file name,
     * the current location and the trackers.
     */
    ContactPageActivity activity;
    ImageView showOnMapButton;
    ImageView shareButton;
    ImageView addPhotoButton;
    ImageView favoriteButton;
    ImageView ratingGoodImage;
    ImageView ratingBadImage;
    TextView ratingGoodView;
    TextView ratingBadView;
    TextView addReviewView;
    TextView titleView;
    TextView typeView;
    TextView addressView;
    TextView authorView;
    TextView coordinatesView;
    int titleColor;
    LinearLayout addressLayout;
    LinearLayout contactContainer;
    LinearLayout descriptionContainer;
    final String logTag = "ContactPageFragment";
    LicenseImageView licenseImageView;
    TextView locationView;
    MyPreferencesManager preferencesManager;
    /**
     * Parallel arrays filled by showPicturesResult, where index i of each array describes the same
     * gallery picture, and passed together to the gallery screen.
     */
    String[] pictureUrls = null;
    String[] authors = null;
    String[] pictureLicenses = null;
    String[] authorLinks = null;
    String[] picLinks;
    TextView telephoneTitle;
    TextView telephoneData;
    TextView emailTitle;
    TextView emailData;
    TextView siteTitle;
    TextView siteData;
    TextView openingHoursTitle;
    TextView openingHoursData;
    TextView descriptionView;
    TextView descriptionAuthorView;
    TextView descriptionLicenseView;
    /**
     * Local vote for this place: 0 means none yet, 1 a good vote and -1 a bad one; it is loaded
     * and saved under a preference key ending in serverId.
     */
    int ratedState = 0;
    @SuppressWarnings("CanBeFinal")
    Logger logger = Helper.getMyLog(ContactPageFragment.class.getName());
    /**
     * Index into activity.pageItems, read from the "position" argument in onAttach.
     */
    int position;
    /**
     * Server id of the place, taken from its "server_id" property in onCreateView and used as the
     * key for votes, table updates and intents.
     */
    String serverId;
    /**
     * Counts shown beside the rating icons; they start from the place's stored properties and grow
     * as votes are made on this page.
     */
    int ratingPlus = 0;
    int ratingMinus = 0;
    EasyTracker tracker;

    /**
     * Shows the license text in a dialog whose links can be tapped, because LinkMovementMethod
     * lets the TextView handle clicks on them; both buttons only close the dialog.
     */
    final void showLicenseDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.license, null);
        TextView textView = (TextView)v.findViewById(R.id.license_text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(v);

        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    /** Offers to pick a picture of this place; the activity uploads it (request 799). */
    final void showAddPhotoDialog()
    {
        // The negative button gets a null listener, so cancel just closes the dialog and records
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.add_photo_question));
        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The tap on OK is logged as an analytics event before the chooser opens.
                activity.easyTracker.send(MapBuilder.createEvent("contact page", "photo", "add photo press", null).build());
                // Remember which place the picked picture belongs to
                activity.pendingBitmapMarkerId = serverId;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started on the activity, so the result with request code 799 reaches it.
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 799);
            }
        });
        builder.setNegativeButton(getString(R.string.default_cancel), null);
        builder.show();
    }

    /** Local vote sent to the server; the answer comes back to onRatingResult. */
    private void postRating(String add)
    {
        // Form fields of the post; add is "1" for a good vote or "-1" for a bad one, as passed by
        // the rating click handlers.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "rating"));
        params.add(new BasicNameValuePair("add", add));
        params.add(new BasicNameValuePair("server_id", serverId));
        // Registers this fragment with the activity before the post starts, so the activity knows
        // which page should receive the reply.
        activity.ratingHandler = this;
        // The task is tagged "add_rating_to_object", the name under which its result is
        // identified.
        new MyTaskPost(activity, "add_rating_to_object", params, null).execute("http://mapserver.example/map/api/saveDataFromApp");
    }

    /**
     * Reply of the rating post, passed straight to the dialog.
     */
    public void onRatingResult(String result)
    {
        showRatingDialog(result);
    }

    /**
     * Sets the page title from the "name" property; when that property is missing the view keeps
     * the text it has from the layout.
     */
    protected void showTitle()
    {
        Object name = activity.pageItems[position].properties.get("name");
        if (name != null)
        {
            titleView.setText(name.toString());
        }
    }

    /**
     * Called once the picture download finishes; the argument is only checked for null, while the
     * data itself is read from activity.serverResponse. Without a view there is nothing to fill,
     * so it stops early.
     */
    public void showPicturesResult(Object json)
    {
        logger.info("Download pics for object finished");
        if (json == null || rootView == null) return;

        // the parsed server response is held by the activity
        JSONObject result = (JSONObject) activity.serverResponse;
        // The "gallery" entry is a JSON array with one object per picture; it may be absent, in
        // which case only the rating part below runs.
        JSONArray picsArray = (JSONArray) result.get("gallery");
        Log.d(logTag, "result= "+result);
        logger.info("picsArray= " + picsArray);

        // In server rating mode the server's counts are copied into the local marker row found by
        // server_id and shown. A value is written only when non-empty, nothing is written without
        // an id, and the table is closed in every case.
        if (activity.ratingMode > 1)
        {
            Object ratingPlus = result.get("rating_plus");
            Object ratingMinus = result.get("rating_minus");
            Object serverId = result.get("id");
            MarkersTable markersTable = new MarkersTable(activity,activity.mainDbFileName);
            ContentValues cv = new ContentValues();
            if (ratingPlus != null && !ratingPlus.toString().equals(""))
            {
                cv.put("ratingPlus",ratingPlus.toString());
                // The server's count replaces the local one, so later taps in server mode count up
                // from this value.
                this.ratingPlus = Integer.valueOf(ratingPlus.toString());
                ratingGoodView.setText("" + this.ratingPlus);
            }
            if (ratingMinus != null && !ratingMinus.toString().equals(""))
            {
                cv.put("ratingMinus", ratingMinus.toString());
                this.ratingMinus = Integer.valueOf(ratingMinus.toString());
                ratingBadView.setText("" + this.ratingMinus);
            }
            if (serverId != null && !serverId.toString().equals(""))
            {
                if (cv.size() > 0)
                {
                    markersTable.update(cv, "server_id=?", new String[]{serverId.toString()});
                }
            }
            markersTable.closeDatabase();
        }

        if (picsArray != null && picsArray.size() > 0)
        {
            // Every array gets the gallery's length before the loop, so index i is the same
            // picture in all five arrays.
            pictureUrls = new String[picsArray.size()];
            authors = new String[picsArray.size()];
            pictureLicenses = new String[picsArray.size()];
            picLinks = new String[picsArray.size()];
            authorLinks = new String[picsArray.size()];
            for(int i = 0;i<picsArray.size();i++)
            {
                JSONObject pictureJson = (JSONObject) picsArray.get(i);
                // A null entry ends the whole method, leaving the later slots unfilled and the
                // image view with its add-photo listener.
                if (pictureJson == null) return;
                Object url = pictureJson.get("picture_url");
                // Missing fields become empty strings rather than null, so the gallery screen gets
                // a string in every slot it is handed.
                if (url != null) pictureUrls[i] = url.toString();
                else pictureUrls[i] = "";

                Object author = pictureJson.get("author");
                if (author != null) authors[i] = author.toString();
                else authors[i] = "";

                Object license = pictureJson.get("pictureLicense");
                if (license != null) pictureLicenses[i] = license.toString();
                else pictureLicenses[i] = "";

                Object authorLink = pictureJson.get("authorLink");
                if (authorLink != null) authorLinks[i] = authorLink.toString();
                else authorLinks[i] = "";

                Object picLink = pictureJson.get("picLink");
                if (picLink != null) picLinks[i] = picLink.toString();
                else picLinks[i] = "";
            }

            // Only the first picture is loaded into the header image, and only when it has a
            // non-empty url; the photo count shows how many exist, e.g. "3" for three gallery
            // entries.
            if (pictureUrls[0] != null && !pictureUrls[0].equals(""))
            {
                licenseImageView.setImageByUrl(pictureUrls[0]);
            }
            licenseImageView.setLicenseInfo(authorLinks[0], picLinks[0], pictureLicenses[0]);
            licenseImageView.setImageScaleType(0);
            licenseImageView.setPhotoAmount("" + picsArray.size());
            // Replaces the add-photo listener set in onCreateView, so once pictures exist a tap
            // opens the gallery instead.
            licenseImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (authors == null) return;
                    Intent intent = new Intent(activity, PictureGalleryActivity.class);

                    intent.putExtra("picsUrls",pictureUrls);
                    intent.putExtra("picsAuthorLinks", authorLinks);
                    intent.putExtra("picsLicenses",pictureLicenses);
                    intent.putExtra("picsLinks", picLinks);
                    intent.putExtra("picsAuthors",authors);

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Only the exact string "success" gives the thank-you message; any other reply shows "Error".
     * The result must not be null, since equals is called on it.
     */
    public void showRatingDialog(String result)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (result.equals("success"))
        {
            builder.setMessage(getString(R.string.default_thank_you));
        }
        else builder.setMessage("Error");
        builder.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a ContactPageActivity, or this cast throws. Without arguments, position
        // defaults to 0, and it indexes activity.pageItems throughout.
        this.activity = (ContactPageActivity)activity;
        Bundle b = getArguments();
        if (b != null)
        {
            // getInt gives 0 when the bundle has no "position" key.
            position = b.getInt("position");
        }
        else position = 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Only an own point can be edited.
        if ("1".equals(activity.pageItems[position].properties.get("user_point")))
            inflater.inflate(R.menu.contact_page_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        tracker = EasyTracker.getInstance(activity);
        // Inflated without attaching to container, because the pager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.contact_page_fragment, container, false);

        preferencesManager = new MyPreferencesManager(activity);
        addressView = (TextView)rootView.findViewById(R.id.contact_page_address);
        titleView = (TextView)rootView.findViewById(R.id.contact_page_title);
        addressLayout = (LinearLayout)rootView.findViewById(R.id.contact_page_address_layout);
        showTitle();

        // Same property map as the lookups that use activity.pageItems[position] below; the
        // place's data is read from it for the whole method.
        HashMap<String,String> map = activity.pageItems[position].properties;
        titleColor = new ColorsManager(activity).getTitleColor();

        serverId = map.get("server_id");

        // Sends an "open page" analytics event labelled with the app id and this place's server
        // id.
        GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0")
                .send(MapBuilder.createEvent("open page", new Settings().getAppId(activity), serverId, null).build());

        typeView = (TextView)rootView.findViewById(R.id.contact_page_type);
        MapHelper mapHelper = new MapHelper();
        // The type line shows the name of the map the place belongs to, found from its server id.
        typeView.setText(mapHelper.getMapNameByServerId(activity, serverId));

        // Takes the name from the pager's current item, not from position, so the action bar
        // follows the visible page even when this fragment is built for a neighbouring one.
        activity.setActionBarText(activity.pageItems[activity.pager.getCurrentItem()].properties.get("name"));

        ratingGoodImage = (ImageView)rootView.findViewById(R.id.contact_page_fragment_rating_good_image);
        ratingBadImage = (ImageView)rootView.findViewById(R.id.contact_page_fragment_rating_bad_image);
        ratingGoodView = (TextView)rootView.findViewById(R.id.contact_page_fragment_rating_good);
        ratingBadView = (TextView)rootView.findViewById(R.id.contact_page_fragment_rating_bad);

        // The key joins a fixed prefix with serverId, so each place keeps its own vote record on
        // this device.
        ratedState = preferencesManager.loadIntPreferences("contact_page_fragment_is_rated" + serverId);

        // With any rating mode above 0 the stored counts are shown, and a count of 0 shows "-". In
        // mode 0 only this device's own vote appears, as "1" on the side that was chosen.
        if (activity.ratingMode > 0)
        {
            String ratingPlus = map.get("ratingPlus");
            if (ratingPlus != null && !ratingPlus.equals(""))
            {
                this.ratingPlus = Integer.valueOf(ratingPlus);
                if (this.ratingPlus != 0) ratingGoodView.setText("" + this.ratingPlus);
                else ratingGoodView.setText("-");

            }
            String ratingMinus = map.get("ratingMinus");
            if (ratingMinus != null && !ratingMinus.equals(""))
            {
                this.ratingMinus = Integer.valueOf(ratingMinus);
                if (this.ratingMinus != 0)  ratingBadView.setText("" + ratingMinus);
                else ratingBadView.setText("-");
            }
        }
        else
        {
            if (ratedState == 1) ratingGoodView.setText("1");
            else if (ratedState == -1) ratingBadView.setText("1");
        }

        ratingGoodImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Server mode sends each tap to the rating service and raises the count on screen
                // at once, with no one-vote limit; e.g. two taps from 4 show 6.
                if (activity.ratingMode > 1)
                {
                    Intent intent = new Intent(activity, IntentServiceRating.class);
                    intent.putExtra("method", "plus");
                    intent.putExtra("id",serverId);
                    activity.startService(intent);
                    ratingPlus++;
                    ratingGoodView.setText("" + ratingPlus);
                }
                // In local mode only one vote per place
                else if (ratedState == 0)
                {
                    activity.easyTracker.send(MapBuilder.createEvent("contact page", "rating", "add good", null).build());
                    ratedState = 1;
                    // Saved before the table is updated, so the vote is remembered even if the
                    // later steps fail.
                    preferencesManager.saveIntPreferences("contact_page_fragment_is_rated" + serverId, 1);
                    // With pages loaded, the local count goes up by one, e.g. ratingPlus 4 is
                    // shown and stored as 5. Otherwise the view shows 1.
                    if (activity.pageItems.length > 0)
                    {
                        ratingGoodView.setText(String.valueOf(1 + ratingPlus));
                        MarkersTable markersTable = new MarkersTable(activity, activity.mainDbFileName);
                        ContentValues values = new ContentValues();
                        values.put("ratingPlus", Integer.valueOf(1 + ratingPlus));
                        markersTable.update(values, "server_id=?", new String[] { serverId });
                        markersTable.closeDatabase();
                        // Reloads the activity's page items so that other pages and later lookups
                        // see the new count from the table.
                        activity.reloadPageItems();
                    }
                    else ratingGoodView.setText("1");
                    // Posts the vote to the server after the local update; the reply opens the
                    // rating dialog.
                    postRating("1");
                }
            }
        });
        ratingBadImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Mirror of the good-vote handler for bad votes: the service gets "minus", and the
                // local route saves -1 and raises ratingMinus.
                if (activity.ratingMode > 1)
                {
                    Intent intent = new Intent(activity, IntentServiceRating.class);
                    intent.putExtra("method", "minus");
                    intent.putExtra("id", serverId);
                    activity.startService(intent);
                    ratingMinus++;
                    ratingBadView.setText("" + ratingMinus);
                }
                else if (ratedState == 0)
                {
                    activity.easyTracker.send(MapBuilder.createEvent("contact page", "rating", "add bad", null).build());
                    ratedState = -1;
                    preferencesManager.saveIntPreferences("contact_page_fragment_is_rated" + serverId, -1);
                    if (activity.pageItems.length > 0)
                    {
                        ratingBadView.setText(String.valueOf(1 + ratingMinus));
                        MarkersTable markersTable = new MarkersTable(activity, activity.mainDbFileName);
                        ContentValues values = new ContentValues();
                        values.put("ratingMinus", Integer.valueOf(1 + ratingMinus));
                        markersTable.update(values, "server_id=?", new String[] { serverId });
                        markersTable.closeDatabase();
                        activity.reloadPageItems();
                    }
                    else ratingBadView.setText("1");
                    // Sends "-1" so the server counts a bad vote.
                    postRating("-1");
                }
            }
        });

        addReviewView = (TextView)rootView.findViewById(R.id.contact_page_fragment_add_review);
        addReviewView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.easyTracker.send(MapBuilder.createEvent("contact page", "review", "add review press", null).build());
                Intent intent = new Intent(activity, AddCommentActivity.class);
                intent.putExtra("id",serverId);
                // Started from the fragment with request code 9856, unlike the photo and edit
                // screens, which are started from the activity.
                startActivityForResult(intent,9856);
            }
        });

        Object address = activity.pageItems[position].properties.get("address");
        // An address made only of spaces counts as empty, so the whole address row is hidden.
        if (address != null && !address.toString().trim().equals(""))
        {
            addressLayout.setVisibility(View.VISIBLE);
            addressView.setText(address.toString());
        }
        else
        {
            addressLayout.setVisibility(View.GONE);
        }

        locationView = (TextView)rootView.findViewById(R.id.contact_page_location);
        String latitudeStr = activity.pageItems[position].properties.get("latitude");
        String longitudeStr = activity.pageItems[position].properties.get("longitude");
        // The distance line is filled only when the activity knows the device's location;
        // otherwise it keeps its layout text.
        if (activity.currentLocation != null)
        {
            // A missing latitude or longitude becomes 0.0, so the distance is then measured to
            // that point instead.
            double latitude = latitudeStr != null && !latitudeStr.equals("") ? Double.valueOf(latitudeStr) : 0.0d;
            double longitude =  longitudeStr != null && !longitudeStr.equals("") ? Double.valueOf(longitudeStr) : 0.0d;

            Location toLocation = new Location(LocationManager.NETWORK_PROVIDER);
            toLocation.setLatitude(latitude);
            toLocation.setLongitude(longitude);

            // distanceTo returns meters, so dividing by 1000 gives kilometers; e.g. 3218.688 m
            // gives 3.22 km, or 2.00 mi after dividing by 1.609344 for US and GB locales.
            float distanceKm = activity.currentLocation.distanceTo(toLocation)/1000f;
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB"))
            {
                float distanceMiles = (float) (distanceKm / 1.609344);
                locationView.setText(String.format("%.2f", distanceMiles) + " " + activity.getString(R.string.default_mills));
            }
            else
            {
                locationView.setText(String.format("%.2f", distanceKm) + " " + activity.getString(R.string.default_kilometers));
            }
            locationView.setTextColor(titleColor);
        }

        coordinatesView = (TextView)rootView.findViewById(R.id.contact_page_coordinates);
        // Shows the stored strings as they are; a missing value prints as "null" through string
        // concatenation.
        coordinatesView.setText(latitudeStr+ ", "+longitudeStr);

        authorView = (TextView)rootView.findViewById(R.id.contact_page_author);
        authorView.setMovementMethod(LinkMovementMethod.getInstance());
        Object author = activity.pageItems[position].properties.get("author");
        // For one source value the author text is never set, and for another it is set but the
        // view is hidden; any other author is shown with tappable links.
        if (author != null && !author.toString().equals("openstreetmap.org"))
        {
            if (author.toString().equals("Foursquare"))
            {
                authorView.setVisibility(View.GONE);
            }
            else
            {
                authorView.setVisibility(View.VISIBLE);
            }
            authorView.setText(author.toString());
        }

        if (map.get("gallery_author") != null)
        {

        }

        // Opens the map centred on this place, passing its server id, map id and own-point flag.
        showOnMapButton = (ImageView)rootView.findViewById(R.id.contact_page_fragment_show_on_map);
        showOnMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.easyTracker.send(MapBuilder.createEvent("contact page", "routing", "show on map press", null).build());
                HashMap<String,String> place = activity.pageItems[position].properties;
                Intent intent = new Intent(activity, MapActivity.class);
                intent.putExtra("server_id", place.get("server_id"));
                intent.putExtra("url", place.get("map_id"));
                intent.putExtra("user_point", place.get("user_point"));
                // Use the offline map when access was granted or it is free: the flag must equal
                // exactly "0". Access 0 with flag "1" gives online_map, access 1 offline_map.
                if (preferencesManager.loadIntPreferences("offline_map_access") == 1
                        || preferencesManager.loadStringPreferences("is_offline_map_paid").equals("0"))
                    intent.putExtra("map_trigger", "offline_map");
                else
                    intent.putExtra("map_trigger", "online_map");
                intent.putExtra("is_need_map_center", true);
                // Marks the map activity as launched from history.
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(intent);
            }
        });

        shareButton = (ImageView)rootView.findViewById(R.id.contact_page_fragment_share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.easyTracker.send(MapBuilder.createEvent("contact page", "share press", "share press", null).build());
                HashMap<String,String> place = activity.pageItems[position].properties;
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Name plus raw stored coordinate strings, e.g. "Cafe (55.75, 37.61)".
                intent.putExtra(Intent.EXTRA_TEXT, place.get("name") + " (" + place.get("latitude") + ", " + place.get("longitude") + ")");
                intent.setType("text/plain");
                // Started from the activity without a chooser, so the system picks how to share
                // the text.
                activity.startActivity(intent);
            }
        });

        favoriteButton = (ImageView)rootView.findViewById(R.id.contact_page_fragment_favorite);

        FavoriteManager favoriteManager = new FavoriteManager(activity);
        // Sets the star icon to match the place's favorite state, then attaches the handler that
        // toggles it with the full property map.
        favoriteManager.updateFavoriteIcon(activity.pageItems[position].properties.get("server_id"),favoriteButton,null,null);
        favoriteManager.setFavoriteClickListener(favoriteButton, activity.pageItems[position].properties, null, null);

        licenseImageView = (LicenseImageView)rootView.findViewById(R.id.contact_page_fragment_license_imageview);

        Display display = activity.getWindowManager().getDefaultDisplay();
        int width;
        // Display.getSize exists only from Honeycomb on; older versions fall back to the
        // deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else
        {
            width = display.getWidth();
        }

        // Height is two thirds of the screen width, giving a 3:2 picture; e.g. 1080 px wide gives
        // 720 px, and intValue cuts off any fraction.
        Double pictureHeight = width / 1.5;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pictureHeight.intValue());
        licenseImageView.setLayoutParams(layoutParams);

        // Until pictures arrive, a tap offers to add one.
        licenseImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAddPhotoDialog();
            }
        });

        addPhotoButton = (ImageView)rootView.findViewById(R.id.contact_page_fragment_add_photo);
        // Opens the photo preparation screen with the place's name, description and server id; its
        // result, request code 5646, goes to the activity.
        addPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(activity,PreparePhotoActivity.class);
                intent.putExtra("name",activity.pageItems[position].properties.get("name"));
                intent.putExtra("description",activity.pageItems[position].properties.get("description"));
                intent.putExtra("id", activity.pageItems[position].properties.get("server_id"));
                activity.startActivityForResult(intent,5646);
            }
        });

        contactContainer = (LinearLayout)rootView.findViewById(R.id.contact_page_fragment_contact_container);

        telephoneTitle = (TextView)rootView.findViewById(R.id.contact_page_fragment_telephone_title);
        telephoneData = (TextView)rootView.findViewById(R.id.contact_page_fragment_telephone_data);

        emailTitle = (TextView)rootView.findViewById(R.id.contact_page_fragment_email_title);
        emailData = (TextView)rootView.findViewById(R.id.contact_page_fragment_email_data);

        siteTitle = (TextView)rootView.findViewById(R.id.contact_page_fragment_site_title);
        siteData = (TextView)rootView.findViewById(R.id.contact_page_fragment_site_data);

        openingHoursData = (TextView)rootView.findViewById(R.id.contact_page_fragment_opening_hours_data);
        openingHoursTitle = (TextView)rootView.findViewById(R.id.contact_page_fragment_opening_hours_title);

        String telephone = activity.pageItems[position].properties.get("tel_ext");
        String email = activity.pageItems[position].properties.get("email");
        String site = activity.pageItems[position].properties.get("website");
        String hours = activity.pageItems[position].properties.get("opening_hours");

        // The contact block is shown when at least one of the four fields is non-empty; inside it,
        // only rows with data are made visible.
        if ((telephone != null && !telephone.equals("")) ||
                (email != null && !email.equals("")) ||
                (site != null && !site.equals("")) ||
                (hours != null && !hours.equals("")))
        {
            contactContainer.setVisibility(View.VISIBLE);

            if (telephone != null && !telephone.equals(""))
            {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneData.setVisibility(View.VISIBLE);
                telephoneData.setText(telephone);
            }

            if (email != null && !email.equals(""))
            {
                emailTitle.setVisibility(View.VISIBLE);
                emailData.setVisibility(View.VISIBLE);
                emailData.setText(email);
            }

            if (site != null && !site.equals(""))
            {
                siteTitle.setVisibility(View.VISIBLE);
                siteData.setVisibility(View.VISIBLE);
                siteData.setText(site);
            }

            if (hours != null && !hours.equals(""))
            {
                // Each semicolon starts a new line; "; " is replaced first so no line starts with
                // a space, e.g. "Mo-Fr 09:00-18:00; Sa 10:00" becomes two lines.
                String openingHours = hours.replaceAll("; ", "\n").replaceAll(";","\n");
                openingHoursTitle.setVisibility(View.VISIBLE);
                openingHoursData.setVisibility(View.VISIBLE);
                openingHoursData.setText(openingHours);
            }
        }
        else contactContainer.setVisibility(View.GONE);

        descriptionContainer = (LinearLayout)rootView.findViewById(R.id.contact_page_fragment_description_container);
        descriptionView = (TextView)rootView.findViewById(R.id.contact_page_fragment_description);
        String description = activity.pageItems[position].properties.get("description");
        if (description != null && !description.equals(""))
        {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
        else descriptionContainer.setVisibility(View.GONE);

        descriptionAuthorView = (TextView)rootView.findViewById(R.id.contact_page_fragment_description_author);
        descriptionLicenseView = (TextView)rootView.findViewById(R.id.contact_page_fragment_description_license);
        String descrAuthor = activity.pageItems[position].properties.get("descriptionAuthor");
        String descriptionUrl = activity.pageItems[position].properties.get("descriptionUrl");

        // Author and license are shown only when both the author id and the source url are set;
        // the author id is looked up in the license table.
        if (descrAuthor != null && !descrAuthor.equals("") && descriptionUrl != null && !descriptionUrl.equals(""))
        {
            MarkersLicense license = new MarkersLicense(activity, activity.mainDbFileName);
            String[] columns = new String[]{"author","authorUrl","license"};
            String where = "authorId=?";
            String whereArgs[] = new String[]{descrAuthor};
            SparseArray<HashMap<String, String>> result = license.select(columns, where, whereArgs);
            if (result != null && result.size() > 0)
            {
                // Takes the row stored under key 0 of the SparseArray returned by select.
                HashMap<String, String> item = result.get(0);
                descriptionAuthorView.setMovementMethod(LinkMovementMethod.getInstance());
                // The author name becomes a link to the description's source url, and the license
                // text is read as HTML so its own links work.
                String htmlAuthor = "<a href=\"" + descriptionUrl + "\">" + item.get("author") + "</a>";
                descriptionAuthorView.setText(Html.fromHtml(htmlAuthor));

                descriptionLicenseView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLicenseView.setText(Html.fromHtml(item.get("license")));
                descriptionAuthorView.setVisibility(View.VISIBLE);
                descriptionLicenseView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            descriptionAuthorView.setVisibility(View.GONE);
            descriptionLicenseView.setVisibility(View.GONE);
        }

        // Asks for the options menu only now, after the view and fields are in place, so
        // onCreateOptionsMenu can read the page item.
        this.setHasOptionsMenu(true);
        return rootView;
    }

    // drops the support library's child fragment manager so a re-attached fragment does not reuse it
    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Reflection on the support Fragment class; if the field is not there or cannot be
            // set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e)
        {throw new RuntimeException(e);}
        catch (IllegalAccessException e)
        { throw new RuntimeException(e); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu items handled here report true; other items go to the superclass.
        boolean result = true;
        Log.d(logTag,"press!");
        // Below Honeycomb no item is handled, and the method still returns true.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
        }
        else
        {
            switch (item.getItemId()) {
                case R.id.map_action_edit_point:
                    // Edits the own point, passing its local "id" instead of the server id; the
                    // result, request code 5644, goes to the activity.
                    Intent intent = new Intent(activity, AddUserPointActivity.class);
                    intent.putExtra("name", activity.pageItems[position].properties.get("name"));
                    intent.putExtra("description", activity.pageItems[position].properties.get("description"));
                    intent.putExtra("id", activity.pageItems[position].properties.get("id"));
                    activity.startActivityForResult(intent, 5644);
                    break;
                case R.id.map_action_add_object:
                    // The own point's position becomes the new object's position.
                    startActivity(new Intent(activity, AddObjectToMapActivity.class)
                            .putExtra("latitude", Double.valueOf(activity.pageItems[position].properties.get("latitude")))
                            .putExtra("longitude", Double.valueOf(activity.pageItems[position].properties.get("longitude"))));
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }
}
