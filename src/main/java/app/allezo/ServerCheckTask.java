/*
 * Runs AccountApi.registerWithFallback on an AsyncTask background thread, holding the account,
 * context, preferences and config it needs.
 */
package app.allezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.config.ServerConfig;

public class ServerCheckTask extends AsyncTask<Void, Void, Boolean> {
    public final AccountApi account;
    public final Context context;
    public final SharedPreferences prefs;
    public final ServerConfig config;

    public ServerCheckTask(AccountApi accountApi, Context context, SharedPreferences prefs, ServerConfig config) {
        this.account = accountApi;
        this.context = context;
        this.prefs = prefs;
        this.config = config;
    }

    /**
     * Always returns null; success shows only as the session and USER_NAME written to prefs.
     */
    @Override public Boolean doInBackground(Void... params) {
        account.registerWithFallback(context, prefs, config);
        return null;
    }
}
