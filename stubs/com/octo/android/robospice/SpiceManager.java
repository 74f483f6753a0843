// Stands in for Robospice 1.4.14's SpiceManager under its own name (shadows the jar's class, whose binding of
// the SpiceService does not work here). It does not bind the SpiceService: it runs each request's
// loadDataFromNetwork on its own threads (the service's getThreadCount) and delivers the result or failure to
// the listener on the main looper. A Retrofit request first gets its interface from a RestAdapter built by the
// service class's own createRestAdapterBuilder (server URL, converter, client), as RetrofitSpiceService does.
// No result cache.
package com.octo.android.robospice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import retrofit.RestAdapter;

public class SpiceManager {
    private final Class<? extends SpiceService> serviceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private SpiceService service;
    private RestAdapter restAdapter;
    private ExecutorService executor;
    private volatile int generation;

    public SpiceManager(Class<? extends SpiceService> serviceClass) { this.serviceClass = serviceClass; }

    public synchronized void start(Context context) {
        if (executor != null) return;
        try {
            if (service == null) service = serviceClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + serviceClass.getName(), e);
        }
        executor = Executors.newFixedThreadPool(Math.max(1, service.getThreadCount()));
        for (Runnable job : waiting) executor.execute(job);
        waiting.clear();
    }

    /** shouldStop: no listener is called any more; requests not yet run are dropped. */
    public synchronized void shouldStop() {
        generation++;
        waiting.clear();
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    public synchronized <T> void execute(final SpiceRequest<T> request, Object cacheKey, long cacheExpiryDuration,
                                         final RequestListener<T> listener) {
        final int gen = generation;
        Runnable job = new Runnable() {
            public void run() {
                T result = null;
                SpiceException failure = null;
                try {
                    if (request instanceof RetrofitSpiceRequest) setRetrofitService((RetrofitSpiceRequest<T, ?>) request);
                    result = request.loadDataFromNetwork();
                } catch (Exception e) {
                    failure = new SpiceException(e);
                }
                final T r = result;
                final SpiceException f = failure;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (gen != generation) return;
                        if (f != null) listener.onRequestFailure(f); else listener.onRequestSuccess(r);
                    }
                });
            }
        };
        if (executor != null) executor.execute(job); else waiting.add(job);
    }

    private <I> void setRetrofitService(RetrofitSpiceRequest<?, I> request) throws Exception {
        synchronized (this) {
            if (restAdapter == null && service instanceof RetrofitSpiceService) {
                Method builder = RetrofitSpiceService.class.getDeclaredMethod("createRestAdapterBuilder");
                builder.setAccessible(true);
                restAdapter = ((RestAdapter.Builder) builder.invoke(service)).build();
            }
        }
        if (restAdapter != null) request.setService(restAdapter.create(request.getRetrofitedInterfaceClass()));
    }
}
