// Stands in for Robospice's persistence.CacheManager (obfuscated name); extends the robospice-cache 1.4.14 CacheManager.
package com.octo.android.robospice.c;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.Persister;

public class b_2 extends CacheManager {
    public void a(Persister persister) { addPersister(persister); }
}
