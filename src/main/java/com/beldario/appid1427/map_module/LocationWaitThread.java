/*
 * Runs on a background thread started by startRouting. It polls the offline routing graph once a
 * second, at most six times, then asks the offline map for a route from the stored current
 * position to the shown point.
 */
package com.beldario.appid1427.map_module;

import android.util.Log;

class LocationWaitThread extends Thread
{
    final InfoWindowHelper owner;
    int tries;

    LocationWaitThread(InfoWindowHelper infoWindowHelper)
    {
        super();

        tries = 0;
        owner = infoWindowHelper;
    }

    public void run()
    {
        // wait up to six seconds for the offline router before building the route
        while(!owner.activity.offlineMapFragment.isGraphReady() && tries < 6)
        {
            tries++;

            try
            {
                sleep(1000L);
            }
            catch(InterruptedException e) { }

            Log.d("InfoWindowHelper", "x= " + tries);
        }

        // The route is requested even if the graph is still not ready after the sixth wait.
        owner.activity.offlineMapFragment.requestRoute(owner.latitude, owner.longitude, Double.valueOf(owner.info.get("latitude")).doubleValue(), Double.valueOf(owner.info.get("longitude")).doubleValue());
    }
}
