/*
 * Static and instance utilities for Android screens and files. They cover screen height and
 * dp-to-pixel conversion, device class by smallest width, copying a file through NIO channels,
 * package lookup, clearing a ViewGroup, starting the launch activities and a shared file logger.
 * getMyLog keeps one Logger in a static field, so the first caller's class name names it and later
 * callers get that same instance. dipToPixel uses the Context given to the constructor.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1427.start.MainStart;
import com.beldario.appid1427.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {

    Context context;
    final String LOG_TAG = "Helper";

    static Logger log;

    /**
     * The context must be an Activity, since it is cast to reach the window manager; the result is
     * the default display's height in pixels.
     */
    public static int getScreenHeight(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)c).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    public Helper (Context context) {
        this.context = context;
    }

    // copy file
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Opening a FileOutputStream truncates an existing destination, so the copy replaces
            // old content instead of mixing with it.
            destination = new FileOutputStream(destFile).getChannel();
            // Copies from source position 0 up to the source size at the time of the call.
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed in finally, so they are released even when the copy throws.
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public int checkDeviceType (Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;

        // Pixels divided by density give dp, and the smaller side is used so orientation doesn't
        // matter. For example, 1200x1920 px at density 2.0 gives 600 dp, which is not above 600,
        // so the method returns 0.
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);

        if (smallestWidth > 720) {
            // 10"
            return  10;
        } else if (smallestWidth > 600) {
            // 7"
            return  7;
        } else {
            // it's a phone
            return 0;
        }
    }

    public static Logger getMyLog(String className){
        // The first logger created is cached and returned for every later className.
        if (log != null) {
            return log;
        }

        log = Logger.getLogger(className);
        FileHandler fh;

        try {
            // This block configure the logger with handler and formatter
            fh = new FileHandler(Environment.getExternalStorageDirectory()+"/mobotex/"+"log.txt",1000000,1);
            fh.setFormatter(new SimpleFormatter());
            log.addHandler(fh);

        } catch (SecurityException ex) {
            log.log(Level.SEVERE, "SecurityException", ex);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "IOException", ex);
        }
        return log;
    }

    public static void restartActivity (Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        context.startActivity(intent);
    }

    public static void restartApp (Context context) {
        Intent intent = new Intent(context, MainStart.class);
        context.startActivity(intent);
    }

    /**
     * Only a name lookup failure means not installed; other exceptions propagate.
     */
    public static boolean isPackageInstalled (String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo (packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cleanView(ViewGroup v) {

        // Null or empty groups are skipped, and removal errors are printed rather than thrown.
        if(v != null && v.getChildCount() > 0) {

            try {
                v.removeViews(0, v.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same conversion as dipToPixels, but using the constructor's Context.
     */
    public float dipToPixel(float dipvalue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipvalue, metrics);
    }

}
