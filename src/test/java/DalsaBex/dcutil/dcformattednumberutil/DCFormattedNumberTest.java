/*
 * Checks how DCFormattedNumber renders a value for each Type and how digit operations at a
 * character position change it. operateAndCreateFromResult returns a new number. operate returns
 * the result type, the value before bound checks and the new cursor position. canOperate gives one
 * result per character. Key codes are mapped to operations, and the type names are listed behind a
 * default label.
 */
package DalsaBex.dcutil.dcformattednumberutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.OpResultTyp;
import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.Operation;
import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.Type;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

class DCFormattedNumberTest {

    private static String op(DCFormattedNumber n, Operation op, int i) {
        return n.operateAndCreateFromResult(op, i).toString();
    }

    @Test
    void fixedDigitsSignsAndBounds() {
        // In "+ 12.99", position 0 is the sign, 1 is hundreds (shown blank), 2 is tens, 3 is
        // units, 4 is the point, and 5 and 6 are the decimals. So Inc at 6 gives 13.00 and TO5 at
        // 2 gives 52.99.
        DCFormattedNumber n = new DCFormattedNumber(12.99, Type.Fixed, 2, -100., 100.);
        assertEquals("+ 12.99", n.toString());
        assertEquals("+ 13.00", op(n, Operation.Inc, 6));
        assertEquals("+ 11.99", op(n, Operation.Dec, 3));
        assertEquals("- 12.99", op(n, Operation.Dec, 0));
        assertEquals("+ 52.99", op(n, Operation.TO5, 2));
        assertEquals(112.99, n.operate(Operation.Inc, 1).valBeforeChecks);
        // Inc at 1 would give 112.99, which is over the max of 100. The sign and the point cannot
        // be incremented.
        assertArrayEquals(new OpResultTyp[] {OpResultTyp.Imposssible, OpResultTyp.OverMax, OpResultTyp.Ok, OpResultTyp.Ok,
                OpResultTyp.Imposssible, OpResultTyp.Ok, OpResultTyp.Ok}, n.canOperate(Operation.Inc));
        assertEquals(OpResultTyp.IndexOutOfRange, n.operate(Operation.Right, 6).resultTyp);
        assertEquals(5, n.operate(Operation.Left, 6).charPos);
        // Position 4 is the decimal point, so the digit operation throws there.
        assertThrows(IllegalArgumentException.class, () -> op(n, Operation.Inc, 4));
        // across zero
        assertEquals("-   .95", op(new DCFormattedNumber(0.05, Type.Fixed, 2, -100., 100.), Operation.Dec, 3));
        // -0.05 minus 1 is -1.05, which is below the min of -0.5.
        assertEquals(OpResultTyp.UnderMin, new DCFormattedNumber(-0.05, Type.Fixed, 2, -0.5, 100.).operate(Operation.Dec, 3).resultTyp);
        // keys
        assertEquals(Operation.Inc, Operation.getFromKeycode_Char(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals(Operation.TO7, Operation.getFromKeycode_Char(KeyEvent.VK_7, '7'));
        assertEquals(Operation.TOMINUS, Operation.getFromKeycode_Char(KeyEvent.VK_MINUS, '-'));
    }

    @Test
    void exponentialFloatAndIntTypes() {
        DCFormattedNumber e = new DCFormattedNumber(1234.5678, Type.Exponential, 2, -1e6, 1e6);
        assertEquals("+1.23E+3", e.toString());
        assertEquals("+2.23E+3", op(e, Operation.Inc, 1));
        // Position 7 is the exponent digit, so 1.23E+3 becomes 1.23E+4.
        assertEquals("+1.23E+4", op(e, Operation.Inc, 7));
        assertEquals("+  1.23E+3", new DCFormattedNumber(1234.5678, Type.Engineering, 2, -1e4, 1e4).toString());
        // Float switches to the exponential form below 10^-precision and steps it as such
        DCFormattedNumber f = new DCFormattedNumber(0.001234, Type.Float, 2, 0., 1.);
        assertEquals("1.23E-3", f.toString());
        assertEquals("2.23E-3", op(f, Operation.Inc, 0));
        // Incrementing the exponent digit gives 1.23E-2 = 0.0123. That is no longer below 10^-2,
        // so the fixed form with 2 digits, " .01", is shown.
        assertEquals(" .01", op(f, Operation.Inc, 6));
        // In "+  13", position 4 is the units digit.
        assertEquals("+  13", op(new DCFormattedNumber(12.4, Type.Int, 2, -1000., 1000.), Operation.Inc, 4));
        assertArrayEquals(new String[] {"(default)", "Fixed", "Float", "Exponential", "Engineering", "Int"},
                Type.toStringsWithValidConverter("(default)"));
    }
}
