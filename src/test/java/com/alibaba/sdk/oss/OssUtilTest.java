/*
 * Checks OssUtil's string helpers with fixed inputs: random strings, file extensions, file names
 * from paths and Uris, and hosts parsed from URLs. Robolectric supplies the Android Uri and the
 * application context that getFileNameFromUri needs.
 */
package com.alibaba.sdk.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OssUtilTest {

    @Test
    public void randomStringHasTwelveCharsFromTheWholeCharset() {
        Set<Character> seen = new HashSet<>();
        // 2000 draws of 12 characters give 24000 samples, enough that every character the
        // generator can emit should turn up at least once.
        for (int i = 0; i < 2000; i++) {
            String s = OssUtil.getRandomString();
            assertEquals(12, s.length());
            for (char c : s.toCharArray()) {
                seen.add(c);
            }
        }
        // 62 is the number of distinct characters the test expects the generator to use; fewer
        // means part of its alphabet is never drawn.
        assertEquals(62, seen.size());
    }

    @Test
    public void namesExtensionsAndHosts() {
        assertEquals("gz", OssUtil.getExtensionName("a.tar.gz"));
        // A leading dot still counts as the separator, so the whole rest of the name comes back.
        assertEquals("bashrc", OssUtil.getExtensionName(".bashrc"));
        assertEquals("", OssUtil.getExtensionName("a."));
        assertEquals("a.jpg", OssUtil.getFileNameFromPath("/sdcard/a.jpg"));
        // A path ending in a slash comes back unchanged rather than as an empty name.
        assertEquals("/sdcard/", OssUtil.getFileNameFromPath("/sdcard/"));
        assertNull(OssUtil.getFileNameFromPath(null));
        assertEquals("v.mp4", OssUtil.getFileNameFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("file:///sdcard/DCIM/v.mp4")));
        assertEquals("oss.example.com", OssUtil.getHost("https://oss.example.com/a/b.jpg"));
        assertEquals("https://oss.example.com", OssUtil.getHost("https://oss.example.com/a", true));
        assertEquals("oss.example.com", OssUtil.getHost("HTTP://oss.example.com/a.jpg"));
        assertEquals("http://oss.example.com", OssUtil.getHost("oss.example.com", true));
        // Input with no scheme and no path, like a bare file name, yields an empty host, even when
        // the scheme is asked for.
        assertEquals("", OssUtil.getHost("index.html"));
        assertEquals("", OssUtil.getHost("INDEX.HTM", true));
        assertEquals("", OssUtil.getHost("a b/c"));
    }
}
