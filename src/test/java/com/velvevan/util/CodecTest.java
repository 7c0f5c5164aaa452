/*
 * Tests Base64Codec, HexBinary, DateUtilities and the Misc helpers. Base64 is checked on arrays
 * and streams, with line breaks, every padding case and split reads. Hex is checked on letter case
 * and odd length. Dates are formatted and parsed with ISO 8601 masks while the default time zone
 * is forced to UTC and then restored. The Misc checks cover boolean parsing, splitting with empty
 * tokens and unique file names.
 */
package com.velvevan.util;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Base64Codec, HexBinary, DateUtilities with ISO 8601 masks; the Misc helpers they rest on. */
public class CodecTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void base64AndHexRoundTrip() throws Exception {
        assertEquals("aGVsbG8=", new String(Base64Codec.encode("hello".getBytes())));
        // The decoder skips CR LF inside the input.
        assertEquals("hello", new String(Base64Codec.decode("aGVs\r\nbG8=".getBytes())));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        // Lengths 1 to 7 cover each remainder modulo 3, so no padding, one '=' and two '=' all
        // occur, with and without a full group before them.
        for (int n = 1; n <= 7; n++) {
            byte[] part = Arrays.copyOfRange(all, 250 - n, 250);
            assertArrayEquals(part, Base64Codec.decode(Base64Codec.encode(part)));
        }
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        Base64Codec.encode(new ByteArrayInputStream(all), enc);
        // Encoding 256 bytes gives 344 characters, and the stream encoder breaks the output with
        // CR LF.
        assertTrue(enc.toString().contains("\r\n"));
        assertArrayEquals(all, Base64Codec.decode(new ByteArrayInputStream(enc.toByteArray())));
        enc.reset();
        // The sequence stream delivers "ab" and "cdef" in separate reads, yet the output must
        // equal one encoding of "abcdef", so leftover bytes carry over between reads.
        Base64Codec.encode(new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()), new ByteArrayInputStream("cdef".getBytes())), enc);
        assertEquals("YWJjZGVm", enc.toString());
        // Padding alone and whitespace alone both decode to an empty array, while encoding an
        // empty array gives null.
        assertEquals(0, Base64Codec.decode("==".getBytes()).length);
        assertEquals(0, Base64Codec.decode(" \n".getBytes()).length);
        assertNull(Base64Codec.encode(new byte[0]));
        // The encoder writes upper-case digits, the decoder accepts either case, and odd-length
        // input gives null.
        assertEquals("00FF7F", new String(HexBinary.encode(new byte[] {0, -1, 127})));
        assertArrayEquals(new byte[] {0, -1, 127}, HexBinary.decode("00ff7F".getBytes()));
        assertNull(HexBinary.decode("ABC".getBytes()));
    }

    @Test public void datesInIso8601Forms() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400000 is one day and 3723004 is 3600000 + 120000 + 3000 + 4, so the time is
            // 1970-01-02 01:02:03.004 UTC.
            Date d = new Date(86400000L + 3723004L);
            // The default format has date and time, with no milliseconds or zone.
            assertEquals("1970-01-02T01:02:03", DateUtilities.getFormattedDate(d));
            assertEquals("1970-01-02", DateUtilities.getFormattedDate(d, ISO8601DateFormat.DATE));
            assertEquals("01:02:03.004", DateUtilities.getFormattedDate(d, ISO8601DateFormat.TIME | ISO8601DateFormat.MILLISECOND));
            assertEquals("1970-01-02T01:02:03Z", DateUtilities.getFormattedDate(d, ISO8601DateFormat.DATETIME | ISO8601DateFormat.TIMEZONE));
            // 02:00 at +01:00 is 01:00 UTC, which is 3600000 ms after the epoch.
            assertEquals(3600000L, DateUtilities.stringToDate("1970-01-01T02:00:00+01:00", ISO8601DateFormat.DATETIME | ISO8601DateFormat.TIMEZONE).getTime());
            // February 30 is rejected with null rather than rolled over into March.
            assertNull(DateUtilities.stringToDate("1970-02-30", ISO8601DateFormat.DATE));
            // Without a mask, a space separator and a fractional second are accepted.
            assertEquals(86400000L, DateUtilities.stringToDate("1970-01-02 00:00:00.0").getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test public void miscHelpers() throws Exception {
        // A leading space and upper case are accepted and "0" is false, but "yes" throws.
        assertTrue(Misc.parseBoolean(" TRUE"));
        assertFalse(Misc.parseBoolean("0"));
        try {
            Misc.parseBoolean("yes");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Empty tokens from the doubled and the trailing delimiter are both dropped.
        assertArrayEquals(new String[] {"a", "b"}, Misc.splitDelimitedString("a::b:", ":"));
        String dir = tmp.getRoot().getPath();
        assertEquals(new File(dir, "f.txt").getPath(), Misc.createUniqueFile(dir, "f.txt"));
        // The name is taken, so "-1" is inserted before the extension.
        assertEquals(new File(dir, "f-1.txt").getPath(), Misc.createUniqueFile(dir, "f.txt"));
        try {
            Misc.createUniqueFile(new File(dir, "none").getPath(), "f.txt");
            fail();
        } catch (IOException expected) {
        }
    }
}
