/*
 * A button that starts, cancels or deletes an offline map download, depending on the mode last
 * given to setType. setClickAction binds the click to a host: a MapOsmDroidFragment or
 * SettingsActivity target, or else a BaseMapActivity activity. Each mode calls the matching method
 * on that host and then asks it to refresh its download controls. For a SettingsActivity host, the
 * isVector flag picks between the vector and mbtiles variants. setBackGround gives the button a
 * flat colour that turns light blue while pressed.
 */
package com.beldario.appid1427.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.BaseMapActivity;
import com.beldario.appid1427.map_module.MapOsmDroidFragment;
import com.beldario.appid1427.preferences.SettingsActivity;

import java.io.File;

public class DownloadButton extends Button {
    /**
     * Mode read on every click. setType must be called before the first click, because the handler
     * calls equals on it.
     */
    String type;
    final String tag = "DownloadButton";

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * target is checked before activity, so a fragment or settings target wins over a
     * BaseMapActivity host. tracker is used only when the fragment starts a raster download, and
     * file only by the delete mode.
     */
    public void setClickAction(final Activity activity, final Object target, final File file, final EasyTracker tracker, final boolean isVector) {

        this.setOnClickListener(new OnClickListener() {

            MapOsmDroidFragment mapFragment;
            SettingsActivity settingsActivity;
            BaseMapActivity baseMapActivity;

            // The host fields are set on each click from final arguments, so the same branch is
            // picked every time. With no matching host, start and cancel do nothing and delete
            // only removes the file.
            public void onClick(View v) {
                if (target instanceof MapOsmDroidFragment) {
                    mapFragment = (MapOsmDroidFragment) target;
                } else if (target instanceof SettingsActivity) {
                    settingsActivity = (SettingsActivity) target;
                } else if (activity instanceof BaseMapActivity) {
                    baseMapActivity = (BaseMapActivity) activity;
                }

                if (type.equals("delete")) {
                    AlertDialog.Builder deletionProgressDialog = new AlertDialog.Builder(activity);
                    // Hidden inside the confirmation and shown once OK is pressed, just before the
                    // deletion runs on the UI thread.
                    final ProgressBar progress = new ProgressBar(activity);
                    progress.setVisibility(android.view.View.GONE);

                    deletionProgressDialog.setMessage(activity.getString(R.string.map_delete_offline_map));
                    deletionProgressDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    progress.setVisibility(View.VISIBLE);
                                    // The file or folder is removed before the host refreshes, so
                                    // the refresh sees it gone.
                                    deleteRecursive(file);
                                    if (mapFragment != null) {
                                        mapFragment.updateDownloadState();
                                    } else if (settingsActivity != null) {
                                        if (isVector) {
                                            settingsActivity.updateVectorButton();
                                        } else {
                                            settingsActivity.updateMbtilesButton();
                                        }

                                    } else if (baseMapActivity != null) {
                                        baseMapActivity.updateOfflineStatus();
                                    }
                                }
                            });
                    deletionProgressDialog.setView(progress);
                    // Cancel only closes the dialog; nothing is deleted.
                    deletionProgressDialog.setNegativeButton(activity.getString(R.string.default_cancel),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    deletionProgressDialog.show();

                } else if (type.equals("startDownload")) {

                    if (mapFragment != null) {
                        tracker.send(MapBuilder.createEvent("map", "raster", "start download", null).build());
                        mapFragment.startDownload();

                    } else if (settingsActivity != null) {
                        if (isVector) {
                            settingsActivity.startVectorDownload();
                        } else {
                            settingsActivity.startMbtilesDownload();
                        }

                    } else if (baseMapActivity != null) {
                        baseMapActivity.startOfflineDownload();
                    }

                } else if (type.equals("cancel")) {

                    if (mapFragment != null) {
                        // The fragment and the mbtiles download pass 1 to stopDownload, and the
                        // vector download passes 0.
                        mapFragment.downloadHelper.stopDownload(1);
                    } else if (settingsActivity != null) {
                        if (isVector) {
                            settingsActivity.downloadHelper.stopDownload(0);
                        } else {
                            settingsActivity.downloadHelper.stopDownload(1);
                        }
                    } else if (baseMapActivity != null) {
                        baseMapActivity.stopDownload();
                    }

                    // The host refreshes its controls right after stopping, as in the delete path.
                    if (mapFragment != null) {
                        mapFragment.updateDownloadState();
                    } else if (settingsActivity != null) {
                        if (isVector) {
                            settingsActivity.updateVectorButton();
                        } else {
                            settingsActivity.updateMbtilesButton();
                        }

                    } else if (baseMapActivity != null) {
                        baseMapActivity.updateOfflineStatus();
                    }

                }

            }
        });
    }

    /**
     * Depth-first: a directory's children are deleted before the directory itself, since
     * File.delete does not remove a folder that still has entries.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Sets the mode and its label. percentage appears only in cancel mode, where 42 gives the
     * cancel text followed by " (42%)". Any other value, such as "delete", gets the delete label.
     */
    public void setType(String value, int percentage) {
        this.type = value;
        Log.d(tag, "setType= " + type);
        if (type.equals("startDownload")) {
            this.setText(getResources().getString(R.string.default_download));

        } else if (type.equals("cancel")) {
            this.setText(getResources().getString(R.string.default_cancel) + " (" + percentage + "%)");

        } else {

            this.setText(getResources().getString(R.string.default_delete));
        }

    }

    @SuppressWarnings("deprecation")
    public void setBackGround(int color) {
        Drawable defaultDrawable, pressedDrawable;
        defaultDrawable = new ColorDrawable(color);
        pressedDrawable = new ColorDrawable(getResources().getColor(R.color.LightBlue));

        // States are matched in the order added, so the pressed entry must come before the
        // wildcard, which matches every state and serves as the default.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        states.addState(StateSet.WILD_CARD, defaultDrawable);
        // setBackground exists from Jelly Bean on; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(states);
        } else {
            this.setBackgroundDrawable(states);
        }
    }

}
