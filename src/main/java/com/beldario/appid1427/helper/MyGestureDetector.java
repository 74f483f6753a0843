/*
 * Watches fling gestures and shows a toast for a mostly vertical swipe up or down. It reports
 * every fling as unhandled.
 */
package com.beldario.appid1427.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * Because this is static, each new detector replaces the context that every instance shows its
     * toasts on.
     */
    private static Context c=null;

    private static final String LOG_TAG = "MyGestureDetector";
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    public MyGestureDetector(Context context) {
        c=context;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the gesture detector go on and report a fling for this
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            Log.d(LOG_TAG, "e1.getY()= " + e1.getY());
            Log.d(LOG_TAG, "e2.getY()= " + e2.getY());
            // Check for vertical swipes
            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // Example: a drag from y=400 to y=250 moves 150 up, past the 120 minimum; it may stray
            // at most 250 sideways.
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(c, "UP Swipe" , Toast.LENGTH_SHORT).show();
            }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(c, "Down Swipe", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // nothing

        }

        // Returns false even after a toast, so the fling is reported as not consumed.
        return false;

    }
}
