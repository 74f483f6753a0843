package com.beldario.appid1427.map_module;

import android.os.AsyncTask;

/**
 * AsyncTask whose background work is loadGraphInBackground; an exception thrown there is kept
 * and reported through hasError/getErrorMessage instead of ending the task.
 */
public abstract class LoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Exception error;

    protected abstract Result loadGraphInBackground(Params... params);

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return loadGraphInBackground(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    public boolean hasError() {
        return error != null;
    }

    public String getErrorMessage() {
        return error == null ? "" : error.toString();
    }
}
