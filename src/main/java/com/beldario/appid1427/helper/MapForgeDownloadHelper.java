/*
 * Adds nothing of its own; it builds a DownloadHelper for the given activity.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;

public class MapForgeDownloadHelper extends DownloadHelper{
	public MapForgeDownloadHelper(Activity activity) {
        super(activity);
	}

}
