/*
 * Registers and logs in this device against an account server by HTTP POST with an AES-encrypted
 * body, then stores the returned session. register and login each build a JSON text by hand. post
 * encrypts that text with the ServerConfig IV and key and sends it. handleResponse decrypts the
 * reply, checks its code and passes the parsed object to SessionStore.saveSession. The
 * WithFallback variants retry once against a backup base URL from pickBaseUrl, and every call
 * blocks on the network, so ServerCheckTask and ProfileSendTask run them in the background.
 */
package app.allezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import app.config.ServerConfig;
import app.util2.CommonUtils;
import app.vpn.network.TlsSocketFactory;

import com.flashsocket.vpn.wine.utils.Utils;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {
    public final MediaType mediaType = MediaType.parse("application/octet-stream");
    /**
     * Built once in the constructor and shared by every call, so the timeouts and connection pool
     * apply to all requests of this instance.
     */
    public OkHttpClient client;

    /**
     * Sets 10-second connect, read and write timeouts, and below API 22 also tries to restrict TLS
     * to 1.2; any exception there leaves OkHttp's default socket factory and connection specs in
     * place.
     */
    public AccountApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Building a client and calling newBuilder gives a builder copied from a default client,
        // so the settings below start from OkHttp defaults.
        builder = builder.build().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        // force TLS 1.2 on API levels below 22
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2});
                ConnectionSpec spec = specBuilder.build();
                // The TLS 1.2-only spec comes first, then COMPATIBLE_TLS, and CLEARTEXT is what
                // lets this client reach plain http URLs.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(spec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } catch (Exception ignored) {
            }
        }
        this.client = builder.build();
    }

    /**
     * Encrypts rawData with config.cipherIv and config.cipherKey, posts it to rawUrl and returns
     * the raw reply text, which the caller still has to decrypt. Returns null when encryption
     * fails or the response has no body, and network failures surface as IOException. The HTTP
     * status is not checked here, so the body of any status is returned.
     */
    public final String post(String rawUrl, String rawData, ServerConfig config) throws IOException {
        final String encryptedRawData = AesCodec.encrypt(rawData, config.cipherIv, config.cipherKey);
        if (encryptedRawData == null) {
            return null;
        }
        RequestBody body = RequestBody.create(this.mediaType, encryptedRawData);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/octet-stream");
        // Base64 output is ASCII, so the character count equals the byte count sent.
        builder.addHeader("Content-Length", String.valueOf(encryptedRawData.length()));
        builder.url(rawUrl);
        builder.method("POST", body);
        Request request = builder.build();
        Call call = client.newCall(request);
        // execute blocks the calling thread until the response arrives or a 10-second timeout
        // expires.
        final ResponseBody responseBody = call.execute().body();
        if (responseBody == null) {
            return null;
        }
        // string reads the whole body and closes it.
        return responseBody.string();
    }

    /**
     * Registers this device under the deviceId name at baseUrl plus config.registerPath. Returns
     * true only when the reply decrypts, its code is 200 and the session is stored, and the name
     * is then saved as USER_NAME. IOException and JSONException give false, and other runtime
     * exceptions reach the caller.
     */
    public final boolean register(Context ctx, SharedPreferences prefs, String baseUrl, ServerConfig config) {
        String deviceId = deviceId(ctx, config);
        String accessPoint = baseUrl + config.registerPath;
        // Takes characters 6 to 14 of the Utils.md5Hex result over the name plus a fixed suffix
        // and reverses them. A hex string starting 0123456789abcdef gives the slice 6789abcde and
        // pwd edcba9876.
        String pwd = new StringBuilder(Utils.md5Hex(deviceId + "PWD_SALT").substring(6, 15)).reverse().toString();
        // Read once so the ts field and the sign value come from the same instant.
        long timestamp = CommonUtils.now();
        String model = Utils.getDeviceName();
        String deviceId2 = deviceId(ctx, config);
        String osv = Build.VERSION.RELEASE;

        // Every value, including the numeric ts and the boolean vf, is written between quotes as a
        // string.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"name\": \"");
        builder.append(deviceId);
        builder.append("\", \"pwd\": \"");
        builder.append(pwd);
        builder.append("\", \"av\": \"");
        builder.append(config.version);
        builder.append("\", \"de\": \"");
        builder.append(model);
        builder.append("\", \"l\": \"");
        builder.append(getLocaleCode());
        builder.append("\", \"sn\": \"");
        builder.append(deviceId2);
        builder.append("\", \"ts\": \"");
        builder.append(timestamp);
        builder.append("\", \"vf\": \"");
        // whether any network uses the VPN transport
        boolean vpnActive;
        // A null ConnectivityManager, or a SecurityException while listing networks, leaves
        // vpnActive false.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        vpnActive = false;
        if (cm != null) {
            try {
                for (Network net : cm.getAllNetworks()) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        vpnActive = true;
                        break;
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
        builder.append(vpnActive);

        builder.append("\", \"inf\": \"");
        // getInstallerPackageName can return null, and StringBuilder then appends the text null.
        builder.append(ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()));
        builder.append("\", \"sign\": \"");
        // Supplies, in order, the sign value, the ov key, the OS release and the pn key.
        CommonUtils.appendFourTo(builder, sign(deviceId, timestamp, config), "\", \"ov\": \"", osv, "\", \"pn\": \"");
        builder.append(ctx.getPackageName());
        builder.append("\", \"group\": \"");
        builder.append("android");
        builder.append("\"}");
        try {
            // A null from post becomes false in handleResponse.
            if (handleResponse(prefs, ctx, post(accessPoint, builder.toString(), config), config)) {
                SessionStore.saveUserName(prefs, deviceId);
                return true;
            }
        } catch (IOException | JSONException ignored) {
        }

        return false;
    }

    /**
     * Decrypts response with the config IV and key, parses it and stores the session when code is
     * 200. A null response, a failed decryption or any other code gives false. A reply that is not
     * JSON or lacks code throws JSONException, which register and login both catch.
     */
    public final boolean handleResponse(final SharedPreferences prefs, final Context ctx, final String response, ServerConfig config) throws JSONException {
        if (response == null) return false;
        final String decrypted = AesCodec.decrypt(response, config.cipherIv, config.cipherKey);
        if (decrypted == null) return false;

        final JSONObject json = new JSONObject(decrypted);
        final int statusCode = json.getInt("code");
        if (statusCode != 200) return false;

        // saveSession returns true whenever it does not throw, so true here means msg held its sc
        // and vpn parts.
        return SessionStore.saveSession(prefs, ctx, json);
    }

    /**
     * Tries config.baseUrl, then once a URL from pickBaseUrl; at most two requests, and the second
     * result is final.
     */
    public boolean loginWithFallback(Context ctx, SharedPreferences prefs, String clientName, ServerConfig config) {
        if (login(prefs, ctx, clientName, config.baseUrl, config)) return true;
        String pickedServer = pickBaseUrl(prefs, config);
        return login(prefs, ctx, clientName, pickedServer, config);
    }

    /**
     * Same two-step pattern for register; a successful second attempt also stores USER_NAME.
     */
    public boolean registerWithFallback(Context ctx, SharedPreferences prefs, ServerConfig config) {
        if (register(ctx, prefs, config.baseUrl, config)) return true;
        String pickedServer = pickBaseUrl(prefs, config);
        return register(ctx, prefs, pickedServer, config);
    }

    public final String pickBaseUrl(SharedPreferences prefs, ServerConfig config) {
        final String picked = config.backupUrls[Utils.randomInRange(0, config.backupUrls.length - 1)];
        // A null backup entry falls back to the stored baseUrl preference, or to config.baseUrl
        // when that is absent.
        return picked != null ? picked : prefs.getString("baseUrl", config.baseUrl);
    }

    /**
     * Logs in as clientName at baseUrl plus config.loginPath. Unlike register, it sends the
     * package name as pg and omits vf, ov and sn. Any exception gives false.
     */
    public final boolean login(SharedPreferences prefs, Context ctx, String clientName, String baseUrl, ServerConfig config) {
        final String accessPoint = baseUrl + config.loginPath;
        // Derived the same way as in register, so one name always yields the same nine-character
        // pwd.
        final String pwd = new StringBuilder(Utils.md5Hex(clientName + "PWD_SALT").substring(6, 15)).reverse().toString();
        final String model = Utils.getDeviceName();
        final long timestamp = CommonUtils.now();

        StringBuilder builder = new StringBuilder();
        builder.append("{\"name\": \"");
        builder.append(clientName);
        builder.append("\", \"pwd\": \"");
        builder.append(pwd);
        builder.append("\", \"av\": \"");
        // Supplies, in order, the app version, the de key, the device model and the ts key.
        CommonUtils.appendFourTo(builder, config.version, "\", \"de\": \"", model, "\", \"ts\": \"");
        builder.append(timestamp);
        builder.append("\", \"inf\": \"");
        builder.append(ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()));
        builder.append("\", \"pg\": \"");
        builder.append(ctx.getPackageName());
        builder.append("\", \"sign\": \"");
        builder.append(sign(clientName, timestamp, config));
        builder.append("\", \"l\": \"");
        builder.append(getLocaleCode());
        builder.append("\"}");

        try {
            return handleResponse(prefs, ctx, post(accessPoint, builder.toString(), config), config);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Prefixes the ANDROID_ID secure setting with config.namePrefix; a null setting makes the name
     * end in the text null.
     */
    public final String deviceId(Context ctx, ServerConfig config) {
        return config.namePrefix + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hex MD5 from Utils.md5Hex over a builder started from clientName, with config.passphrase and
     * then the timestamp appended; callers pass the same timestamp they send as ts.
     */
    public final String sign(String clientName, long timestamp, ServerConfig config) {
        return Utils.md5Hex(CommonUtils.newBuilderFrom(clientName).append(config.passphrase).append(timestamp).toString());
    }

    public static String getLocaleCode() {
        final Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen: en and US give en-US, and a locale without a
        // country gives en- with a trailing hyphen.
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
