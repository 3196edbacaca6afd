/*
 * Fetches remote configuration by POSTing an AES-encrypted request to a primary URL, then to a
 * fallback URL if that fails. It decrypts the reply, applies it through ConfigStore.parseConfig
 * and caches it encrypted in preferences. The constructor sets up OkHttp as AccountApi does,
 * forcing TLS 1.2 through Tls12SocketFactory below API 22. ConfigTask drives uploadConfig on a
 * worker thread.
 */
package app.netconfig;

import android.content.Context;
import android.os.Build;

import app.util2.CommonUtils;
import app.ads.ConfigStore;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigUploader extends ConfigStore {
    public final MediaType mediaType = MediaType.parse("application/octet-stream");
    public OkHttpClient client;

    /**
     * The TLS 1.2 setup is best effort; any exception leaves OkHttp's defaults.
     */
    public ConfigUploader(Context context, String assetName) {
        super(context, assetName);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = builder.build().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        // force TLS 1.2 on API levels below 22
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2});
                ConnectionSpec spec = specBuilder.build();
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
     * Returns silently when both posts fail or the reply does not decrypt, and does nothing when
     * code is not 200. A reply without code or data throws JSONException to the caller.
     */
    public void uploadConfig(ConfigRequest req) throws JSONException {
        String primaryRequestUrl = req.primaryUrl;
        String fallbackRequestUrl = req.fallbackUrl;
        String aesKey = req.aesKey;
        String aesIv = req.aesIv;
        long timeStamp = CommonUtils.now();
        // Every field, including ts, is sent as a quoted string, and inf carries req.installer.
        String requestContent = "{\"name\": \"" + req.name + "\", \"ts\": \"" + timeStamp +
                "\", \"av\": \"" + req.appVersion + "\",  \"inf\": \"" + req.installer + "" + "\",  \"pn\": \"" + req.packageName + "\"}";
        // postPayload takes the key before the IV, the reverse of AesCipher's string helpers.
        String encryptedConfig = postPayload(primaryRequestUrl, requestContent, aesKey, aesIv);
        if (encryptedConfig == null) {
            encryptedConfig = postPayload(fallbackRequestUrl, requestContent, aesKey, aesIv);
            if (encryptedConfig == null) {
                return;
            }
        }

        String configJson = AesCipher.decrypt(encryptedConfig, aesIv, aesKey);
        if (configJson == null) {
            return;
        }

        JSONObject configs = new JSONObject(configJson);
        int statusCode = configs.getInt("code");
        if (statusCode == 200) {
            JSONObject configData = configs.getJSONObject("data");
            // Requires this to be a ConfigTask, whose fields supply the context and asset name
            // used below.
            ConfigTask task = (ConfigTask) this;
            try {
                ConfigStore.parseConfig(configData);
                // cache the config encrypted in shared preferences
                String encryptedCache = AesCipher.encrypt(configData.toString(), "YOUR_AES_IV_16B_", "YOUR_AES_KEY_16B");
                // Stored under W2C5R8 in the electricity_config_data preferences; apply writes
                // asynchronously.
                task.configContext.getSharedPreferences("electricity_config_data", Context.MODE_PRIVATE).edit().putString("W2C5R8", encryptedCache).apply();
            } catch (JSONException e) {
                // A JSONException from parsing or caching falls back to the config in the app
                // assets under configAssetName.
                ConfigStore.loadFromAssets(task.configContext, task.configAssetName);
            }
        }
    }

    /**
     * Returns the raw reply text for a 200 response with a body and null otherwise. Encryption
     * failure also yields null, so uploadConfig moves on to the fallback URL.
     */
    public final String postPayload(String url, String rawData, String aesKey, String aesIv) {
        String encryptedRawData = AesCipher.encrypt(rawData, aesIv, aesKey);
        if (encryptedRawData == null) {
            return null;
        }
        RequestBody body = RequestBody.create(this.mediaType, encryptedRawData);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/octet-stream");
        builder.addHeader("Content-Length", String.valueOf(encryptedRawData.length()));
        builder.url(url);
        builder.method("POST", body);
        Request request = builder.build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.body() == null || response.code() != 200) {
                // Closing releases the connection when the body is not read.
                response.close();
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            // unreachable or cut off: null, as for any failed post, so the fallback URL is tried
            return null;
        }
    }

}
