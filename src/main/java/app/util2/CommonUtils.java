/*
 * Static helpers with no shared state: arithmetic on their arguments, string building through
 * StringBuilder, forwarding to Play services and IronSource loggers, and small Parcel, JSON and
 * map wrappers. Each method stands alone; none calls another.
 */
package app.util2;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.JsonReader;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzciz;
import com.google.android.gms.measurement.internal.zzfv;
import com.ironsource.mediationsdk.adunit.b.b_2;
import com.ironsource.mediationsdk.adunit.b.d_2;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.sdk.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    public static float mapRange(float value, float inMin, float scale,
                                 float outMin) {
        // Subtracts inMin, multiplies by scale, then adds outMin; for example, value 5, inMin 2,
        // scale 3 and outMin 1 give 10.
        return ((value - inMin) * scale + outMin);
    }

    public static int sumOfFour(int first, int second, int third, int fourth) {
        // Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
        return first + second + third + fourth;
    }

    public static int hashScaled(String str, int offset, int factor) {
        // Adds offset to the hash before multiplying; for example, hashCode 10, offset 2 and
        // factor 3 give 36. Large results wrap, and a null str throws NullPointerException.
        return (str.hashCode() + offset) * factor;
    }

    public static long now() {
        // Milliseconds since the epoch, the same value as System.currentTimeMillis().
        return new Date().getTime();
    }

    public static RemoteException logRemoteError(String msg, Throwable t) {
        // Logs the message and cause, then returns a new RemoteException with neither attached,
        // for the caller to throw.
        zzciz.zzh(msg, t);
        return new RemoteException();
    }

    public static IObjectWrapper readObjectWrapper(Parcel parcel) {
        IObjectWrapper iObjectWrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // Recycles the parcel after reading, so the caller must not use it again.
        parcel.recycle();
        return iObjectWrapper;
    }

    public static String concatWithNumber(int capacity, String prefix, int value) {
        // Capacity only presizes the builder; for example, (10, "id", 7) returns id7.
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // exceptionLabel() is not public: the same label from the public getters.
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        // Returns the builder's whole content, including anything appended before this call.
        return sb.toString();
    }

    public static String concat(String value, int number) {
        // A null value becomes the text null; for example, (null, 4) gives null4.
        return value + number;
    }

    public static String formatFragment(String text1, Fragment fragment, String text2) {
        // Uses fragment.toString(); a null fragment appears as null.
        return text1 + fragment + text2;
    }

    public static String concat(String a, String b) {
        // Unlike concat(String, int), a null a throws NullPointerException from the StringBuilder
        // constructor.
        return new StringBuilder(a).append(b).toString();
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder builder, int number, String str) {
        builder.append(number);
        builder.append(str);
        // Like the other append helpers, returns all of the builder's text, not only the added
        // parts; for example, a builder holding x with (3, "y") returns x3y.
        return builder.toString();
    }

    public static String appendTwo(StringBuilder sb, String text1, String text2) {
        sb.append(text1);
        sb.append(text2);
        return sb.toString();
    }

    public static String appendThree(StringBuilder builder, String part1,
            String part2, String part3) {
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        return builder.toString();
    }

    public static String appendFour(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
        return sb.toString();
    }

    public static StringBuilder newBuilder(int capacity, String text) {
        // Capacity is only a size hint; a null text is appended as null.
        return new StringBuilder(capacity).append(text);
    }

    public static StringBuilder buildBuilder(int capacity, String text1, int number, String text2,
            int number2) {
        // For example, (16, "w", 3, "h", 4) builds w3h4.
        return new StringBuilder(capacity).append(text1).append(number).append(text2)
                .append(number2);
    }

    public static StringBuilder newBuilderFrom(String str) {
        return new StringBuilder().append(str);
    }

    public static ArrayList readArray(JsonReader reader) throws IOException {
        ArrayList list = new ArrayList();
        reader.beginArray();
        return list;
    }

    public static void logError(zzfv logger, String message) {
        logger.zzay().zzd().zza(message);
    }

    public static void putSlot(d_2 parent, int code1, int code2, Map target, b_2 key) {
        // The parent.new form creates a_2 as an inner-class instance bound to parent; a key
        // already in target is overwritten.
        target.put(key, parent.new a_2(code1, code2));
    }

    public static void logInfoTagged(String prefix, String part1, String part2, String tag) {
        // A null prefix throws NullPointerException before anything is logged.
        Logger.i(tag, new StringBuilder(prefix).append(part1).append(part2).toString());
    }

    public static void appendCharSeq(StringBuilder sb, String text, char ch, String more) {
        sb.append(text);
        sb.append(ch);
        // Returns nothing, so the caller reads the builder; for example, (sb, "a", ':', "b") adds
        // a:b.
        sb.append(more);
    }

    public static void logVerbose(StringBuilder builder, String text1, String text2, IronLog logger) {
        builder.append(text1);
        builder.append(text2);
        // The logged text includes whatever the builder held before these appends.
        logger.verbose(builder.toString());
    }

    public static int scaleDivide(int value, int numerator, int denominator, int offset) {
        // Multiplies before dividing, so truncation happens once; for example, (7, 3, 2, 1) gives
        // 21/2 = 10, plus 1, which is 11. A zero denominator throws ArithmeticException.
        return (value * numerator / denominator) + offset;
    }

    public static String buildString(int capacity, String text1, int number, String text2,
            int number2) {
        // Same text as buildBuilder but returned as a String; for example, (8, "x", 1, "y", 2)
        // gives x1y2.
        return new StringBuilder(capacity).append(text1).append(number).append(text2)
                .append(number2).toString();
    }

    public static String joinPair(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilderJoin(String head, String middle, String tail) {
        return new StringBuilder().append(head).append(middle).append(tail);
    }

    public static void appendFourTo(StringBuilder builder, String a, String b, String c,
            String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static void logWarning(zzfv logger, String msg) {
        logger.zzay().zzk().zza(msg);
    }

    public static void logInfo(zzfv logger, String msg) {
        logger.zzay().zzj().zza(msg);
    }

    public static HashMap mapOf(String key, String value) {
        HashMap map = new HashMap();
        // Returns a raw, mutable HashMap with exactly one entry; a null key or value is accepted.
        map.put(key, value);
        return map;
    }

}
