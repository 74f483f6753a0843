/*
 * Shows the contacts list layout with its loader bar, offers a map action in the action bar, and
 * can post to the URL passed in the intent. downloadJSON makes the loader visible and hands it,
 * along with the params list, to a MyTaskPost. The map action reads "map_url" from mapData and
 * opens it through IntentChooser with the "map" type. When a drawer toggle is set, it gets the
 * first chance at every menu item.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ActivityInterface;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyTaskPost;
import com.beldario.appid1427.map_module.BaseTitledActivity;

import java.util.List;

import org.apache.http.NameValuePair;

public class ContactActivity extends BaseTitledActivity implements ActivityInterface{

    private final String tag = "ContactActivity";
    private List<NameValuePair> params;
    public ProgressBar progressBar;

    private org.json.simple.JSONObject mapData;



    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);

        // The bar is public so the posting task, which receives this same instance, and other
        // callers can show or hide it.
        progressBar = (ProgressBar) findViewById(R.id.contactlist_loader);


    }

    public void onResume(){
        super.onResume();
        Log.d(tag, "onResume");
    }
    /**
     * The loader is made visible before the URL is read. The task is always built, but it runs
     * only when the intent carries a "url" extra, and it posts the params list under the
     * "MyCurrentLocationListener" tag.
     */
    public void downloadJSON() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        String url = getIntent().getStringExtra("url");

        MyTaskPost task = new MyTaskPost(this, "MyCurrentLocationListener", params, progressBar);
        if(url!=null){
            task.execute(url);
        }

    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.map_menu_action_bar_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "press!");
        // The drawer toggle is only consulted on Honeycomb (API 11) and later, and only when one
        // is set. If it consumes the item, the menu switch below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if (drawerToggle != null) {
                if (drawerToggle.onOptionsItemSelected(item))
                    return true;
            }
        }

        // The map action hands map_url to IntentChooser, and the instance is not kept. Before the
        // contacts' data (mapData) has come, it does nothing. Unknown items fall through to the
        // superclass.
        switch (item.getItemId()){
            case R.id.map_action_show_map:
                if (mapData == null)
                    break;
                Object map_url = mapData.get("map_url");
                new IntentChooser(this, "map", map_url.toString(), "");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
