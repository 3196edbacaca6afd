/*
 * Cross-checks two AES helpers, AesCodec and AesCipher. Each takes text, IV and key in that order
 * and returns null instead of throwing on bad input.
 */
package app.allezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import app.netconfig.AesCipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCodecTest {
    static final String IV = "0123456789abcdef";
    static final String KEY = "fedcba9876543210";

    @Test
    public void bothCodecsRoundTripAndAgree() {
        String text = "{\"name\":\"ü 1\"}";
        String a = AesCodec.encrypt(text, IV, KEY);
        String b = AesCipher.encrypt(text, IV, KEY);
        // With a fixed IV both produce the same ciphertext, so either can decrypt the other's
        // output, non-ASCII ü included.
        assertEquals(a, b);
        assertNotEquals(text, a);
        assertEquals(text, AesCodec.decrypt(b, IV, KEY));
        assertEquals(text, AesCipher.decrypt(a, IV, KEY));
    }

    @Test
    public void badKeyOrTextGivesNull() {
        // A 5-character value gives null whether it sits in the key slot or in the IV slot.
        assertNull(AesCodec.encrypt("x", IV, "short"));
        assertNull(AesCipher.encrypt("x", "short", KEY));
        String c = AesCodec.encrypt("x", IV, KEY);
        assertNull(AesCodec.decrypt(c, IV, "0000000000000000"));   // padding no longer matches
        assertNull(AesCipher.decrypt(c, IV, "short"));
    }
}
