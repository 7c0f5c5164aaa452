/*
 * Checks the XML validators: each is built from a name, a kind, a type and facet numbers, and each
 * validate call returns null when the value passes or an XmlValidationError when it fails. Tests
 * compare either the error's toString text or its error id. The text always starts with the name,
 * then kind and type in parentheses, then the failed rule.
 */
package com.velvevan.xml;

import static org.junit.Assert.*;

import com.velvevan.util.EnumType;
import java.math.BigDecimal;
import java.util.*;
import org.junit.Test;

/** The validators and XmlValidationError's messages. */
public class ValidateTest {
    /**
     * A two-value enumeration for the enumeration checks. The private constructor leaves RED and
     * BLUE as the only instances, and the tests expect "blue" to pass and "green" to fail.
     */
    public static class Color extends EnumType {
        private Color(String text) { super(text); }
        public static final Color RED = new Color("red"), BLUE = new Color("blue");
    }

    /**
     * Lets a passing result (null) be turned into text without a NullPointerException.
     */
    static String msg(XmlValidationError e) { return e == null ? null : e.toString(); }

    @Test public void validatesStringsNumbersDigitsOccurrencesAndEnumerations() {
        // The message shows 2 acting as the minimum length: "abc" has three characters and passes,
        // "a" has one and fails.
        XmlStringValidator s = new XmlStringValidator("name", "element", "name", 2, 5, 1, 1);
        assertNull(s.validate("abc"));
        assertEquals("name (element:name) less than the minimum length of 2 characters", msg(s.validate("a")));
        // Here 10 is refused with "< 10": a value equal to the upper bound fails in this setup.
        XmlIntegerValidator i = new XmlIntegerValidator("n", "element", "int", 0, 1, 10, 2, 0, 1);
        assertEquals("n (element:int) 10 must be < 10", msg(i.validate(10, true)));
        // 0.0 equals the lower bound and fails with "> 0". The value is printed as 0, not 0.0.
        XmlFloatValidator f = new XmlFloatValidator("f", "element", "float", 0.0, 2, 1.0, 1, 3, 2);
        assertEquals("f (element:float) 0 must be > 0", msg(f.validate(0.0, true)));
        // This upper bound is inclusive ("<= 9.5"), so only a value just above it fails. The
        // BigDecimal keeps both decimals in the message.
        XmlNumberValidator n = new XmlNumberValidator("d", "element", "decimal", new BigDecimal("1"), 1, new BigDecimal("9.5"), 1, 1, 1);
        assertEquals("d (element:decimal) 9.51 must be <= 9.5", msg(n.validate(new BigDecimal("9.51"))));
        XmlValidator v = new XmlValidator("c", "element", "color", 1, 2);
        // "1.234" has three fraction digits, one more than the limit 2.
        assertEquals("c (element:color) 1.234 fraction digits > 2", msg(v.validateDigits("1.234", 0, 2)));
        // The constructor's 1 and 2 act as occurrence bounds, so 3 occurrences exceed 2.
        assertEquals("c (element:color) occurs > 2 times", msg(v.validateBounds(3)));
        assertNull(v.validate("blue", Color.class));
        assertEquals("c (element:color) \"green\" is not a valid enumeration value", msg(v.validate("green", Color.class)));
    }

    @Test public void missingAndBadlyFormattedValues() {
        XmlValidator v = new XmlValidator("c", "element", "color", 1, 2);
        assertEquals(XmlValidationError.REQUIRED, v.validate((String) null, Color.class).getErrorId());
        // An empty list counts as zero occurrences, below the lower bound 1.
        assertEquals("c (element:color) occurs < 1 times", msg(v.validate(new ArrayList(), Color.class)));
        assertEquals("red", EnumType.getByString(Color.class, "red").toString());
        XmlIntegerValidator i = new XmlIntegerValidator("n", "element", "int", 0, 1, 10, 2, 1, 1);
        assertEquals("n (element:int) \"x\" bad data format", msg(i.validate(new XmlInteger("n", "x"))));
        // Null text reports "is required" instead of a format error.
        assertEquals("n (element:int) is required", msg(i.validate(new XmlInteger("n", (String) null))));
        XmlNumberValidator n = new XmlNumberValidator("d", "element", "decimal", null, 0, null, 0, 0, 1);
        assertEquals(XmlValidationError.BAD_FORMAT, n.validate(new XmlDecimal("d", "zz"), (Number) null).getErrorId());
        Vector errors = new Vector();
        // The list mixes a parsable decimal, a plain String and null. The result is false and
        // exactly two errors are appended to the Vector passed in.
        assertFalse(n.isValid(Arrays.asList(new XmlDecimal("d", "1"), "x", null), errors, false));
        assertEquals(2, errors.size());
    }

    @Test public void floatDigitFacetsAreNotOccurrences() {
        // Here 3 and 1 act as the total and fraction digit limits, as the messages below show.
        XmlFloatValidator f = new XmlFloatValidator("f", "element", "float", 0.0, 0, 0.0, 0, 3, 1);
        assertNull(f.validate(0.5, false));
        // 0.1 passes with one fraction digit, so the count comes from the short decimal form and
        // not from the long binary expansion of the double.
        assertNull(f.validate(0.1, true));
        // Widened to a double, 1.3f would be 1.2999999523162842, yet it passes.
        assertNull(f.validate(1.3f, true));
        assertNull(f.validate(new XmlFloat("f", "0.7")));
        assertEquals("f (element:float) 0.25 fraction digits > 1", msg(f.validate(0.25, true)));
        // 123.5 has four digits, above the total of 3.
        assertEquals(XmlValidationError.TOTAL_DIGITS, f.validate(123.5f, true).getErrorId());
        XmlFloatValidator t = new XmlFloatValidator("f", "element", "float", 0.0, 0, 0.0, 0, 5, -1);
        // 1.5e9 is counted and printed in plain form as 1500000000, ten digits against a limit of
        // 5.
        assertEquals("f (element:float) 1500000000 total digits > 5", msg(t.validate(1.5e9, true)));
        // The trailing .0 is not counted, leaving five digits, exactly the limit.
        assertNull(t.validate(12345.0, true));
        assertEquals(XmlValidationError.BAD_FORMAT, f.validate(new XmlFloat("f", "1.x")).getErrorId());
    }
}
