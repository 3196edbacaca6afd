/*
 * Abstract AsyncTask base taking no parameters and no progress and ending in a Boolean; subclasses
 * supply doInBackground.
 */
package app.vpn.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A background network job that keeps the context it runs for.
 */
public abstract class NetworkTask extends AsyncTask<Void, Void, Boolean> {
    public final Context context;

    public NetworkTask(Context context) {
        this.context = context;
    }
}
