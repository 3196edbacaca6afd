/*
 * Holds the rating-dialog settings in a lazily created singleton and decides whether the dialog
 * should appear. getInstance must run before shouldShowRateDialog, which reads the static instance
 * and then checks stored consent and the connect count.
 */
package rate.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.albevo.rate.RatingDialog;

import java.util.Arrays;

public class RateManager {

    public final Context appContext;  // 上下文
    public RatingDialog.Options dialogBuilder;  // 对话框构造器
    public static RateManager instance;  // 单例对象

    // 对话框设置
    public int requiredConnects = 3; // 弹出Dialog所需的连接数
    public int shareConnectThreshold = 2;
    public boolean forceShow = false;  // 强制弹出对话框
    public int[] excludedSdkVersions = new int[]{};  // 不需要弹出对话框的SDK版本


    public RateManager(Context context) {
        // Keeps only the application context, so the singleton does not hold an activity that was
        // passed in.
        this.appContext = context.getApplicationContext();  // 上下文
        this.dialogBuilder = new RatingDialog.Options(context.getApplicationContext());  // 创建对话框构造器
    }

    public static RateManager getInstance(@NonNull Context context) {
        // Double-checked locking: the lock is taken only while no instance exists; a later call's
        // context is ignored.
        if (instance == null) {
            synchronized (RateManager.class) {
                if (instance == null) {
                    instance = new RateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return 是否显示对话框
     */
    public static boolean shouldShowRateDialog() {
        RateManager instance = RateManager.instance;
        if (instance == null) return false;
        if (instance.forceShow) return true;  // 如果强制弹出对话框，则弹出
        // Missing keys count as consent given and zero connects. The SDK check uses binary search,
        // so excludedSdkVersions must be sorted ascending; the default empty array excludes
        // nothing.
        SharedPreferences sharedPreferences = instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // 用户是否愿意反馈并是否可以弹出对话框
        boolean isAgreeShowDialog = sharedPreferences.getBoolean("android_rate_is_agree_show_dialog", true);
        // 版本号是否在给定列表中
        boolean isVersionExcluded = Arrays.binarySearch(instance.excludedSdkVersions, Build.VERSION.SDK_INT) >= 0;
        // 是否已经使用了requiredConnects次
        int connectCount = sharedPreferences.getInt("android_rate_connect_count", 0);
        // Requires an exact match: with requiredConnects 3, counts 2 and 4 both give false.
        boolean hasUsedRequiredTimes = connectCount == instance.requiredConnects;
        return isAgreeShowDialog && !isVersionExcluded && hasUsedRequiredTimes;
    }

}
