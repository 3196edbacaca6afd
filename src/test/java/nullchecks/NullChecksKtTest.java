/*
 * Checks the NullChecksKt helpers. checkNotNull passes a non-null value and throws a
 * NullPointerException with the message "<name> must not be null". checkNotNullParameter names the
 * calling method and the parameter. In both cases the stack trace is trimmed so that the top frame
 * is the caller and no frame belongs to NullChecksKt. areEqual treats two nulls as equal, and null
 * against a value as unequal.
 */
package nullchecks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NullChecksKtTest {
    /**
     * callee gives the parameter check a real calling method, so the message must name
     * NullChecksKtTest.callee and the parameter value.
     */
    void callee(Object value) {
        NullChecksKt.checkNotNullParameter(value, "value");
    }

    @Test
    public void messagesAndTrimmedTrace() {
        NullChecksKt.checkNotNull("x", "name");
        try {
            NullChecksKt.checkNotNull(null, "name");
            fail();
        } catch (NullPointerException e) {
            assertEquals("name must not be null", e.getMessage());
            assertEquals(NullChecksKtTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            callee(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Parameter specified as non-null is null: method "
                    + NullChecksKtTest.class.getName() + ".callee, parameter value", e.getMessage());
            // The trace starts at callee itself, so the helper's own frames have been removed from
            // it.
            assertEquals("callee", e.getStackTrace()[0].getMethodName());
            for (StackTraceElement frame : e.getStackTrace()) {
                assertFalse(frame.getClassName().equals(NullChecksKt.class.getName()));
            }
        }
        assertTrue(NullChecksKt.areEqual(null, null));
        assertFalse(NullChecksKt.areEqual(null, "a"));
        assertFalse(NullChecksKt.areEqual("a", null));
        assertTrue(NullChecksKt.areEqual("a", "a"));
    }
}
