package app.allezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import app.util2.CommonUtils;
import app.vpn.network.TlsSocketFactory;

import com.flashsocket.vpn.wine.utils.Utils;

import http.c0;
import http.e0;
import http.i;
import http.o;
import http.t;
import http.u;
import http.w;
import http.x;
import http.z;
import e.f0.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {
    public final t mediaType = t.b("application/octet-stream");
    public u client;

    public AccountApi() {
        u.b_2 builder = new u.b_2();
        u baseClient = new u(builder);
        builder = new u.b_2(baseClient);
        builder.y = c_2.a("timeout", 10, TimeUnit.SECONDS);
        builder.A = c_2.a("timeout", 10, TimeUnit.SECONDS);
        builder.z = c_2.a("timeout", 10, TimeUnit.SECONDS);
        // force TLS 1.2 on API levels below 22
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                builder.a(new TlsSocketFactory(sslContext.getSocketFactory()));
                i.a_2 specBuilder = new i.a_2(i.g_3);
                specBuilder.a(new e0[]{e0.TLS_1_2});
                i spec = new i(specBuilder);
                List<i> specs = new ArrayList<>();
                specs.add(spec);
                specs.add(i.h);
                specs.add(i.i);
                builder.d = c_2.a(specs);
            } catch (Exception ignored) {
            }
        }
        this.client = new u(builder);
    }

    public final String post(String rawUrl, String rawData, AccountConfig config) throws IOException {
        final String encryptedRawData = AesCodec.encrypt(rawData, config.iv, config.key);
        if (encryptedRawData == null) {
            return null;
        }
        z body = z.a(this.mediaType, encryptedRawData);
        x.a_2 builder = new x.a_2();
        builder.a("Content-Type", "application/octet-stream");
        builder.a("Content-Length", String.valueOf(encryptedRawData.length()));
        builder.a(rawUrl);
        builder.a("POST", body);
        x request = builder.a();
        w call = new w(client, request, false);
        call.d = ((o) client.g).a;
        final c0 responseBody = call.a().g;
        if (responseBody == null) {
            return null;
        }
        return responseBody.n();
    }

    public final boolean register(Context ctx, SharedPreferences prefs, String baseUrl, AccountConfig config) {
        String deviceId = deviceId(ctx, config);
        String accessPoint = baseUrl + config.saltB;
        String pwd = new StringBuilder(Utils.md5Hex(deviceId + "PWD_SALT").substring(6, 15)).reverse().toString();
        long timestamp = CommonUtils.now();
        String model = Utils.getDeviceName();
        String deviceId2 = deviceId(ctx, config);
        String osv = Build.VERSION.RELEASE;

        StringBuilder builder = new StringBuilder();
        builder.append("{\"name\": \"");
        builder.append(deviceId);
        builder.append("\", \"pwd\": \"");
        builder.append(pwd);
        builder.append("\", \"av\": \"");
        builder.append(config.appVersion);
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
        boolean v;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        v = false;
        if (cm != null) {
            try {
                for (Network net : cm.getAllNetworks()) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(net);
                    if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        v = true;
                        break;
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
        builder.append(v);

        builder.append("\", \"inf\": \"");
        builder.append(ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()));
        builder.append("\", \"sign\": \"");
        CommonUtils.appendFourTo(builder, sign(deviceId, timestamp, config), "\", \"ov\": \"", osv, "\", \"pn\": \"");
        builder.append(ctx.getPackageName());
        builder.append("\", \"group\": \"");
        builder.append("android");
        builder.append("\"}");
        try {
            if (handleResponse(prefs, ctx, post(accessPoint, builder.toString(), config), config)) {
                SessionStore.saveUserName(prefs, deviceId);
                return true;
            }
        } catch (IOException | JSONException ignored) {
        }

        return false;
    }

    public final boolean handleResponse(final SharedPreferences prefs, final Context ctx, final String response, AccountConfig config) throws JSONException {
        if (response == null) return false;
        final String decrypted = AesCodec.decrypt(response, config.iv, config.key);
        if (decrypted == null) return false;

        final JSONObject json = new JSONObject(decrypted);
        final int statusCode = json.getInt("code");
        if (statusCode != 200) return false;

        return SessionStore.saveSession(prefs, ctx, json);
    }

    public boolean requestWithFallback(Context ctx, SharedPreferences prefs, String clientName, AccountConfig config) {
        if (sendRequest(prefs, ctx, clientName, config.defaultUrl, config)) return true;
        String pickedServer = pickBaseUrl(prefs, config);
        return sendRequest(prefs, ctx, clientName, pickedServer, config);
    }

    public boolean registerWithFallback(Context ctx, SharedPreferences prefs, AccountConfig config) {
        if (register(ctx, prefs, config.defaultUrl, config)) return true;
        String pickedServer = pickBaseUrl(prefs, config);
        return register(ctx, prefs, pickedServer, config);
    }

    public final String pickBaseUrl(SharedPreferences prefs, AccountConfig config) {
        final String picked = config.baseUrls[Utils.randomInRange(0, config.baseUrls.length - 1)];
        return picked != null ? picked : prefs.getString("baseUrl", config.defaultUrl);
    }

    public final boolean sendRequest(SharedPreferences prefs, Context ctx, String clientName, String baseUrl, AccountConfig config) {
        final String accessPoint = baseUrl + config.saltA;
        final String pwd = new StringBuilder(Utils.md5Hex(clientName + "PWD_SALT").substring(6, 15)).reverse().toString();
        final String model = Utils.getDeviceName();
        final long timestamp = CommonUtils.now();

        StringBuilder builder = new StringBuilder();
        builder.append("{\"name\": \"");
        builder.append(clientName);
        builder.append("\", \"pwd\": \"");
        builder.append(pwd);
        builder.append("\", \"av\": \"");
        CommonUtils.appendFourTo(builder, config.appVersion, "\", \"de\": \"", model, "\", \"ts\": \"");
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

    public final String deviceId(Context ctx, AccountConfig config) {
        return config.deviceIdPrefix + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final String sign(String clientName, long timestamp, AccountConfig config) {
        return Utils.md5Hex(CommonUtils.newBuilderFrom(clientName).append(config.signSalt).append(timestamp).toString());
    }

    public static String getLocaleCode() {
        final Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
