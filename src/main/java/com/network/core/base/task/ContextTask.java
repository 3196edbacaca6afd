/*
 * Abstract AsyncTask base with no parameters or progress; subclasses implement doInBackground and
 * read the final context field.
 */
package com.network.core.base.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A background job that keeps the context it runs for; its result is a Long.
 */
public abstract class ContextTask extends AsyncTask<Void, Void, Long> {
    public final Context context;

    public ContextTask(Context context) {
        this.context = context;
    }
}
