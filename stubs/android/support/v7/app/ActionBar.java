// Stand-in for the appcompat-v7 ActionBar: keeps the title, background and home-as-up flag and
// hands them on to the activity's platform ActionBar when the theme gives it one.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class ActionBar {
    private final Activity activity;
    private CharSequence title;
    Drawable background;
    boolean homeAsUp;

    ActionBar(Activity activity) { this.activity = activity; }

    private android.app.ActionBar bar() { return activity.getActionBar(); }

    public CharSequence getTitle() { return title; }

    public void setTitle(CharSequence t) {
        title = t;
        if (bar() != null) bar().setTitle(t);
    }

    public void setBackgroundDrawable(Drawable d) {
        background = d;
        if (bar() != null) bar().setBackgroundDrawable(d);
    }

    public void setDisplayHomeAsUpEnabled(boolean up) {
        homeAsUp = up;
        if (bar() != null) bar().setDisplayHomeAsUpEnabled(up);
    }
}
