/*
 * Checks Security's symmetric encryption of byte arrays and strings, and its md5 hex digest.
 * Security.init sets the key from a device id and a secret. Text encrypted after one init does not
 * decrypt to the original after an init with another device id.
 */
package ivy.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void encryptDecryptRoundTripAndWrongKeyGivesNoPlainText() throws Exception {
        Security.init("device-1", "secret");
        byte[] plain = "Gloria Mar, маса за 4".getBytes("UTF-8");
        byte[] encrypted = Security.encrypt(plain);
        assertFalse(java.util.Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, Security.decrypt(encrypted));

        String text = Security.encrypt("маса за 4");
        assertNotEquals("маса за 4", text);
        assertEquals("маса за 4", Security.decrypt(text));
        // Empty input encrypts to an empty string, and a null string decrypts to an empty string
        // rather than failing.
        assertEquals("", Security.encrypt(""));
        assertEquals("", Security.decrypt((String) null));

        Security.init("device-2", "secret");
        assertNotEquals("маса за 4", Security.decrypt(text));
    }

    @Test
    public void md5OfAKnownText() {
        // The expected values are fixed lowercase hex digests of "hello" and of the empty string.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Security.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Security.md5(""));
    }
}
