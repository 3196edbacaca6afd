/*
 * Static helpers used across the app: dialogs and toasts, component and package queries, a binary
 * patch applier, task waiting, colour blending in linear light, a shell-based ping, token-expiry
 * parsing, dependency-graph validation and a network check. applyPatch reads opcodes from a patch
 * stream and hands each segment to copyRawBytes, which copies bytes from the patch, or to
 * copyPatchSegment, which copies a range of old data. Both share one 16384-byte buffer and are
 * held to the remaining output length. The only shared mutable state is runtimeInstance, created
 * once under the class lock by getTransportRuntime. awaitTask relies on getTaskResult to turn a
 * finished task into a value or an ExecutionException.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.R;
import app.config.ServerConfig;
import app.vpn.ui.CountryCodes;
import app.vpn.util.ViewVisibilityListener;
import app.prefs.SharedPrefs;
import b.a.a.f_2;
import b.a.a.z.g;
import rate.ui.ExitAction;
import rate.ui.core.RateHelper;
import b.f.b.b.a.a.l3;
import b.f.b.b.a.a.t0;
import b.f.b.b.a.h.h;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Apart from the two nested listener classes, everything here is static and needs no instance.
 */
public class CommonUtils {
    public static Context appContext;
    /**
     * Built once by getTransportRuntime and then returned on every later call.
     */
    public static t0 runtimeInstance;

    /**
     * Reads two bytes as little-endian, so {0x34, 0x12} at i gives 0x1234. The & 255 masks stop a
     * negative byte from sign-extending. Index i + 1 must be inside the array.
     */
    public static int readUnsignedShortLe(byte[] bArr, int i) {
        return (bArr[i] & 255) | ((bArr[i + 1] & 255) << 8);
    }

    /**
     * Combines two little-endian shorts, so bytes 01 02 03 04 give 0x04030201. The high short
     * shifted left by 16 can go negative as an int, and masking with 0xFFFFFFFFL after widening
     * keeps the result unsigned.
     */
    public static long readUnsignedIntLe(byte[] bArr, int i) {
        return (((readUnsignedShortLe(bArr, i + 2) << 16) | readUnsignedShortLe(bArr, i)) & 4294967295L);
    }

