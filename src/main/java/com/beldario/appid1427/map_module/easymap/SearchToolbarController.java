/*
 * Switches the map toolbar between a normal state, where the navigation button opens and closes
 * the drawer, and a search state with a visible search field and a back arrow. The constructor
 * looks up the search views in the activity and wires their listeners, so the activity's layout
 * must already be set. setSearchMode flips the searchHidden flag, locks or unlocks the drawer,
 * shows or hides the menu search item, the field and the keyboard, and animates the icon through
 * the activity's drawer toggle. The navigation click handler reads searchHidden to choose between
 * closing search and toggling the drawer.
 */
package com.beldario.appid1427.map_module.easymap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1427.R;

import java.lang.reflect.Field;

public class SearchToolbarController {
    /**
     * True while the search field is hidden and the navigation button toggles
     * the drawer, false while search is open.
     */
    protected boolean searchHidden = true;
    /**
     * Owning activity; its mDrawer, drawerToggle, optionsMenu and searchResultsContainer are used
     * directly, so they must be set before the search mode changes or the navigation button is
     * pressed.
     */
    EasyMapActivity activity;
    final String tag = "EasyMapToolbarSearch";
    EditText searchView;
    LinearLayout searchContainer;
    ProgressBar searchLoader;
    Toolbar toolbar;
    /**
     * Set true when an icon animation starts and set false in its end callback.
     */
    boolean animating;


    /* controller */

    public SearchToolbarController(EasyMapActivity activity_, Toolbar toolbar_) {
        activity = activity_;
        toolbar = toolbar_;
        // Views are looked up here, so the controller must be created after the activity's content
        // view holds the toolbar and the search views.
        initViews();
    }

    /**
     * animate toolbar burger and back/arrow icons
     */
    private void animateNavIcon(
            final NavIconState state, final ActionBarDrawerToggle drawerToggle, boolean animate) {
        // The toggle's slide offset 0 draws the burger and 1 the arrow, so BURGER runs from 1 to 0
        // and ARROW from 0 to 1; end is always one minus start.
        float start, end;
        if (animate) {
            // init values
            if (state == NavIconState.BURGER) {
                start = 1f;
            } else {
                start = 0f;
            }
            // end value
            end = Math.abs(start - 1);
            // animate
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // ValueAnimator exists only from Honeycomb on; below that an animated request
                // leaves the icon as it is.
                ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                animator.setDuration(300); // set the animation time
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float slideOffset = (Float) animation.getAnimatedValue();
                        // Each interpolated offset is passed to onDrawerSlide, which redraws the
                        // icon part way through the morph without a real drawer view, hence the
                        // null.
                        drawerToggle.onDrawerSlide(null, slideOffset);
                    }
                });
                // listener (to reset the flag)
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // noop
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // noop
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // noop
                    }
                });
                // The flag is raised just before start, so it is true for the whole 300 ms run.
                animating = true;
                animator.start(); // start the animation
            }
        } else {
            // non animated toggle
            if (state == NavIconState.BURGER) {
                // Without animation the toggle jumps straight to the end state: the closed state
                // shows the burger, the opened state shows the arrow.
                drawerToggle.onDrawerClosed(null);
            } else {
                drawerToggle.onDrawerOpened(null);
            }
        }
    }

    protected void initViews() {
        // get views
        searchView = (EditText) activity.findViewById(R.id.search_view);
        searchContainer = (LinearLayout) activity.findViewById(R.id.search_container);
        searchLoader = (ProgressBar) activity.findViewById(R.id.search_loader);
        ImageView clear = (ImageView) activity.findViewById(R.id.search_clear);

        // custom cursor color
        try {
            // Points TextView's private cursor drawable field at the app's cursor; if the field is
            // missing or not accessible, the exception is swallowed and the platform cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchView, R.drawable.cursor);
        } catch (Exception ignored) {
            // silently fail...
        }

        // listeners
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the text; search mode stays open.
                searchView.setText("");
            }
        });

        // default state
        searchContainer.setVisibility(View.GONE);

        // set navigation click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if search mode, hide search
                if (!searchHidden) {
                    // searchHidden false means search is open, so the back arrow closes search
                    // instead of opening the drawer.
                    setSearchMode(false);
                } else {
                    // toggle drawer
                    if (activity.mDrawer.isDrawerOpen(Gravity.START)) {
                        activity.mDrawer.closeDrawer(Gravity.START);
                    } else {
                        activity.mDrawer.openDrawer(Gravity.START);
                    }
                }

            }
        });
    }

    /**
     * toggle search mode
     */
    public void setSearchMode(boolean startSearch) {
        // Both branches update searchHidden first, so a navigation click during the delayed steps
        // already takes the new branch.
        if (startSearch) {
            // flag
            searchHidden = false;
            // lock drawer
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // menu
            activity.optionsMenu.findItem(R.id.action_bar_search).setVisible(false);
            // search view
            searchContainer.setVisibility(View.VISIBLE);
            // The arrow animation runs while the field becomes visible and takes focus.
            animateNavIcon(NavIconState.ARROW, activity.drawerToggle, true);
            searchView.requestFocus();

            // show keyboard
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The keyboard is shown 200 ms after focus is requested, once the field is
                    // visible; SHOW_FORCED keeps it up until it is hidden explicitly.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 200);
        } else {
            // flag
            searchHidden = true;
            // clear previous search results
            activity.searchResultsContainer.removeAllViews();
            // Results are emptied and hidden at once, before the delayed hide, so old results do
            // not reappear when search is reopened.
            activity.searchResultsContainer.setVisibility(View.GONE);
            // unlock drawer
            activity.mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // delay hide
            searchView.postDelayed(new Runnable() {
                // The container and the menu item change 200 ms later, while the 300 ms icon
                // animation back to the burger is already running.
                public void run() {
                    // search view
                    searchContainer.setVisibility(View.GONE);
                    activity.optionsMenu.findItem(R.id.action_bar_search).setVisible(true);
                }
            }, 200);
            animateNavIcon(NavIconState.BURGER, activity.drawerToggle, true);
            // hide keyboard
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A keyboard shown with SHOW_FORCED must be hidden explicitly, here through the
            // field's window token.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        }
    }
}
