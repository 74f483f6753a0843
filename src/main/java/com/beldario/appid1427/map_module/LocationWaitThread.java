package com.beldario.appid1427.map_module;

import android.util.Log;

/**
 * Polls once a second until the offline router is ready, then builds the route from the stored
 * position to the shown point.
 */
class LocationWaitThread extends Thread
{
    final InfoWindowHelper owner;
    int x;

    LocationWaitThread(InfoWindowHelper obj)
    {
        super();

        x = 0;
        owner = obj;
    }

    public void run()
    {
        // wait up to six seconds for the offline router before building the route
        while(!owner.activity.offlineMapFragment.isGraphReady() && x < 6)
        {
            x++;

            try
            {
                // An interrupt only shortens this one wait; it still counts toward the six.
                sleep(1000L);
            }
            catch(InterruptedException interruptedexception) { }

            Log.d("InfoWindowHelper", "x= " + x);
        }

        // After six tries this runs even if routing is still not ready. It runs on this thread.
        owner.activity.offlineMapFragment.requestRoute(owner.latitude, owner.longitude, Double.valueOf((String)owner.info.get("latitude")).doubleValue(), Double.valueOf((String)owner.info.get("longitude")).doubleValue());
    }
}