    /**
     * Shows a non-cancelable notice whose two buttons both close the dialog and then finish ctx if
     * it is an Activity. Only confirm calls ExitAction.perform first.
     */
    public static void showExitDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final View view = LayoutInflater.from(ctx).inflate(R.layout.pop_vpn_helps, null);
        builder.setView(view);
        builder.setCancelable(false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(ctx.getString(R.string.str_notice));
        ((TextView) view.findViewById(R.id.tv_tip)).setText(ctx.getString(R.string.txt_exit_app_alert));
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setText(ctx.getString(R.string.str_exit));
        AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show(), so the views already belong to a showing dialog
        // when the click arrives.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExitAction.perform(ctx);
                // The finish is posted 100 ms later on the dialog's view, so dismiss() below runs
                // first and the activity is not finished while its dialog is still attached.
                view.postDelayed(new Runnable() {
                    public void run() {
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                }, 100);
                dialog.dismiss();
            }
        });
        // Cancel does the same dismiss-then-finish without the exit action, so from this dialog
        // the activity closes either way.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.postDelayed(new Runnable() {
                    public void run() {
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                }, 100);
                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the layout of the exit dialog with different text. The title joins the localized
     * heading, a space and the app's label from PackageManager.
     */
    public static void showTipsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.pop_vpn_helps, null);
        builder.setView(view);
        builder.setCancelable(false);
        // A default text is shown when TIPS_MSG was never stored.
        String tips = context.getSharedPreferences("VPNSelfPrefs", Context.MODE_PRIVATE).getString("TIPS_MSG", "1. Get the latest features!\n2. Bug fixes!");
        ((TextView) view.findViewById(R.id.tv_title)).setText(context.getString(R.string.tips_dialog_title) + " " + context.getApplicationInfo().loadLabel(context.getPackageManager()));
        ((TextView) view.findViewById(R.id.tv_tip)).setText(tips);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Confirm and cancel use the nested listener classes below, which keep the dialog so they
        // can dismiss it.
        view.findViewById(R.id.tv_confirm).setOnClickListener(new TipsConfirmClickListener(context, dialog));
        view.findViewById(R.id.tv_cancel).setOnClickListener(new TipsCancelClickListener(dialog));
    }

    // Enables the component unless it is already enabled, either explicitly or by its manifest default.
    public static void ensureComponentEnabled(PackageManager pm, ComponentName cm, int newState) {
        // An explicit disable skips the manifest lookup and is overridden below.
        int state = pm.getComponentEnabledSetting(cm);
        // Only an explicit ENABLED state returns at once. DEFAULT or any other non-DISABLED state
        // needs the manifest check below.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }
        // Only a DEFAULT-like state reaches this lookup, since an explicit DISABLED goes straight
        // to the enable call.
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            String pkgName = cm.getPackageName();
            String className = cm.getClassName();
            try {
                // With GET_DISABLED_COMPONENTS a component the manifest disables is still listed
                // and its isEnabled() can be read. Each array may be null and is then skipped.
                PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
                ComponentInfo matchedInfo = null;
                // The search stops at the first ComponentInfo whose name equals the class name in
                // the first array that has one.
                ComponentInfo[][] comps = {pkgInfo.activities, pkgInfo.services, pkgInfo.providers};
                int length = comps.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        ComponentInfo[] componentInfoArr = comps[i];
                        if (componentInfoArr != null) {
                            int length2 = componentInfoArr.length;
                            int i2 = 0;
                            while (true) {
                                if (i2 < length2) {
                                    ComponentInfo ci = componentInfoArr[i2];
                                    if (ci.name.equals(className)) {
                                        matchedInfo = ci;
                                        break;
                                    }
                                    i2++;
                                } else {
                                    break;
                                }
                            }
                            if (matchedInfo != null) {
                                break;
                            }
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                // If no match is found, or the match is disabled in the manifest, control falls
                // through to the enable call. A NameNotFoundException also falls through.
                if (matchedInfo != null && matchedInfo.isEnabled()) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // DONT_KILL_APP keeps the app running after the change.
        pm.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first callers share
     * one t0.
     */
    public static synchronized t0 getTransportRuntime(Context context) {
        if (runtimeInstance == null) {
            // The application context is preferred so the long-lived singleton does not hold an
            // Activity. The passed context is used only if getApplicationContext() returns null.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            runtimeInstance = new t0(new l3(context));
        }
        return runtimeInstance;
    }

    /**
     * Rebuilds output from oldData and a patch stream, after checking the 4-byte magic and a
     * version byte of 4. outLen caps the total output, and the return value is the number of bytes
     * written. Opcodes 1 to 246 copy that many literal bytes from the patch. For example, op 5
     * copies the next 5 patch bytes, and op 250 with offset 16 and length 32 copies old bytes 16
     * to 47.
     */
    public static long applyPatch(b.f.b.b.a.c.p oldData, InputStream in, OutputStream out, long outLen) throws IOException {
        int version;
        byte[] buffer = new byte[16384];
        DataInputStream diffDataIn = new DataInputStream(new BufferedInputStream(in, 4096));
        // DataInputStream reads big-endian, so all offsets and lengths below are big-endian,
        // unlike the little-endian helpers above.
        int magic = diffDataIn.readInt();
        if (magic != -771763713) {
            throw new b.f.b.b.a.c.o("Unexpected magic=" + String.format("%x", Integer.valueOf(magic)));
        } else if ((version = diffDataIn.read()) != 4) {
            throw new b.f.b.b.a.c.o("Unexpected version=" + version);
        } else {
            long outputOffset = 0;
            try {
                while (true) {
                    // Recomputed before each op so every copy helper can reject a segment longer
                    // than what remains of outLen.
                    long outRemaining = outLen - outputOffset;
                    int op = diffDataIn.read();
                    // read() returns -1 at end of stream. Reaching it before a 0 opcode means the
                    // patch ended without its terminator.
                    if (op != -1) {
                        if (op == 0) {
                            break;
                        }
                        // 247-255 carry explicit lengths and offsets; any other op copies that many raw bytes.
                        switch (op) {
                            // 247 and 248 copy literal bytes whose length is a 2-byte unsigned or
                            // 4-byte signed value. A negative 4-byte length is rejected inside
                            // copyRawBytes.
                            case 247:
                                int copyLength = diffDataIn.readUnsignedShort();
                                copyRawBytes(buffer, diffDataIn, out, copyLength, outRemaining);
                                outputOffset += copyLength;
                                break;
                            case 248:
                                int copyLength2 = diffDataIn.readInt();
                                copyRawBytes(buffer, diffDataIn, out, copyLength2, outRemaining);
                                outputOffset += copyLength2;
                                break;
                            // 249 to 255 copy from oldData. The opcode sets the width of the
                            // offset (2, 4 or 8 bytes) and of the length (1, 2 or 4 bytes). A
                            // 1-byte length read as -1 means the patch ended early.
                            case 249:
                                long inputOffset = diffDataIn.readUnsignedShort();
                                int copyLength3 = diffDataIn.read();
                                if (copyLength3 != -1) {
                                    copyPatchSegment(buffer, oldData, out, inputOffset, copyLength3, outRemaining);
                                    outputOffset += copyLength3;
                                    break;
                                } else {
                                    throw new IOException("Unexpected end of patch");
                                }
                            case 250:
                                long inputOffset2 = diffDataIn.readUnsignedShort();
                                int copyLength4 = diffDataIn.readUnsignedShort();
                                copyPatchSegment(buffer, oldData, out, inputOffset2, copyLength4, outRemaining);
                                outputOffset += copyLength4;
                                break;
                            case 251:
                                long inputOffset3 = diffDataIn.readUnsignedShort();
                                int copyLength5 = diffDataIn.readInt();
                                copyPatchSegment(buffer, oldData, out, inputOffset3, copyLength5, outRemaining);
                                outputOffset += copyLength5;
                                break;
                            case 252:
                                long inputOffset4 = diffDataIn.readInt();
                                int copyLength6 = diffDataIn.read();
                                if (copyLength6 != -1) {
                                    copyPatchSegment(buffer, oldData, out, inputOffset4, copyLength6, outRemaining);
                                    outputOffset += copyLength6;
                                    break;
                                } else {
                                    throw new IOException("Unexpected end of patch");
                                }
                            case 253:
                                long inputOffset5 = diffDataIn.readInt();
                                int copyLength7 = diffDataIn.readUnsignedShort();
                                copyPatchSegment(buffer, oldData, out, inputOffset5, copyLength7, outRemaining);
                                outputOffset += copyLength7;
                                break;
                            case 254:
                                long inputOffset6 = diffDataIn.readInt();
                                int copyLength8 = diffDataIn.readInt();
                                copyPatchSegment(buffer, oldData, out, inputOffset6, copyLength8, outRemaining);
                                outputOffset += copyLength8;
                                break;
                            case 255:
                                long inputOffset7 = diffDataIn.readLong();
                                int copyLength9 = diffDataIn.readInt();
                                copyPatchSegment(buffer, oldData, out, inputOffset7, copyLength9, outRemaining);
                                outputOffset += copyLength9;
                                break;
                            default:
                                copyRawBytes(buffer, diffDataIn, out, op, outRemaining);
                                outputOffset += op;
                                break;
                        }
                    } else {
                        throw new IOException("Patch file overrun");
                    }
                }
            } catch (Throwable th) {
                // Output is flushed even when decoding fails, so bytes already written reach the
                // stream before the exception propagates.
                out.flush();
                throw th;
            }
            out.flush();
            return outputOffset;
        }
    }

    /**
     * Feeds every file in list order into one SHA-256 digest with no separator. The result covers
     * the joined contents, and reordering the list changes it. An empty list gives the digest of
     * empty input.
     */
    public static String hashFiles(List<File> files) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // The stream is closed on both the normal and the failing path. A failure on close
            // during an exception is swallowed so the original error is the one thrown.
            InputStream is = new FileInputStream(file);
            try {
                int count;
                do {
                    count = is.read(buffer);
                    if (count > 0) {
                        digest.update(buffer, 0, count);
                    }
                } while (count != -1);
            } catch (Throwable th) {
                try {
                    is.close();
                } catch (Throwable th2) {
                }
                throw th;
            }
            is.close();
        }
        // The 32-byte digest becomes 43 URL-safe Base64 characters, with no '=' padding and no
        // line breaks.
        return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Parses keyframes with z.a as the value parser, through parseKeyframes with its fixed 1.0f
     * and false arguments.
     */
    public static b.a.a.w.j.d_2 parseInteger(b.a.a.y.t0.c_2 reader, f_2 composition) throws b.a.a.y.t0.b_2 {
        return new b.a.a.w.j.d_2(parseKeyframes(reader, composition, z.a));
    }

    /**
     * Unlike parseKeyframes, this calls c0.a directly with g.a() as the third argument and true as
     * the last.
     */
    public static b.a.a.w.j.f_2 parsePoint(b.a.a.y.t0.c_2 reader, f_2 composition) throws b.a.a.y.t0.b_2 {
        return new b.a.a.w.j.f_2(c0.a(reader, composition, g.a(), h0.a, true));
    }

    /**
     * The y offset is 70 dp converted with dpToPx. On a density-2.0 screen that is 140 px below
     * the top.
     */
    public static void showShortToast(Context context, @StringRes int stringId) {
        String str = context.getString(stringId);
        try {
            // The toast sits 70 dp below the top. Errors while showing are swallowed, but an
            // unknown string id throws from getString above.
            Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, dpToPx(context, 70.0f));
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same placement as showShortToast, but the caller picks the duration. Failures while showing
     * are ignored, while a bad string id still throws from getString.
     */
    public static void showToastWithGravity(Context context, @StringRes int stringId, int duration) {
        String str = context.getString(stringId);
        try {
            Toast toast = Toast.makeText(context, str, duration);
            toast.setGravity(Gravity.TOP, 0, dpToPx(context, 70.0f));
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Showing fades from 0 to alpha and hiding fades to 0. The view is
     * VISIBLE during both fades, and the target visibility goes to ViewVisibilityListener.
     */
    public static void animateVisibility(final View view, final int visibility, float alpha, int duration) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, takes the fade-out path.
        boolean isVisible = visibility == View.VISIBLE;
        if (isVisible) {
            // Alpha is reset only when showing, so a fade-out starts from whatever alpha the view
            // has now.
            view.setAlpha(0.0f);
        }
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(duration).alpha(isVisible ? alpha : 0.0f).setListener(new ViewVisibilityListener(view, visibility));
    }

    /**
     * Copies exactly length bytes from the patch stream to out in chunks of at most 16384, so
     * buffer must hold at least that many bytes. An early end of the patch becomes "patch
     * underrun". A segment longer than outRemaining is rejected before anything is written.
     */
    public static void copyRawBytes(byte[] buffer, DataInputStream diffDataIn, OutputStream out, int length, long outRemaining) throws IOException {
        int remaining = length;
        if (remaining < 0) {
            throw new IOException("copyLength negative");
        } else if (remaining <= outRemaining) {
            while (remaining > 0) {
                try {
                    int chunkSize = Math.min(remaining, 16384);
                    // readFully blocks until the whole chunk is read or throws EOFException.
                    // Unlike a plain read, it never returns a short count.
                    diffDataIn.readFully(buffer, 0, chunkSize);
                    out.write(buffer, 0, chunkSize);
                    remaining -= chunkSize;
                } catch (EOFException e) {
                    throw new IOException("patch underrun");
                }
            }
        } else {
            throw new IOException("Output length overrun");
        }
    }

    /**
     * Copies length bytes of oldData starting at inputOffset. The checks for negative length,
     * negative offset and output overrun all run before any stream is opened.
     */
    public static void copyPatchSegment(byte[] buffer, b.f.b.b.a.c.p oldData, OutputStream out, long inputOffset, int length, long outRemaining) throws IOException {
        if (length < 0) {
            throw new IOException("copyLength negative");
        } else if (inputOffset < 0) {
            throw new IOException("inputOffset negative");
        } else if (length <= outRemaining) {
            try {
                // The q instance is built from oldData, the offset and the length, and zzc()
                // supplies the stream read below. Each chunk of up to 16384 bytes is filled fully
                // before it is written.
                b.f.b.b.a.c.q sectionIn = new b.f.b.b.a.c.q(oldData, inputOffset, length);
                InputStream in = sectionIn.zzc();
                int copyLength = length;
                while (copyLength > 0) {
                    try {
                        int chunkSize = Math.min(copyLength, 16384);
                        int bufferOffset = 0;
                        do {
                            // read may return fewer bytes than asked, so the inner loop keeps
                            // reading into the rest of the chunk. A -1 before the chunk is full
                            // means the old data ended inside the requested range.
                            int bytesRead = in.read(buffer, bufferOffset, chunkSize - bufferOffset);
                            if (bytesRead != -1) {
                                bufferOffset += bytesRead;
                            } else {
                                throw new IOException("truncated input stream");
                            }
                        } while (bufferOffset < chunkSize);
                        out.write(buffer, 0, chunkSize);
                        copyLength -= chunkSize;
                    } catch (Throwable th) {
                        try {
                            in.close();
                        } catch (Throwable th2) {
                        }
                        throw th;
                    }
                }
                in.close();
            } catch (EOFException e) {
                throw new IOException("patch underrun", e);
            }
        } else {
            throw new IOException("Output length overrun");
        }
    }

    /**
     * Blocks the calling thread until the task finishes, then returns its result or throws through
     * getTaskResult. When task.c() is already true it returns at once without waiting.
     */
    public static <ResultT> ResultT awaitTask(@NonNull b.f.b.b.a.h.q<ResultT> task) throws InterruptedException, ExecutionException {
        if (task == null) {
            throw new NullPointerException("Task must not be null");
        } else if (task.c()) {
            return (ResultT) getTaskResult(task);
        } else {
            // Two listeners, j and h, are registered with d_2.b and the same waiter, and task.e()
            // is called after each. The thread then waits on waiter.a. If nothing releases
            // waiter.a, this call never returns.
            b.f.b.b.a.h.r waiter = new b.f.b.b.a.h.r();
            task.b.a(new b.f.b.b.a.h.j(b.f.b.b.a.h.d_2.b, waiter));
            task.e();
            task.b.a(new h(b.f.b.b.a.h.d_2.b, waiter));
            task.e();
            waiter.a.await();
            return (ResultT) getTaskResult(task);
        }
    }

    /**
     * Returns the instance unchanged when it is non-null, so it can wrap a provider's return value
     * in place.
     */
    public static Object checkProvided(Object instance) {
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * When task.d() is true the value of task.b() is returned. Otherwise task.a() becomes the
     * cause of the ExecutionException.
     */
    public static Object getTaskResult(b.f.b.b.a.h.q<?> task) throws ExecutionException {
        if (task.d()) {
            return task.b();
        }
        throw new ExecutionException(task.a());
    }

    public static b.a.a.w.j.b_2 parseFloat(b.a.a.y.t0.c_2 reader, f_2 composition) throws b.a.a.y.t0.b_2 {
        return parseFloat(reader, composition, true);
    }

    /**
     * Returns obj unchanged and throws NullPointerException with str as the message when obj is
     * null. notNull below behaves the same way.
     */
    public static <T> T requireNonNull(T obj, String str) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(str);
    }

    public static <T> T notNull(T obj, String str) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(str);
    }

    /**
     * The lookup error is ignored. Only a failed lookup gives the fixed fallback string, and the
     * versionName is returned as found, even if null.
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return "1.0.1_";
    }

    @SuppressLint("StaticFieldLeak")
    public static Application application;

    /**
     * Reads the Application through ActivityThread by reflection and does not use the application
     * field. A missing class or method, a failed invoke or a null result all become the same
     * NullPointerException. Other reflection errors, such as a SecurityException, are not caught.
     */
    public static Application getApplicationViaReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            if (app != null) {
                return (Application) app;
            }
            throw new NullPointerException("u should init first");
        } catch (NoSuchMethodException e) {
            throw new NullPointerException("u should init first");
        } catch (IllegalAccessException e) {
            throw new NullPointerException("u should init first");
        } catch (InvocationTargetException e) {
            throw new NullPointerException("u should init first");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("u should init first");
        }
    }

    /**
     * s1 must not be null because s1.length() is called. A null s2 is sized and appended as
     * "null", so ("a", null) gives "a:null".
     */
    public static String joinWithColon(String s1, String s2) {
        return new StringBuilder(s1.length() + 1 + String.valueOf(s2).length()).append(s1).append(":").append(s2).toString();
    }

    /**
     * Same rules as joinWithColon with two separators, so ("a", "b", "c") gives "a:b:c".
     */
    public static String joinWithColons(String s1, String s2, String s3) {
        return new StringBuilder(s1.length() + 2 + String.valueOf(s2).length() + String.valueOf(s3).length()).append(s1).append(":").append(s2).append(":").append(s3).toString();
    }

    /**
     * Prefixes the tag, so "Upload" becomes "TransportRuntime.Upload". formatLog builds its tag
     * with this.
     */
    public static String transportTag(String tag) {
        return "TransportRuntime." + tag;
    }

    /**
     * Parses keyframes with o.a as the value parser, through parseKeyframes.
     */
    public static b.a.a.w.j.a_2 parseColor(b.a.a.y.t0.c_2 reader, f_2 composition) throws b.a.a.y.t0.b_2 {
        return new b.a.a.w.j.a_2(parseKeyframes(reader, composition, o.a));
    }

    /**
     * Runs the system ping command and fills an l record. A null host sets b_4 to false and runs
     * nothing. Only a zero exit with a partial loss line sets b_4 to true and stores the average.
     */
    public static b.e.a.a.a.a.f.l pingHost(InetAddress host, b.e.a.a.a.a.f.k options, int count) throws IOException, InterruptedException {
        b.e.a.a.a.a.f.l stats = new b.e.a.a.a.a.f.l(host);
        if (host == null) {
            stats.b_4 = false;
        } else {
            StringBuilder sb = new StringBuilder();
            Runtime runtime = Runtime.getRuntime();
            // options.a is divided by 1000 and raised to at least 1, so 500 becomes 1 and 3000
            // becomes 3. The TTL is likewise at least 1.
            int timeout = Math.max(options.a / 1000, 1);
            int ttl = Math.max(options.b, 1);
            String ipToUse = host.getHostAddress();
            String pingCommand = "ping";
            // ping6 is chosen when e_2.a accepts the address text. If getHostAddress gives null,
            // the host name is pinged instead.
            if (ipToUse != null) {
                if (b.e.a.a.a.a.f.e_2.a(ipToUse)) {
                    pingCommand = "ping6";
                } else {
                    b.e.a.a.a.a.f.e_2.a.matcher(ipToUse).matches();
                }
            } else {
                ipToUse = host.getHostName();
            }
            // Runtime.exec splits this one string on whitespace into the command and its
            // arguments. waitFor blocks until ping exits, and its output is read only afterwards.
            Process process = runtime.exec(pingCommand + " -c " + count + " -W " + timeout + " -t " + ttl + " " + ipToUse);
            process.waitFor();
            switch (process.exitValue()) {
                case 0:
                    InputStream is = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                        sb.append("\n");
                    }
                    String pingOutput = sb.toString();
                    process.destroy();
                    // An exit of 0 still needs a "% packet loss" line that is not "100% packet
                    // loss" to be taken as success. Other outputs get a fixed message in stats.c.
                    if (!pingOutput.contains("% packet loss") || pingOutput.contains("100% packet loss")) {
                        if (pingOutput.contains("100% packet loss")) {
                            stats.c = "100% packet loss";
                            break;
                        } else if (pingOutput.contains("unknown host")) {
                            stats.c = "unknown host";
                            break;
                        } else {
                            stats.c = "unknown error in getPingStats";
                            break;
                        }
                    } else {
                        // For a summary like "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", start
                        // points at "/mdev = " and end at the following " ms\n".
                        int start = pingOutput.indexOf("/mdev = ");
                        int end = pingOutput.indexOf(" ms\n", start);
                        stats.e = pingOutput;
                        if (start == -1 || end == -1) {
                            stats.c = "Error: " + pingOutput;
                            break;
                        } else {
                            // Skipping the 8 characters of "/mdev = " leaves "10.1/12.3/15.0/1.2".
                            // parts[1] is the second field, 12.3, which becomes stats.d.
                            String statsString = pingOutput.substring(start + 8, end);
                            String[] parts = statsString.split("/");
                            stats.b_4 = true;
                            stats.f = statsString;
                            stats.d = Float.parseFloat(parts[1]);
                            break;
                        }
                    }
                // Each branch in case 0 ends with break, so no branch falls into this case.
                case 1:
                    stats.c = "failed, exit = 1";
                    process.destroy();
                    break;
                // Every exit code other than 0 and 1 gets this same fixed text in stats.c.
                default:
                    stats.c = "error, exit = 2";
                    process.destroy();
                    break;
            }
        }
        return stats;
    }

    /**
     * SENDTO with a bare mailto: URI limits the chooser to mail handlers. If no activity can take
     * the intent, the call does nothing.
     */
    public static void sendEmail(Context context, String[] recipients, String subject, String message) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", message);
        intent.putExtra("android.intent.extra.EMAIL", recipients);
        try {
            context.startActivity(Intent.createChooser(intent, "Mail Chooser"));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Blends two ARGB colours in linear light. Alpha is interpolated directly, while each colour
     * channel is decoded from sRGB, mixed, then encoded again. Black to white at 0.5 gives
     * 0xFFBCBCBC (188 per channel), not 0xFF808080. Equal inputs are returned unchanged.
     */
    public static int interpolateColor(float fraction, int start, int end) {
        if (start == end) {
            return start;
        }
        // Shifting and masking each byte and dividing by 255 maps channels into 0 to 1, which the
        // sRGB curves expect.
        float startA = ((start >> 24) & 255) / 255.0f;
        float startR = srgbToLinear(((start >> 16) & 255) / 255.0f);
        float startG = srgbToLinear(((start >> 8) & 255) / 255.0f);
        float startB = srgbToLinear((start & 255) / 255.0f);
        float endA = ((end >> 24) & 255) / 255.0f;
        float endR = srgbToLinear(((end >> 16) & 255) / 255.0f);
        float endG = srgbToLinear(((end >> 8) & 255) / 255.0f);
        float endB = srgbToLinear((end & 255) / 255.0f);
        float alpha = (endA - startA) * fraction + startA;
        float red = linearToSrgb((endR - startR) * fraction + startR) * 255.0f;
        float green = linearToSrgb((endG - startG) * fraction + startG) * 255.0f;
        float blue = linearToSrgb((endB - startB) * fraction + startB) * 255.0f;
        // Each channel is rounded back to 0 to 255 and repacked. The alpha shift by 24 sets the
        // sign bit for alpha above 127, which is normal for a colour int.
        return (Math.round(alpha * 255.0f) << 24) | (Math.round(red) << 16) | (Math.round(green) << 8) | Math.round(blue);
    }

    /**
     * A GradientDrawable filled with one colour and with every corner rounded by the same radius.
     */
    public static Drawable createRoundedDrawable(Context context, int radiusDp, @ColorInt int color) {
        float cornerRadius = dpToPx(context, radiusDp);
        // The eight values are x and y radii for the four corners, all equal here. radiusDp is taken
        // in dp.
        float[] outerRadii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(outerRadii);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Uses system display metrics rather than a Context and truncates toward zero. Unlike dpToPx
     * it adds no 0.5, so a result of 183.75 becomes 183.
     */
    public static int toPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The sRGB decoding curve: linear below 0.04045, a 2.4 power above. For example 0.5 maps to
     * about 0.214.
     */
    public static float srgbToLinear(float value) {
        if (value <= 0.04045f) {
            return value / 12.92f;
        }
        return (float) Math.pow((value + 0.055f) / 1.055f, 2.4000000953674316d);
    }

    /**
     * The inverse of srgbToLinear: linear below 0.0031308, otherwise 1.055 times the 1/2.4 power
     * minus 0.055. So 0.214 maps back to about 0.5.
     */
    public static float linearToSrgb(float value) {
        if (value <= 0.0031308f) {
            return value * 12.92f;
        }
        return (float) ((Math.pow(value, 0.4166666567325592d) * 1.0549999475479126d) - 0.054999999701976776d);
    }

    /**
     * Uppercases the first letter after the start or after whitespace and leaves other characters
     * alone. "hello  world-x" gives "Hello  World-x". Null or empty input is returned as is.
     */
    public static String capitalizeWords(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        char[] arr = input.toCharArray();
        boolean upcaseNext = true;
        StringBuilder out = new StringBuilder();
        int j = arr.length;
        for (int i = 0; i < j; i++) {
            char token = arr[i];
            // The flag stays set until a letter appears, so in "1st place" the 's' is raised and
            // the result is "1St Place".
            if (upcaseNext && Character.isLetter(token)) {
                out.append(Character.toUpperCase(token));
                upcaseNext = false;
            } else {
                if (Character.isWhitespace(token)) {
                    upcaseNext = true;
                }
                out.append(token);
            }
        }
        return out.toString();
    }

    /**
     * The country is read from prefs, but last_ping is cleared in SharedPrefs.SharedPrefsHolder.INSTANCE.
     * Returns true only when a listed country is stored. The value is set to "" rather than
     * removed.
     */
    public static boolean clearPingIfListed(SharedPreferences prefs) {
        String countryCode = prefs.getString("country", "");
        // The match uses equals against CountryCodes.COUNTRIES, so the check is exact and
        // case-sensitive.
        if (TextUtils.isEmpty(countryCode) || !Arrays.asList(CountryCodes.COUNTRIES).contains(countryCode)) {
            return false;
        }
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_ping", "").apply();
        return true;
    }

    // Tag and message are built but not written anywhere.
    public static void formatLog(String tag, String format, Object arg) {
        // String.format still runs, so a format string that does not match arg throws even though
        // nothing is logged.
        transportTag(tag);
        String.format(format, arg);
    }

    /**
     * s1 must be the same length as s2 or exactly one longer, and its characters come first. For
     * example, "ace" and "bd" give "abcde", and "ab" and "abc" throw.
     */
    public static String interleaveStrings(String s1, String s2) {
        int difference = s1.length() - s2.length();
        if (difference < 0 || difference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder result = new StringBuilder(s1.length() + s2.length());
        for (int i = 0; i < s1.length(); i++) {
            result.append(s1.charAt(i));
            if (s2.length() > i) {
                result.append(s2.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Each call returns a new ServerConfig. Only baseUrl and backupUrls can be overridden by
     * system properties, and the other fields are fixed.
     */
    public static ServerConfig createServerConfig() {
        ServerConfig config = new ServerConfig();
        // -Darmada.account.url and -Darmada.account.backups (comma list) point it elsewhere
        config.baseUrl = System.getProperty("armada.account.url", "http://203.0.113.10");
        config.loginPath = "/a/v11/login";
        config.registerPath = "/a/v11/register";
        config.acPath = "/a/v11/ac";
        // The list is split on commas with no trimming, so a space after a comma stays in the next
        // entry.
        config.backupUrls = System.getProperty("armada.account.backups", "http://203.0.113.11:443,http://203.0.113.12:110").split(",");
        config.namePrefix = "Nimbus_";
        config.passphrase = "YOUR_PASSPHRASE";
        config.version = "2.1.0";
        config.cipherKey = "YOUR_CIPHER_KEY_";
        config.cipherIv = "YOUR_CIPHER_IV__";
        return config;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values, so 70 dp at
     * density 2.625 is 183.75, which becomes 184.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    public static b.a.a.w.j.b_2 parseFloat(b.a.a.y.t0.c_2 reader, f_2 composition, boolean isDp) throws b.a.a.y.t0.b_2 {
        // isDp chooses g.a() over a fixed 1.0f for the third argument; parseFloat(reader,
        // composition) always passes true.
        return new b.a.a.w.j.b_2(c0.a(reader, composition, isDp ? g.a() : 1.0f, t.a, false));
    }

    /**
     * Builds an n component for e_2 whose factory always returns the same b_2 holding the given
     * name and version.
     */
    public static b.f.d.k.n<?> createComponent(String name, String version) {
        b.f.d.t.b_2 buildInfo = new b.f.d.t.b_2(name, version);
        b.f.d.k.n.b_2 builder = b.f.d.k.n.a(b.f.d.t.e_2.class);
        builder.d = 1;
        builder.a(new b.f.d.k.b_2(buildInfo));
        return builder.a();
    }

    /**
     * throw null throws a NullPointerException with no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference != null) {
            return reference;
        }
        throw null;
    }

    /**
     * Throws IllegalArgumentException with no message when the expression is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Unlike createComponent, this declares a dependency on Context. The version is computed when
     * the factory runs, by passing the container's Context to extractor.
     */
    public static b.f.d.k.n<?> createContextComponent(String name, b.f.d.t.f_2<Context> extractor) {
        b.f.d.k.n.b_2 builder = b.f.d.k.n.a(b.f.d.t.e_2.class);
        builder.d = 1;
        builder.a(b.f.d.k.w.a(Context.class));
        builder.a(container -> {
            String version = extractor.a(container.a(Context.class));
            return new b.f.d.t.b_2(name, version);
        });
        return builder.a();
    }

    /**
     * Passes 1.0f and false to c0.a. parseInteger and parseColor use this path, while parsePoint
     * and parseFloat call c0.a with other arguments.
     */
    public static <T> List<b.a.a.a0.a_2<T>> parseKeyframes(b.a.a.y.t0.c_2 reader, f_2 composition, s0<T> valueParser) throws b.a.a.y.t0.b_2 {
        return c0.a(reader, composition, 1.0f, valueParser, false);
    }

    /**
     * Checks a list of n components for duplicate providers and dependency cycles, and throws if
     * either is found. It indexes nodes by interface, links dependents to their providers, then
     * peels nodes off repeatedly. Any node left over means a cycle.
     */
    public static void validateComponentGraph(List<b.f.d.k.n<?>> components) {
        Set<b.f.d.k.u> nodes;
        Map<b.f.d.k.v, Set<b.f.d.k.u>> byInterface = new HashMap<>(components.size());
        for (b.f.d.k.n<?> n : components) {
            b.f.d.k.u node = new b.f.d.k.u(n);
            Iterator<?> it = n.a.iterator();
            while (it.hasNext()) {
                Class<?> anInterface = (Class<?>) it.next();
                // The key pairs the interface with the negation of n.a(), so the same interface
                // under the two flag values gives two different keys.
                b.f.d.k.v key = new b.f.d.k.v(anInterface, !n.a(), null);
                if (!byInterface.containsKey(key)) {
                    byInterface.put(key, new HashSet<>());
                }
                Set<b.f.d.k.u> providers = byInterface.get(key);
                // A second provider for a key is allowed only when key.b is set. Otherwise the
                // duplicate throws.
                if (providers.isEmpty() || key.b) {
                    providers.add(node);
                } else {
                    throw new IllegalArgumentException(String.format("Multiple components provide %s.", new Object[]{anInterface}));
                }
            }
        }
        for (Set<b.f.d.k.u> dependents : byInterface.values()) {
            for (b.f.d.k.u dependentNode : dependents) {
                Iterator<b.f.d.k.w> dependencies = dependentNode.a.b_4.iterator();
                while (true) {
                    if (!dependencies.hasNext()) {
                        break;
                    }
                    b.f.d.k.w d = dependencies.next();
                    boolean directInjection = true;
                    // Only dependencies whose c is 0 add edges. Others are skipped here and so
                    // cannot form a cycle in this check.
                    if (d.c != 0) {
                        directInjection = false;
                    }
                    if (directInjection && (nodes = byInterface.get(new b.f.d.k.v(d.a, d.a(), null))) != null) {
                        for (b.f.d.k.u nodeDependency : nodes) {
                            // Each edge is recorded both ways: the provider goes into the
                            // dependent's b set, and the dependent into the provider's c set.
                            dependentNode.b.add(nodeDependency);
                            nodeDependency.c.add(dependentNode);
                        }
                    }
                }
            }
        }
        // A node that provides several interfaces appears in several sets, and the HashSet keeps
        // one copy of it.
        Set<b.f.d.k.u> allNodes = new HashSet<>();
        for (Set<b.f.d.k.u> value : byInterface.values()) {
            allNodes.addAll(value);
        }
        Set<b.f.d.k.u> roots = new HashSet<>();
        for (b.f.d.k.u found : allNodes) {
            if (found.a()) {
                roots.add(found);
            }
        }
        // Each removal deletes the node from the c set of every node in its b set. Nodes that then
        // satisfy a() join the queue, so a cycle never becomes removable.
        int removedCount = 0;
        while (!roots.isEmpty()) {
            b.f.d.k.u removed = roots.iterator().next();
            roots.remove(removed);
            removedCount++;
            for (b.f.d.k.u dependent : removed.b) {
                dependent.c.remove(removed);
                if (dependent.a()) {
                    roots.add(dependent);
                }
            }
        }
        // Nodes still failing a() with a non-empty b set are reported in the thrown x as the
        // cycle.
        if (removedCount != components.size()) {
            ArrayList cycle = new ArrayList();
            for (b.f.d.k.u node : allNodes) {
                if (!node.a() && !node.b.isEmpty()) {
                    cycle.add(node.a);
                }
            }
            throw new b.f.d.k.x(cycle);
        }
    }

    // Token layout: 13-digit start time in ms, '-', validity in seconds up to the first space.
    public static boolean isExpired(String str) {
        byte[] token = str.getBytes();
        String[] item = null;
        // Only tokens that isFormattedToken accepts are parsed. Any other token counts as not
        // expired.
        if (isFormattedToken(token)) {
            String act = new String(copyOfRange(token, 0, 13));
            int i = 0;
            while (true) {
                if (i >= token.length) {
                    i = -1;
                    break;
                } else if (token[i] == 32) {
                    break;
                } else {
                    i++;
                }
            }
            int idxNextSpace = i;
            // Bytes 14 up to the first space are the validity. For "0000000001000-60 x" this gives
            // start "0000000001000" and validity "60".
            String exp = new String(copyOfRange(token, 14, idxNextSpace));
            item = new String[]{act, exp};
        }
        if (item == null || item.length != 2) {
            return false;
        }
        String timestamp = item[0];
        // Leading zeros are stripped before Long.valueOf, so "0000000001000" becomes "1000".
        while (timestamp.startsWith("0")) {
            timestamp = timestamp.substring(1, timestamp.length());
        }
        String convertedTimestamp = timestamp;
        String valid = item[1];
        Long timest = Long.valueOf(convertedTimestamp);
        Long valids = Long.valueOf(valid);
        // Expiry is the start in ms plus the validity times 1000. With the example that is 1000 +
        // 60000, so the token counts as expired once the clock passes 61000 ms.
        return System.currentTimeMillis() > (valids.longValue() * 1000L) + timest.longValue();
    }

    /**
     * Accepts a token longer than 15 bytes with '-' (45) at index 13 whose first space (32) comes
     * after index 14. With no space at all the index is -1 and the token is rejected.
     */
    public static boolean isFormattedToken(byte[] token) {
        if (token == null || token.length <= 15 || token[13] != 45) {
            return false;
        }
        int i = 0;
        while (true) {
            if (i >= token.length) {
                i = -1;
                break;
            } else if (token[i] == 32) {
                break;
            } else {
                i++;
            }
        }
        int firstSpace = i;
        if (firstSpace > 14) {
            return true;
        }
        return false;
    }

    /**
     * Copies original[start..end) into a new array of length end - start. If the source is too
     * short the tail is left as zero bytes. A start greater than end throws with both values in
     * the message.
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        int resultLength = end - start;
        if (resultLength >= 0) {
            byte[] result = new byte[resultLength];
            System.arraycopy(original, start, result, 0, Math.min(original.length - start, resultLength));
            return result;
        }
        throw new IllegalArgumentException(start + " > " + end);
    }

    /**
     * Returns true for a forbidden state change. States 5 and 4 can only stay as they are, 6 can
     * stay or go to 5, 3 cannot go to 2, 7, 1 or 8, and 2 cannot go to 1 or 8. Every other pair is
     * allowed, so (6, 5) gives false and (6, 4) gives true.
     */
    public static boolean isInvalidTransition(int fromState, int toState) {
        if (fromState == 5 && toState != 5) {
            return true;
        }
        if (fromState == 6 && toState != 6 && toState != 5) {
            return true;
        }
        if (fromState == 4 && toState != 4) {
            return true;
        }
        if (fromState == 3 && (toState == 2 || toState == 7 || toState == 1 || toState == 8)) {
            return true;
        }
        if (fromState != 2 || (toState != 1 && toState != 8)) {
            return false;
        }
        return true;
    }

    /**
     * True for 2, 7 and 3, which are also the states whose moves into the low states are limited
     * above.
     */
    public static boolean isGroupOne(int state) {
        if (state == 2 || state == 7 || state == 3) {
            return true;
        }
        return false;
    }

    /**
     * True for 5, 6 and 4, the states isInvalidTransition limits most, where only 6 can move, and
     * only to 5.
     */
    public static boolean isGroupTwo(int state) {
        if (state == 5 || state == 6 || state == 4) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null context, a missing service or a SecurityException, never throwing.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo info;
        if (context == null || (connectivityManager = (ConnectivityManager) context.getSystemService("connectivity")) == null) {
            return false;
        }
        // From API 29 the check uses the active network's capabilities. Older releases use the
        // connected flag of the active NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    return false;
                }
                // A network reporting only VPN or Bluetooth counts as unavailable.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                }
                return false;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            try {
                info = connectivityManager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Maps a split APK file name to its split name. "base-master.apk" gives "", "base-xxhdpi.apk"
     * gives "config.xxhdpi", "feature-xxhdpi.apk" gives "feature.config.xxhdpi" and
     * "feature-master_2.apk" gives "feature".
     */
    public static String getSplitName(File split) {
        if (!split.getName().endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }
        // The regex removes the ".apk" suffix together with any "_<digits>" just before it.
        String fileName = split.getName().replaceFirst("(_\\d+)?\\.apk", "");
        if (fileName.equals("base-master") || fileName.equals("base-main")) {
            return "";
        }
        if (fileName.startsWith("base-")) {
            return fileName.replace("base-", "config.");
        }
        // "-" becomes ".config.", then a trailing ".config.master" or ".config.main" is dropped,
        // which leaves the bare feature name for a master split.
        return fileName.replace("-", ".config.").replace(".config.master", "").replace(".config.main", "");
    }

    /**
     * Returns a one-thread executor with an unbounded queue, whose threads come from i0 with a
     * counter starting at 1. DiscardPolicy drops rejected tasks without an error. A JVM shutdown
     * hook runs j0 with this executor and a 2-second timeout.
     */
    public static ExecutorService createShutdownExecutor(String name) {
        AtomicLong count = new AtomicLong(1);
        b.f.d.l.j.j.i0 threadFactory = new b.f.d.l.j.j.i0(name, count);
        // The unconfigurable wrapper hides the ThreadPoolExecutor setters, so callers cannot
        // resize the pool or swap the queue.
        ExecutorService executor = Executors.unconfigurableExecutorService(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory, new ThreadPoolExecutor.DiscardPolicy()));
        long timeout = 2;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        Runtime runtime = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder();
        sb.append("Crashlytics Shutdown Hook for ");
        sb.append(name);
        // The hook thread's name ends with the given name, so each executor's hook can be told
        // apart.
        runtime.addShutdownHook(new Thread(new b.f.d.l.j.j.j0(name, executor, timeout, timeUnit), sb.toString()));
        return executor;
    }

    // The tips dialog's confirm button: the tips ask for an update, so it opens the app's store
    // page and closes the dialog.
    public static class TipsConfirmClickListener implements View.OnClickListener {
        public final Context context;
        public final Dialog dialog;

        public TipsConfirmClickListener(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        /**
         * Calls RateHelper.onRateAccepted with the stored context, then dismisses the dialog built
         * in showTipsDialog.
         */
        public void onClick(View v) {
            RateHelper.onRateAccepted(context);
            dialog.dismiss();
        }
    }

    // A button that only closes its dialog (the tips dialog's cancel).
    public static class TipsCancelClickListener implements View.OnClickListener {
        public final Dialog dialog;

        public TipsCancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Dismisses the dialog and does nothing else, so a cancel leaves the tips to be shown
         * again on a later call.
         */
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
