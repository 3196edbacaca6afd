/*
 * Starts a config upload on its own single worker thread as soon as it is constructed. It keeps
 * the context and asset name that uploadConfig reads back through a cast.
 */
package app.netconfig;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfigTask extends ConfigUploader {
    public ConfigRequest request;
    public Context configContext;
    public ExecutorService executor
            = Executors.newSingleThreadExecutor();
    public String configAssetName;


    public ConfigTask(Context context, String assetName, ConfigRequest request) {
        super(context, assetName);
        this.request = request;
        this.configContext = context;
        this.configAssetName = assetName;
        // The fields are set before the job is queued because uploadConfig reads configContext and
        // configAssetName from this object on the worker thread.
        executor.execute(() -> {
            try {
                // Exceptions, such as a JSONException from a reply without data, are dropped here.
                uploadConfig(request);
            } catch (Exception e) {
            }
        });
        // the thread ends once the upload has run
        executor.shutdown();
    }


}
