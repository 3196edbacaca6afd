package app.netconfig;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfigTask extends ConfigUploader {
    public ConfigRequest request;
    public Context context2;
    public ExecutorService executor
            = Executors.newSingleThreadExecutor();
    public String appKey;


    public ConfigTask(Context context, String appKey, ConfigRequest request) {
        super(context, appKey);
        this.request = request;
        this.context2 = context;
        this.appKey = appKey;
        executor.execute(() -> {
            try {
                uploadConfig(request);
            } catch (Exception e) {
            }
        });
        // the thread ends once the upload has run
        executor.shutdown();
    }


}
