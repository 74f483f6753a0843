// Stand-in for osmdroid SimpleRegisterReceiver.
package org.osmdroid.tileprovider.util;

import android.content.Context;

/**
 * Only keeps the context; registers no receivers.
 */
public class SimpleRegisterReceiver {
    final Context context;

    public SimpleRegisterReceiver(Context context) { this.context = context; }
}
