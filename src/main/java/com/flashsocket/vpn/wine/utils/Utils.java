/*
 * Static helpers shared across the app: random ranges, MD5 and hex strings, device naming, storing
 * server settings, certificate import, and the list of apps kept out of the VPN. The
 * preference-backed writes use apply, so changes are visible in memory at once and reach disk
 * later. The filtered-app methods read, change and write back the whole space-separated string on
 * each call.
 */
package com.flashsocket.vpn.wine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * One shared generator serves both random helpers.
     */
    public static final Random random = new Random();

    /**
     * A random int from a to b, both included.
     */
    public static int randomInt(int a, int b) {
        // nextInt gives 0 to b-a, so randomInt(3,5) calls nextInt(3) and returns 3, 4 or 5; b
        // below a, or a span past Integer.MAX_VALUE, makes the bound non-positive and nextInt
        // throws IllegalArgumentException.
        return a + random.nextInt(b - a + 1);
    }

    /**
     * Same as randomInt: both bounds included.
     */
    public static int randomInRange(int a, int b) {
        return randomInt(a, b);
    }

    public static String md5Hex(String text) {
        try {
            // Digests the UTF-8 bytes, so the result is always 32 hex characters; null comes only
            // when no MD5 is available.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(digest);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase digits per byte, masked to unsigned: {0x0f, -96} gives "0fa0".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * "Maker Model", or just the model when it already starts with the maker's name.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case: maker Google with model Pixel 7 gives "Google Pixel 7", while a
        // model "google Pixel" is returned alone.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Stores the account server's "sc" settings under the same names: lifetime (minutes, as
     * text), TIPS_MSG (the update tips text), iron_flag (ironSource on when not 0) and min_build
     * (see isBuildBelowMinimum). Missing entries leave the stored value as it was.
     */
    public static void saveServerConfig(SharedPreferences prefs, JSONObject sc) throws JSONException {
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys present in sc are written, and a value getInt cannot read throws before apply,
        // so in that case none of the keys are stored.
        if (sc.has("lifetime")) editor.putString("lifetime", sc.getString("lifetime"));
        if (sc.has("TIPS_MSG")) editor.putString("TIPS_MSG", sc.getString("TIPS_MSG"));
        if (sc.has("iron_flag")) editor.putInt("iron_flag", sc.getInt("iron_flag"));
        if (sc.has("min_build")) editor.putInt("min_build", sc.getInt("min_build"));
        editor.apply();
    }

    public static boolean isIranCountry(SharedPreferences prefs) {
        // Comparing from the literal keeps this null-safe: no stored country simply gives false.
        return "IR".equals(prefs.getString("country", null));
    }

    /**
     * True when this app's build is older than the minimum build the server asks for.
     */
    public static boolean isBuildBelowMinimum(SharedPreferences prefs, int build) {
        // With no min_build stored the minimum is 0, so any non-negative build passes; build 120
        // against min_build 130 is below.
        return build < prefs.getInt("min_build", 0);
    }

    /**
     * The package that installed this app, null when unknown.
     */
    public static String getClientInfo(Context ctx) {
        // getInstallerPackageName throws IllegalArgumentException only for a package that is not
        // installed, which ctx's own package always is.
        return ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
    }

    /**
     * Imports every certificate in the assets' "ca" folder into prefs, under the alias the VPN
     * profile names it by: "local:" and the SHA-1 of its public key, value the Base64 DER form.
     */
    public static void importCaCertificates(SharedPreferences prefs, AssetManager assets) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            SharedPreferences.Editor editor = prefs.edit();
            // generateCertificates reads every certificate in a file, so a bundle of several
            // certificates gives several entries.
            for (String name : assets.list("ca")) {
                try (InputStream in = assets.open("ca/" + name)) {
                    for (Certificate cert : factory.generateCertificates(in)) {
                        // The key id is the SHA-1 of the encoded public key, 40 hex characters
                        // after "local:", so two certificates with one key share an entry and the
                        // later one wins.
                        byte[] keyId = MessageDigest.getInstance("SHA-1").digest(cert.getPublicKey().getEncoded());
                        editor.putString("local:" + hex(keyId), Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP));
                    }
                }
            }
            // Any exception skips this apply, so nothing from this call is stored, not only the
            // failing file's certificates.
            editor.apply();
        } catch (IOException | GeneralSecurityException e) {
            // a broken file imports nothing
        }
    }

    /**
     * The apps kept out of the VPN: FILTER_NEW_APP_PROXY in the default preferences, package
     * names separated by spaces.
     */
    public static List<String> getFilteredApps(Context ctx) {
        String apps = PreferenceManager.getDefaultSharedPreferences(ctx).getString("FILTER_NEW_APP_PROXY", "");
        List<String> list = new ArrayList<>();
        // Empty pieces from doubled spaces or an empty string are dropped, so the default "" gives
        // an empty list.
        for (String pkg : apps.split(" ")) {
            if (!pkg.isEmpty()) list.add(pkg);
        }
        return list;
    }

    public static void addFilteredApp(String pkg, Context ctx) {
        List<String> list = getFilteredApps(ctx);
        // Adding a package already listed only writes the same list back.
        if (!list.contains(pkg)) list.add(pkg);
        saveFilteredApps(list, ctx);
    }

    public static void removeFilteredApp(String pkg, Context ctx) {
        List<String> list = getFilteredApps(ctx);
        // Removes one occurrence; a package not listed leaves the list unchanged, though it is
        // still written back.
        list.remove(pkg);
        saveFilteredApps(list, ctx);
    }

    public static void saveFilteredApps(List<String> list, Context ctx) {
        // Joined with single spaces, the form getFilteredApps splits.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("FILTER_NEW_APP_PROXY", TextUtils.join(" ", list)).apply();
    }
}
