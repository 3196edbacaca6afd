package app.netconfig;

import android.content.Context;
import android.os.Build;

import app.util2.CommonUtils;
import app.ads.ConfigStore;

import http.a0;
import http.e0;
import http.i;
import http.o;
import http.t;
import http.u;
import http.w;
import http.x;
import http.z;
import e.f0.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigUploader extends ConfigStore {
    public final t mediaType = t.b("application/octet-stream");
    public u client;

    public ConfigUploader(Context context, String appKey) {
        super(context, appKey);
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
                builder.a(new Tls12SocketFactory(sslContext.getSocketFactory()));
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

    public void uploadConfig(ConfigRequest req) throws JSONException {
        String primaryRequestUrl = req.primaryUrl;
        String fallbackRequestUrl = req.fallbackUrl;
        String aesKey = req.aesKey;
        String aesIv = req.aesIv;
        long timeStamp = CommonUtils.now();
        String requestContent = "{\"name\": \"" + req.name + "\", \"ts\": \"" + timeStamp +
                "\", \"av\": \"" + req.appVersion + "\",  \"inf\": \"" + req.installer + "" + "\",  \"pn\": \"" + req.packageName + "\"}";
        String encryptedConfig = postPayload(primaryRequestUrl, requestContent, aesKey, aesIv);
        if (encryptedConfig == null) {
            encryptedConfig = postPayload(fallbackRequestUrl, requestContent, aesKey, aesIv);
            if (encryptedConfig == null) {
                return;
            }
        }

        String config_json = AesCipher.decrypt(encryptedConfig, aesIv, aesKey);
        if (config_json == null) {
            return;
        }

        JSONObject configs = new JSONObject(config_json);
        int status_code = configs.getInt("code");
        if (status_code == 200) {
            JSONObject configData = configs.getJSONObject("data");
            ConfigTask task = (ConfigTask) this;
            try {
                ConfigStore.parseConfig(configData);
                // cache the config encrypted in shared preferences
                String encryptedCache = AesCipher.encrypt(configData.toString(), "YOUR_AES_IV_16B_", "YOUR_AES_KEY_16B");
                task.context2.getSharedPreferences("electricity_config_data", Context.MODE_PRIVATE).edit().putString("W2C5R8", encryptedCache).apply();
            } catch (JSONException e) {
                String loggerss = "-----------------configResponse error: " + e;
                ConfigStore.loadFallbackConfig(task.context2, task.appKey);
            }
        }
    }

    public final String postPayload(String url, String rawData, String aesKey, String aesIv) {
        String encryptedRawData = AesCipher.encrypt(rawData, aesIv, aesKey);
        if (encryptedRawData == null) {
            return null;
        }
        z body = z.a(this.mediaType, encryptedRawData);
        x.a_2 builder = new x.a_2();
        builder.a("Content-Type", "application/octet-stream");
        builder.a("Content-Length", String.valueOf(encryptedRawData.length()));
        builder.a(url);
        builder.a("POST", body);
        x request = builder.a();
        w call = new w(client, request, false);
        call.d = ((o) client.g).a;
        a0 response = call.a();
        if (response.g == null || response.c != 200) {
            return null;
        }
        return response.g.n();
    }

}
