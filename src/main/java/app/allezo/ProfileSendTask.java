/*
 * Runs AccountApi.loginWithFallback for a given user name on the background thread of a
 * NetworkTask, using the context field the superclass holds.
 */
package app.allezo;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.ServerConfig;

import app.vpn.network.NetworkTask;

public class ProfileSendTask extends NetworkTask {
    public final AccountApi account;
    public final SharedPreferences prefs;
    public final String userName;
    public final ServerConfig config;

    public ProfileSendTask(AccountApi accountApi, Context context, SharedPreferences prefs, String userName, ServerConfig config) {
        super(context);
        this.account = accountApi;
        this.prefs = prefs;
        this.userName = userName;
        this.config = config;
    }

    /**
     * Always returns null; the login outcome shows only in what SessionStore wrote to prefs.
     */
    @Override public Boolean doInBackground(Void... params) {
        account.loginWithFallback(context, prefs, userName, config);
        return null;
    }
}
