package DalsaBex.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The tick dial's digit arithmetic (__SignedDigits) and the range rules built on it. */
class DigitArithmeticTest {

    private static __SignedDigits sd(String s) {
        return new __SignedDigits(s);
    }

    @Test
    void carryBorrowAndSignCrossing() {
        // Digit indices count from the right, so digit 0 is the units: 999 + 1 carries to 1000,
        // and decDigit(2) takes 100 from 12, crossing zero to -88.
        assertEquals("+1000", sd("+0999").incDigit(0).toString());
        assertEquals("+0999", sd("+1000").decDigit(0).toString());
        assertEquals("-0088", sd("+0012").decDigit(2).toString());
        assertEquals("+0005", sd("-0005").incDigit(1).toString());
        assertEquals("-1000", sd("-0999").decDigit(0).toString());
        // the sign character: index 0 of "+0012" is the sign, index 4 the units
        assertEquals("-0012", sd("+0012").decChar(0).toString());
        assertEquals("+0013", sd("+0012").incChar(4).toString());
        // With no room above +9999, incrementing throws rather than adding a digit.
        assertFalse(sd("+9999").hasIncCapacity(0));
        assertThrows(ArithmeticException.class, () -> sd("+9999").incDigit(0));
        assertTrue(sd("-1000").compareTo(sd("-0999")) < 0);
        // Plus and minus zero compare equal.
        assertEquals(0, sd("+0000").compareTo(sd("-0000")));
    }

    @Test
    void rangeRulesAndRounding() {
        // 95 + 10 = 105 passes the maximum of 100, while 95 + 1 = 96 fits; at 100 even one unit is
        // too many.
        assertFalse(sd("+0095").canIncDigitTo(1, sd("+0100")));
        assertTrue(sd("+0095").canIncDigitTo(0, sd("+0100")));
        assertFalse(sd("+0100").canIncDigitTo(0, sd("+0100")));
        // The minimum comes first here: 5 - 10 = -5 stays above -10 but falls below -4.
        assertTrue(sd("+0005").canDecDigitTo(sd("-0010"), 1));
        assertFalse(sd("+0005").canDecDigitTo(sd("-0004"), 1));
        // dropping digits rounds on the highest dropped one: 12.49 -> 12, 12.50 -> 13
        assertEquals("+12", sd("+1249").createWithDeltaNDigitsOnRHS(-2).toString());
        assertEquals("+13", sd("+1250").createWithDeltaNDigitsOnRHS(-2).toString());
        assertEquals("+1200", sd("+12").createWithDeltaNDigitsOnRHS(2).toString());

        // the dial's number: 99.50 in [0, 99.99] has no sign character; tens and units can't go up
        _RangedDouble rd = new _RangedDouble(2, 0, 99.5, 99.99);
        _ARangedDouble.Strings s = rd.toStrings();
        assertEquals("99.50", s.sValue);
        // Each marker lines up with a character of sValue: 99.50 + 0.1 and + 0.01 stay within
        // 99.99, while + 1 or + 10 would not.
        assertEquals("   ^^", s.sIncsEnabled);
        assertEquals("^^   ", s.sIncsDisabled);
        // The decimal point gets a space in every marker string.
        assertEquals("^^ ^^", s.sDecsEnabled);
        // Char 3 counts the point, so this is the tenths: 99.5 + 0.1 = 99.6.
        rd.incChar(3);
        assertEquals(99.6, rd.getVal());
        assertEquals("99.60", rd.toStrings().sValue);
        assertThrows(ArithmeticException.class, () -> rd.incChar(0));
        // a value from outside the range widens the digits and can only go back towards it
        rd.setVal(123.4);
        assertEquals("123.40", rd.toStrings().sValue);
        // Char 5 is the hundredths of "123.40"; going up would move further out of range.
        assertFalse(rd.canIncChar(5));
        assertTrue(rd.canDecChar(0));
    }
}
