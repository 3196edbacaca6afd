/*
 * Collects static helpers: permission and installer checks, a tablet test, a two-hour session
 * timer kept in preferences, process lookup and shutdown, status bar height and a region gate. The
 * session timer works as a pair: storeCurrentTime writes the current epoch seconds under
 * ARMADA_TIME, and isSessionExpired compares the current time against that value. isRegionAllowed
 * builds on isInstalledFromPlayStore.
 */
package app.vpn.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VpnUtils {


    public static boolean appRequestsPermission(
            Context context,
            String packageName,
            String permission
    ) {
        PackageManager pm = context.getPackageManager();
        String[] requestedPermissions = null;
        try {
            // An unknown package leaves the array null, so the method returns false instead of
            // throwing.
            requestedPermissions = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (requestedPermissions != null) {
            for (String requestedPermission : requestedPermissions) {
                // TextUtils.equals compares by value and treats two nulls as equal.
                if (TextUtils.equals(requestedPermission, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size class, so large and xlarge layouts both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInstalledFromPlayStore(Context context) {
        try {
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // Only the two listed installer package names are accepted; a null installer or any
            // exception gives false.
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSessionExpired(SharedPreferences sharedPreferences) {
        int ArmadaTime = 0;
        try {
            ArmadaTime = sharedPreferences.getInt("ARMADA_TIME", 0);
        } catch (NullPointerException ignored) {
        }

        // A null preferences object or no stored time leaves 0, which never counts as expired.
        if (ArmadaTime == 0) {
            return false;
        }

        int currentTime = (int) (new Date().getTime() / 1000);
        int useTime = currentTime - ArmadaTime;
        // The difference is in seconds since storeCurrentTime; for example, stored 1000 and now
        // 8201 give 7201, which exceeds the two-hour limit of 7200.
        return useTime > 7200;
    }

    public static void exitApplication(@NonNull Activity activity) {
        // Finish the activity
        activity.finish();

        // Clear all tasks associated with the app
        ActivityManager manager = (ActivityManager) activity.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // finishAndRemoveTask finishes each of the app's tasks and removes it from recents
            // before the process is killed.
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                task.finishAndRemoveTask();
            }
        }

        // Terminate the process
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    @Nullable
    public static String getProcessNameByPid(@NonNull Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return null;
        }

        final List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo p : processInfoList) {
                // Returns the name of the first running process whose pid matches, or null when
                // none does.
                if (p.pid == pid) {
                    return p.processName;
                }
            }
        }

        return null;
    }

    public static void storeCurrentTime(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores epoch seconds cast to int, the same unit that isSessionExpired reads back.
        editor.putInt("ARMADA_TIME", (int) (new Date().getTime() / 1000));
        editor.apply();
    }



    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name at runtime.
        return resources.getDimensionPixelSize(
                resources.getIdentifier("status_bar_height", "dimen", "android")
        );
    }


    public static boolean isRegionAllowed(Context context, SharedPreferences sharedPreferences) {
        final String locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        // A fa-IR default locale blocks the app unless it was installed from the Play Store.
        if (locale.toLowerCase().equalsIgnoreCase("fa-ir") && !isInstalledFromPlayStore(context))
            return false;

        final List<String> excludeCountries = Arrays.asList("IR", "SY", "YE", "IN");
        String myCountry = sharedPreferences.getString("country", null);

        // A stored country code in the list is allowed only for Play Store installs; a missing
        // country is not in the list, so it passes.
        if (excludeCountries.contains(myCountry)) {
            return isInstalledFromPlayStore(context);
        }

        return true;
    }

}
