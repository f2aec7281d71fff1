package com.bravedor.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.bravedor.reader.server.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Chapter text arrives as \\uXXXX escapes, Base64-encoded, then XORed with the chapter key
 * repeated over the bytes (as the server encodes it); xorBase64Decode undoes the three steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringCodecTest {

    @Test
    public void decodesChapterTextWithItsKey() {
        String text = "第一章 雪夜\n  他推开门，风雪扑面而来。Chapter 1!";
        assertEquals(text, StringCodec.xorBase64Decode("k3y", ReaderServer.encode("k3y", text)));
    }

    @Test
    public void anotherKeyDoesNotGiveTheText() {
        String text = "你好";
        String decoded;
        try {
            decoded = StringCodec.xorBase64Decode("key2", ReaderServer.encode("key1", text));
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
