/*
 * RoboSpice service that runs requests on three worker threads and caches String results in files
 * through the InFileStringObjectPersister added to its CacheManager.
 */
package com.beldario.appid1427.network;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

public class JsonSpiceService extends SpiceService {

    @Override
    public int getThreadCount() {
        // With three threads, three requests can run in parallel.
        return 3;
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        return cacheManager;
    }

}
