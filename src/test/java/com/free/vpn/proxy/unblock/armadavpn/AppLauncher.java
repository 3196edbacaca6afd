package com.free.vpn.proxy.unblock.armadavpn;

import accountserver.AccountServer;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.vpn.util.VpnState;
import com.free.vpn.proxy.unblock.armadavpn.activity.MainActivity;
import com.google.android.gms.ads.AdActivity;
import java.io.File;
import java.io.FileOutputStream;
import lib.vpn.ipsec.android.logic.VpnStateService.ConnectionState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: runs the app as its users run it here, with Robolectric as the Android host
 * and the account server stand-in on loopback, and prints what the screen shows at each step.
 * Not a test: `mvn -B -q test -Dtest=AppLauncher` (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    MainActivity activity;

    @Test
    public void run() throws Exception {
        AccountServer server = AppHost.start();
        say("account server stand-in at " + System.getProperty("armada.account.url"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        say("launched " + activity.getApplication().getClass().getSimpleName() + " / MainActivity; splash "
                + visible(activity.splashContainer));
        AppHost.run(8000);
        if (Shadows.shadowOf(activity).peekNextStartedActivity() != null) {
            ActivityController<AdActivity> ad = AppHost.openStarted(main, AdActivity.class);
            say("splash shows an interstitial: \"" + ((TextView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0)).getText() + "\"; the user closes it");
            ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
            AppHost.closeTop(ad, main);
        }
        AppHost.until(() -> activity.splashContainer.getVisibility() == View.GONE
                && activity.prefs.getString("USER_NAME", null) != null);
        say("splash " + visible(activity.splashContainer) + "; registered as " + activity.prefs.getString("USER_NAME", "-"));
        screen();

        say("tap " + activity.connectButton.getText());
        activity.connectButton.performClick();
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (consent != null) {
            say("VPN consent asked: the user allows it");
            Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        AppHost.run(300);
        screen();
        AppHost.until(() -> AppHost.stateService.state == ConnectionState.CONNECTED);
        AppHost.run(3000);
        screen();
        write(new File("target/main-screen.png"));
        AppHost.close(main);
        AppHost.stop(server);
    }

    void screen() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String notification = "none";
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            notification = n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT);
        }
        say("state " + VpnState.getInstance().state + " (service " + AppHost.stateService.state + ")"
                + " | server " + activity.prefs.getString("SelectedServerName", "Auto Select")
                + " | timer " + (activity.timerView.getVisibility() == View.VISIBLE ? activity.timerView.getText() : "hidden")
                + " | button " + activity.connectButton.getText()
                + " | notification " + notification);
    }

    void write(File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("screenshot of the main screen: " + png.getAbsolutePath());
        } catch (Throwable noNativeGraphics) {
            say("no native graphics on this machine (" + noNativeGraphics + "); the view tree:");
            tree(decor, "  ");
        }
    }

    void tree(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    static String visible(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "gone";
    }

    static void say(String line) {
        System.out.println("[armada] " + line);
    }
}
