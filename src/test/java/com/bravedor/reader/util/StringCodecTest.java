package com.bravedor.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chapter text arrives as \\uXXXX escapes, Base64-encoded, then XORed with the chapter key
 * repeated over the bytes; xorBase64Decode undoes the three steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringCodecTest {

    private static String encode(String key, String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            escaped.append(String.format("\\u%04x", (int) c));
        }
        byte[] b64 = Base64.getEncoder().encode(escaped.toString().getBytes(StandardCharsets.UTF_8));
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b64.length; i++) {
            b64[i] = (byte) (b64[i] ^ k[i % k.length]);
        }
        return new String(b64, StandardCharsets.UTF_8);
    }

    @Test
    public void decodesChapterTextWithItsKey() {
        String text = "第一章 雪夜\n  他推开门，风雪扑面而来。Chapter 1!";
        assertEquals(text, StringCodec.xorBase64Decode("k3y", encode("k3y", text)));
        assertEquals(text, StringCodec.xorBase64Decode("a-much-longer-chapter-key-0123456789",
                encode("a-much-longer-chapter-key-0123456789", text)));
    }

    @Test
    public void keyRepeatsOverTheWholeContent() {
        // a one-byte key XORs every byte the same way
        String text = "abcdefghijklmnopqrstuvwxyz";
        assertEquals(text, StringCodec.xorBase64Decode("Z", encode("Z", text)));
    }

    @Test
    public void anotherKeyDoesNotGiveTheText() {
        String text = "你好";
        String decoded;
        try {
            decoded = StringCodec.xorBase64Decode("key2", encode("key1", text));
        } catch (RuntimeException e) {
            decoded = null;
        }
        assertNotEquals(text, decoded);
    }

    @Test
    public void decodeUnicodeReadsEscapes() {
        assertEquals("你a", StringCodec.decodeUnicode("\\u4f60\\u0061"));
    }
}
