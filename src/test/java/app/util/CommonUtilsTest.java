/*
 * Exercises CommonUtils under Robolectric: the patch applier, file hashing and little-endian
 * reads, colour and text rules, tokens and byte ranges, state rules, component-graph checks, task
 * waiting, component enabling, the exit and tips dialogs, and the ping reset. The patch, apply and
 * error helpers build a patch stream by hand and run it over p wrapping the bytes of 0123456789.
 * Failures come back as their messages.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.R;
import app.prefs.SharedPrefs;
import b.f.b.b.a.c.p;
import b.f.d.k.n;
import b.f.d.k.w;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets each test write only the op bytes while patch supplies the header.
     */
    interface Ops {
        void write(DataOutputStream d) throws IOException;
    }

    /**
     * The header is a big-endian 4-byte magic and one version byte; write keeps only the low 8
     * bits, so version must fit in a byte.
     */
    static byte[] patch(int magic, int version, Ops ops) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(magic);
        d.write(version);
        ops.write(d);
        return b.toByteArray();
    }

    /**
     * outLen is the most output allowed, as the 13-byte overrun case shows; the returned count
     * must equal the bytes actually written.
     */
    static String apply(byte[] patch, long outLen) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long n = CommonUtils.applyPatch(new p("0123456789".getBytes()), new ByteArrayInputStream(patch), out, outLen);
        assertEquals(out.size(), n);
        return out.toString();
    }

    /**
     * Returns null on success so a test can compare the IOException message alone; other exception
     * types still fail the test.
     */
    static String error(byte[] patch, long outLen) {
        try {
            apply(patch, outLen);
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    static final int MAGIC = -771763713;

    @Test
    public void applyPatchCopiesEveryOpWidth() throws IOException {
        // Small op values such as 1, 2 and 3 copy that many raw bytes from the patch. 247 and 248
        // read a 2- or 4-byte raw length. 249 to 255 copy from the old data with the offset and
        // length widths noted beside each, and 0 ends the patch.
        byte[] all = patch(MAGIC, 4, d -> {
            d.write(2); d.writeBytes("ab");                         // raw, length in the op
            d.write(247); d.writeShort(1); d.writeBytes("c");       // raw, 2-byte length
            d.write(248); d.writeInt(1); d.writeBytes("d");         // raw, 4-byte length
            d.write(249); d.writeShort(0); d.write(1);              // old data: offset/length 2/1
            d.write(250); d.writeShort(1); d.writeShort(1);         // 2/2
            d.write(251); d.writeShort(2); d.writeInt(1);           // 2/4
            d.write(252); d.writeInt(3); d.write(1);                // 4/1
            d.write(253); d.writeInt(4); d.writeShort(1);           // 4/2
            d.write(254); d.writeInt(5); d.writeInt(2);             // 4/4
            d.write(255); d.writeLong(7); d.writeInt(3);            // 8/4
            d.write(0);
        });
        // Trace: ab, c and d come raw. Offsets 0 to 4 with length 1 give 01234, offset 5 with
        // length 2 gives 56, and offset 7 with length 3 gives 789. That is 14 bytes in all, so a
        // limit of 13 overruns.
        assertEquals("abcd0123456789", apply(all, 100));
        assertEquals("Output length overrun", error(all, 13));
        // With no 0 op the reader runs off the end of the patch; op 3 wants three raw bytes where
        // one is left; offset 8 plus length 5 reaches past the 10 old bytes.
        assertEquals("Patch file overrun", error(patch(MAGIC, 4, d -> { d.write(1); d.writeBytes("a"); }), 9));
        assertEquals("patch underrun", error(patch(MAGIC, 4, d -> { d.write(3); d.writeBytes("a"); }), 9));
        assertEquals("truncated input stream", error(patch(MAGIC, 4, d -> { d.write(249); d.writeShort(8); d.write(5); }), 9));
        // A wrong magic or version fails even though the only op is the valid end marker.
        assertEquals("Unexpected magic=1", error(patch(1, 4, d -> d.write(0)), 9));
        assertEquals("Unexpected version=3", error(patch(MAGIC, 3, d -> d.write(0)), 9));
    }

    @Test
    public void hashesAndLittleEndianReads() throws Exception {
        File ab = tmp.newFile(), c = tmp.newFile(), a = tmp.newFile(), bc = tmp.newFile();
        Files.write(ab.toPath(), "ab".getBytes());
        Files.write(c.toPath(), "c".getBytes());
        Files.write(a.toPath(), "a".getBytes());
        Files.write(bc.toPath(), "bc".getBytes());
        // The contents are hashed as one stream, so ab then c equals a then bc, while the order of
        // the files still counts; 32 digest bytes make 43 base64 characters once padding is
        // dropped.
        String h = CommonUtils.hashFiles(Arrays.asList(ab, c));
        assertEquals(43, h.length());
        assertEquals(h, CommonUtils.hashFiles(Arrays.asList(a, bc)));
        assertNotEquals(h, CommonUtils.hashFiles(Arrays.asList(c, ab)));
        // SHA-256 of nothing, URL-safe and unpadded
        assertEquals("47DEQpj8HBSa-_TImW-5JCeuQeRkm5NMpJWZG3hSuFU", CommonUtils.hashFiles(Arrays.<File>asList()));

        // Low byte first: 0x34 then 0x12 reads as 0x1234.
        assertEquals(0x1234, CommonUtils.readUnsignedShortLe(new byte[]{0x34, 0x12}, 0));
        assertEquals(0x12345678L, CommonUtils.readUnsignedIntLe(new byte[]{0x78, 0x56, 0x34, 0x12}, 0));
        // A set top bit gives the positive long 2^31, where an int read would turn negative.
        assertEquals(2147483648L, CommonUtils.readUnsignedIntLe(new byte[]{0, 0, 0, (byte) 0x80}, 0));
    }

    @Test
    public void textAndColourRules() {
        // The colour channels of black and white meet at 0xBC, not at the raw midpoint 0x80, while
        // alpha blends straight: 0x00 and 0xFF at 0.5 give 0x80. Equal ends give that colour for
        // any fraction.
        assertEquals(0xFFBCBCBC, CommonUtils.interpolateColor(0.5f, 0xFF000000, 0xFFFFFFFF));
        assertEquals(0x80FFFFFF, CommonUtils.interpolateColor(0.5f, 0x00FFFFFF, 0xFFFFFFFF));
        assertEquals(0x12345678, CommonUtils.interpolateColor(0.3f, 0x12345678, 0x12345678));

        // The first letter of each word is raised, even after a digit as in 9Lives. Other letters
        // keep their case, double spaces survive, and null and empty pass through.
        assertEquals("Hello World  9Lives HELLO", CommonUtils.capitalizeWords("hello world  9lives hELLO"));
        assertEquals("", CommonUtils.capitalizeWords(""));
        assertNull(CommonUtils.capitalizeWords(null));

        // The first string must be exactly one character longer than the second; their characters
        // alternate, starting and ending with the first.
        assertEquals("a1b2c", CommonUtils.interleaveStrings("abc", "12"));
        for (String[] bad : new String[][]{{"a", "12"}, {"abc", "1"}}) {
            try {
                CommonUtils.interleaveStrings(bad[0], bad[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }

        // base with master names the empty split. Any other part after the dash becomes
        // config.<part>, with an _2 suffix dropped, prefixed by the module when it is not base.
        // Only .apk names are accepted.
        assertEquals("", CommonUtils.getSplitName(new File("base-master.apk")));
        assertEquals("config.xxhdpi", CommonUtils.getSplitName(new File("base-xxhdpi_2.apk")));
        assertEquals("feature", CommonUtils.getSplitName(new File("feature-master.apk")));
        assertEquals("feature.config.xxhdpi", CommonUtils.getSplitName(new File("feature-xxhdpi.apk")));
        try {
            CommonUtils.getSplitName(new File("base-master.zip"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tokensAndRanges() {
        // A token is 13 digits of milliseconds, a dash, a number and a space. The 1000 ms
        // timestamp is long past even with 60 added, while the current time padded to 13 digits is
        // not.
        assertTrue(CommonUtils.isExpired("0000000001000-60 x"));
        assertFalse(CommonUtils.isExpired(String.format("%013d-60 x", System.currentTimeMillis())));
        assertFalse(CommonUtils.isExpired("0000000001000-60"));            // no space: not a token
        // The shape needs a dash at index 13 and at least one digit before the space; null is
        // simply not a token.
        assertTrue(CommonUtils.isFormattedToken("0000000001000-6 ".getBytes()));
        assertFalse(CommonUtils.isFormattedToken("0000000001000- x".getBytes()));
        assertFalse(CommonUtils.isFormattedToken("0000000001000x60 ".getBytes()));
        assertFalse(CommonUtils.isFormattedToken(null));
        try {
            // A letter inside the timestamp is not rejected as a bad shape; isExpired throws
            // NumberFormatException instead of returning false.
            CommonUtils.isExpired("00000000010a0-60 x");
            fail();
        } catch (NumberFormatException expected) {
        }

        // Indices past the end are filled with zeros, so 3 to 8 gives 4, 5 and three zeros; a from
        // after to throws.
        assertArrayEquals(new byte[]{4, 5, 0, 0, 0}, CommonUtils.copyOfRange(new byte[]{1, 2, 3, 4, 5}, 3, 8));
        try {
            CommonUtils.copyOfRange(new byte[3], 2, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void stateTransitionsAndGroups() {
        // Staying put is valid for 4, 5 and 6. From 3 only the move to 4 is among the valid cases,
        // and from 2 only the move to 3, while 6 may move to 5 but not to 1.
        int[][] invalid = {{5, 1}, {4, 5}, {6, 1}, {3, 2}, {3, 7}, {3, 1}, {3, 8}, {2, 1}, {2, 8}};
        int[][] valid = {{5, 5}, {4, 4}, {6, 6}, {6, 5}, {3, 4}, {2, 3}, {1, 5}, {7, 2}, {8, 4}};
        for (int[] t : invalid) {
            assertTrue(t[0] + "->" + t[1], CommonUtils.isInvalidTransition(t[0], t[1]));
        }
        for (int[] t : valid) {
            assertFalse(t[0] + "->" + t[1], CommonUtils.isInvalidTransition(t[0], t[1]));
        }
        // Over states 1 to 8: 2, 3 and 7 form group one, 4, 5 and 6 form group two, and 1 and 8
        // belong to neither.
        for (int state = 1; state <= 8; state++) {
            assertEquals(state == 2 || state == 3 || state == 7, CommonUtils.isGroupOne(state));
            assertEquals(state == 4 || state == 5 || state == 6, CommonUtils.isGroupTwo(state));
        }
    }

    interface A {
    }

    interface B {
    }

    static n<?> provides(Class<?> type, Class<?>... deps) {
        n.b_2<?> builder = n.a(type);
        for (Class<?> dep : deps) {
            builder.a(w.a(dep));
        }
        return builder.a();
    }

    /**
     * The graph check passes by returning without throwing; a dependency nobody provides, such as
     * Context, is not an error.
     */
    @Test
    public void validateComponentGraphFindsDuplicatesAndCycles() {
        // valid: A needs B, B needs Context (provided by nobody), and two version entries in a set
        CommonUtils.validateComponentGraph(Arrays.asList(provides(A.class, B.class), provides(B.class, Context.class),
                CommonUtils.createComponent("lib", "1"), CommonUtils.createContextComponent("ctx", c -> "2")));
        // Two entries for A fail with a message about multiple providers.
        try {
            CommonUtils.validateComponentGraph(Arrays.asList(provides(A.class), provides(A.class)));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Multiple components provide"));
        }
        // a and b need each other, and the String entry only depends on the cycle, so the thrown
        // exception reports just a and b.
        n<?> a = provides(A.class, B.class), b = provides(B.class, A.class);
        try {
            CommonUtils.validateComponentGraph(Arrays.asList(a, b, provides(String.class, A.class)));
            fail();
        } catch (b.f.d.k.x e) {
            assertEquals(2, e.a.size());
            assertTrue(e.a.containsAll(Arrays.asList(a, b)));
        }
    }

    @Test
    public void awaitTaskReturnsResultOrFailure() throws Exception {
        // A task completed before the call gives back its value at once.
        b.f.b.b.a.h.q<String> done = new b.f.b.b.a.h.q<>();
        done.b("ok");
        assertEquals("ok", CommonUtils.awaitTask(done));

        // completed from another thread while awaitTask waits
        b.f.b.b.a.h.q<String> failing = new b.f.b.b.a.h.q<>();
        IOException cause = new IOException("down");
        // The failure lands about 100 ms later, so awaitTask must block and then rethrow it inside
        // ExecutionException with the very same cause.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            failing.a(cause);
        }).start();
        try {
            CommonUtils.awaitTask(failing);
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void ensureComponentEnabledOverridesOnlyDisabled() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName service = new ComponentName(RuntimeEnvironment.getApplication(),
                "com.free.vpn.proxy.unblock.armadavpn.proxy.ArmadaVpnStateService");
        CommonUtils.ensureComponentEnabled(pm, service, 1);       // enabled by the manifest: left alone
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(service));
        // Once the component is disabled, the call switches it to ENABLED.
        pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        CommonUtils.ensureComponentEnabled(pm, service, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
        // A name the package does not declare is set to ENABLED as well, without an error.
        ComponentName unknown = new ComponentName(RuntimeEnvironment.getApplication(), "x.Missing");
        CommonUtils.ensureComponentEnabled(pm, unknown, 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(unknown));
    }

    static void click(Dialog dialog, int id) {
        shadowOf(Looper.getMainLooper()).idle();                 // the dialog is laid out first
        dialog.findViewById(id).performClick();
        // Lets work delayed by up to 100 ms after the click run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void exitAndTipsDialogButtons() {
        for (int button : new int[]{R.id.tv_confirm, R.id.tv_cancel}) {
            // Uses a fresh activity per button, since either button finishes it.
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            CommonUtils.showExitDialog(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Exit", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
            // Not cancelable, so back does not close it.
            assertFalse(shadowOf(dialog).isCancelable());
            click(dialog, button);
            assertFalse(dialog.isShowing());
            assertTrue(activity.isFinishing());
            // Only confirm queues an intent, carrying the market link for this package.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(button == R.id.tv_confirm, store != null
                    && ("market://details?id=" + activity.getPackageName()).equals(store.getDataString()));
        }

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // apply updates the in-memory preferences at once, so the dialog reads the new TIPS_MSG.
        activity.getSharedPreferences("VPNSelfPrefs", 0).edit().putString("TIPS_MSG", "New servers").apply();
        // One activity serves both passes, since neither button finishes it.
        // getNextStartedActivity removes the intent it returns, so one pass's intent never shows
        // up in the next.
        for (int button : new int[]{R.id.tv_cancel, R.id.tv_confirm}) {
            CommonUtils.showTipsDialog(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("New servers", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
            assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().startsWith("Please update "));
            click(dialog, button);
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(button == R.id.tv_confirm, store != null);
        }
    }

    @Test
    public void clearPingIfListedWritesThroughSharedPrefs() {
        // Seeds last_ping in the SharedPrefs singleton, the store clearPingIfListed writes
        // last_ping to, separate from the prefs it reads country from.
        SharedPrefs.SharedPrefsHolder.INSTANCE.edit().putString("last_ping", "[1]").commit();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);
        prefs.edit().putString("country", "US").commit();
        // US leaves last_ping untouched and returns false; IR clears it to an empty string and
        // returns true.
        assertFalse(CommonUtils.clearPingIfListed(prefs));
        assertEquals("[1]", SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_ping", null));
        prefs.edit().putString("country", "IR").commit();
        assertTrue(CommonUtils.clearPingIfListed(prefs));
        assertEquals("", SharedPrefs.SharedPrefsHolder.INSTANCE.getPreferences().getString("last_ping", null));
    }
}
