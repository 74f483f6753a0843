// Stands in for Robospice's persistence.string.InFileStringObjectPersister (obfuscated name). The real one's
// constructor throws CacheCreationException, which the caller does not declare, so this is a persister factory
// (no checked exception) that hands String caching on to the robospice-cache 1.4.14 InFileStringObjectPersister.
package com.octo.android.robospice.c.f;

import android.app.Application;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

public class a_2 extends ObjectPersisterFactory {
    public a_2(Application application) { super(application); }

    @Override
    public boolean canHandleClass(Class<?> clazz) { return String.class.equals(clazz); }

    @SuppressWarnings("unchecked")
    @Override
    public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) throws CacheCreationException {
        return (ObjectPersister<DATA>) (ObjectPersister<?>) new InFileStringObjectPersister(getApplication());
    }
}
