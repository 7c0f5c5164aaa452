/*
 * Tests typed XmlType values built from text. A valid value must report data, print its canonical
 * text and marshal as a v element around that text. Invalid text must leave the value invalid,
 * with no data and null text, while keeping the raw input. A further test checks namespaces from
 * parsing, namespace equality by URI, and that formatted output parses back with the same
 * qualified names.
 */
package com.velvevan.xml;

import static org.junit.Assert.*;

import com.velvevan.util.ISO8601DateFormat;
import org.junit.Test;

/** The typed values from text and back, invalid text marked invalid; namespaces. */
public class TypesTest {
    static void roundTrip(String text, XmlType t) {
        assertTrue(t.isValid());
        assertTrue(t.hasData());
        assertEquals(text, t.toString());
        StringOutputStream out = StringOutputStream.createInstance();
        // With the prolog off the output is only the element, and trim drops the surrounding
        // whitespace.
        out.setEnableXmlProlog(false);
        t.marshal(out);
        assertEquals("<v>" + text + "</v>", out.toString().trim());
    }

    static void invalid(String text, XmlType t) {
        assertFalse(text, t.isValid());
        assertFalse(t.hasData());
        assertNull(t.toString());
    }

    @Test public void typedValuesReadAndWriteTheirText() {
        roundTrip("text", new XmlString("v", "text"));
        // Canonical text can differ from the input: "1" prints "true", "2.5e3" prints "2500.0" and
        // "0a0B" prints "0A0B", while a decimal keeps its trailing zero.
        roundTrip("true", new XmlBoolean("v", "1"));
        roundTrip("-300", new XmlShort("v", "-300"));
        roundTrip("42", new XmlInteger("v", "42"));
        roundTrip("9000000000", new XmlLong("v", "9000000000"));
        roundTrip("123456789012345678901234567890", new XmlBigInteger("v", "123456789012345678901234567890"));
        roundTrip("1.5", new XmlFloat("v", "1.5"));
        roundTrip("2500.0", new XmlDouble("v", "2.5e3"));
        roundTrip("1.10", new XmlDecimal("v", "1.10"));
        roundTrip("2024-03-05", new XmlTime("v", ISO8601DateFormat.DATE, "2024-03-05"));
        roundTrip("2024-03-05T10:11:12", new XmlTime("v", "2024-03-05T10:11:12"));
        roundTrip("aGVsbG8=", new XmlByteArray("v", "aGVsbG8="));
        roundTrip("0A0B", new XmlHexBinary("v", "0a0B"));
        assertEquals("hello", new String(new XmlByteArray("v", "aGVsbG8=").getValue()));
        // With empty text and true as the third argument, the value is valid and true.
        XmlBoolean literal = new XmlBoolean("v", "", true);
        assertTrue(literal.isValid() && literal.getValue());
    }

    @Test public void invalidTextIsMarkedInvalid() {
        invalid("maybe", new XmlBoolean("v", "maybe"));
        // 70000 exceeds the short maximum of 32767; a leading space is rejected, a comma is not a
        // decimal point, month 13 is invalid, and hex needs an even number of digits.
        invalid("70000", new XmlShort("v", "70000"));
        invalid("4x", new XmlInteger("v", "4x"));
        invalid(" 5", new XmlLong("v", " 5"));
        invalid("1e", new XmlBigInteger("v", "1e"));
        invalid("f", new XmlFloat("v", "f"));
        invalid("d", new XmlDouble("v", "d"));
        invalid("1,5", new XmlDecimal("v", "1,5"));
        invalid("2024-13-45", new XmlTime("v", ISO8601DateFormat.DATE, "2024-13-45"));
        invalid("ABC", new XmlHexBinary("v", "ABC"));
        // getInvalidValue returns the raw text that was rejected.
        assertEquals("4x", new XmlInteger("v", "4x").getInvalidValue());
        // Null text counts as valid but holds no data, unlike text that cannot be parsed.
        XmlInteger absent = new XmlInteger("v", (String) null);
        assertTrue(absent.isValid());
        assertFalse(absent.hasData());
    }

    @Test public void namespacesAreKeptAndWrittenBack() {
        XmlElement r = new XmlParser().parse("<p:r xmlns:p=\"urn:p\" xmlns=\"urn:d\"><c/><p:c/></p:r>");
        assertEquals("urn:p:r", r.getFullyQualifiedName());
        assertEquals("urn:d:c", r.getChildAt(0).getFullyQualifiedName());
        assertEquals("p:c", r.getChildAt(1).getQName());
        // The element's own namespace comes from its prefix.
        assertEquals(XmlNamespace.getNamespace("p", "urn:p"), r.getNamespace());
        // Namespaces with different prefixes but the same URI are equal and share a hash code, so
        // the set finds one from the other.
        assertTrue(new java.util.HashSet<>(java.util.Arrays.asList(XmlNamespace.getNamespace("a", "urn:h"))).contains(XmlNamespace.getNamespace("b", "urn:h")));
        // Writing r with WriteTest.formatted and parsing it again keeps both the default and the
        // prefixed namespaces.
        XmlElement back = new XmlParser().parse(WriteTest.formatted(r, false));
        assertEquals("urn:d:c", back.getChildAt(0).getFullyQualifiedName());
        assertEquals("urn:p:c", back.getChildAt(1).getFullyQualifiedName());
    }
}
