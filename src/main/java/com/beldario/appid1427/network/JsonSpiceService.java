package com.beldario.appid1427.network;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.c.a.a_2;
import com.octo.android.robospice.c.b_2;

public class JsonSpiceService extends SpiceService {

    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    public b_2 createCacheManager(Application application) throws a_2 {
        b_2 cacheManager = new b_2();
        cacheManager.a(new com.octo.android.robospice.c.f.a_2(application));
        return cacheManager;
    }

}
