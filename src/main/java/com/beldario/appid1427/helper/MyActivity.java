/*
 * Base activity that gives each screen the same action bar behaviour. It adds a cart button when
 * settings allow, colors the bar and shows the up arrow on every resume, and sets a default title
 * when none was passed. It also reports start and stop to analytics. The toggle made in onCreate
 * is what the configuration, post-create and item-selection hooks use, so onCreate has to run
 * before them.
 */
package com.beldario.appid1427.helper;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1427.R;
import com.beldario.appid1427.menu.BasketView;

/**
 * Base of the screens without the left drawer. mDrawerToggle is set in onCreate on a drawer of
 * its own, so configuration changes, onPostCreate and menu selection can use it.
 */
public class MyActivity extends AppCompatActivity {

    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the menu from onCreateOptionsMenu, which is the one the cart item is inflated into.
     */
    Menu menu;
    final String LOG_TAG = "MyActivity";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The toggle is used only on Honeycomb and later. On older platforms it is created but
        // never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DrawerLayout is a new one that is not part of any layout, and the app name serves as
        // both the open and the close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, new DrawerLayout(this), R.string.app_name, R.string.app_name);
        setActionBarTitle();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;

        // A show-cart value of 0 hides the cart. Any other value inflates the action menu and, on
        // Honeycomb and later, puts a BasketView in the cart item.
        int isNeedShowCart = new Settings().getShowCart(this);
        if (isNeedShowCart != 0){
            getMenuInflater().inflate(R.menu.main_activity_actions, this.menu);
            MenuItem checkCartBtn = this.menu.findItem(R.id.action_menu);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                checkCartBtn.setActionView(new BasketView(this));
            }
        }

        return super.onCreateOptionsMenu(this.menu);
    }


	@Override
	public void onLowMemory() {
		Log.d(LOG_TAG, "onLowMemory");
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled =  true;
        // The toggle gets the item first. Only on older platforms, or when the toggle declines it,
        // does the switch run; when the toggle takes it, handled stays true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !mDrawerToggle.onOptionsItemSelected(item)) {


            // Handle action buttons
            switch (item.getItemId()) {

				// корзина
				case R.id.action_menu:
					// The empty title is still non-null, so IntentChooser passes it on as the
					// title extra.
					new IntentChooser(this, "busket", null, "");
					break;

				// default menu items
				default:
					handled =  super.onOptionsItemSelected(item);

            }
        }

        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar;
        actionBar = getSupportActionBar();

        ColorsManager colorsManager = new ColorsManager(this);
		// задаем цвет для ActionBar
        if (actionBar != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This runs on every resume, so the bar takes whatever title color ColorsManager gives
            // at that moment.
            actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees each visible span of the screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void setActionBarTitle(){

		// Only a missing title extra sets the default title. A title that was given, even an empty
		// one, leaves the bar title alone here.
		if (getIntent().getStringExtra("title") == null){
			ActionBar actionBar;
			actionBar = getSupportActionBar();
			if (actionBar!=null){
				actionBar.setTitle(getString(R.string.default_main));
			}
		}
	}

}
