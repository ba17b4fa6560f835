/*
 * Formats a double with its min and max into one aligned display string, parses such strings back,
 * and steps a value up or down at a chosen character. Each constant builds a DecimalFormat
 * pattern, formats the value and both bounds with it and passes each result through `correct`.
 * _DecNumDisentagler then pads the value to the layout of the bounds and of the pattern. Float
 * picks Fixed or Exponential on each call, and the exponent-bearing constants step the mantissa or
 * the exponent separately.
 */
package DalsaBex.dcutil.dcformattednumberutil;

import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dcutil.DCStringUtil;

import java.text.DecimalFormat;

class _DecNumConverter implements _IConverter {
	/**
	 * Zeros are skipped, and Double.MAX_VALUE is returned when no nonzero value exists, so
	 * all-zero input never counts as tiny.
	 */
	static double minNonZeroAbsValue(double... vals) {
		double retVal = Double.MAX_VALUE;
		for (double d : vals) {
			if (d != 0 && Math.abs(d) < retVal)
				retVal = Math.abs(d);
		}
		return retVal;
	}

	final static _DecNumConverter Fixed = new _DecNumConverter("Fixed", "0.", "0") {
		@Override
		protected int calcMinNumberOfDigitsBeforeSeparator(double val, double... ds) {
			// If absMax yields 150, formatting with "0" gives "150", so three places are required
			// before the separator and a value of 7 ends up as "  7".
			final double absMax = DCAlgUtil.absMax(ds);
			final int numberOfDigitsBeforeSeparator = new DecimalFormat("0").format(absMax).length();
			return numberOfDigitsBeforeSeparator;
		}
	};
	final static _DecNumConverter Float = new _DecNumConverter("Float", "0.", "0") {
		@Override
		String calcParseString(final int precision, double... vals) {
			final double minNonZeroAbsValue = minNonZeroAbsValue(vals);
			// With precision 2 the threshold is 0.01, so values 0.5 and 3 use "0.00", but a
			// smallest nonzero value of 0.004 moves all three to "0.00E0".
			final boolean fitsInFixed = minNonZeroAbsValue >= Math.pow(10, -precision);
			return fitsInFixed ? Fixed.calcParseString(precision, vals) : Exponential.calcParseString(precision, vals);
		}

		@Override
		public double calcIncOrDec(final int onIndex, final String outputString, final char theChar) {
			// A string in exponential form steps like Exponential, a fixed one like Fixed.
			return calcIncOrDec_withExponent(onIndex, outputString, theChar);
		}
	};
	final static _DecNumConverter Exponential = new _DecNumConverter("Exponential", "0.", "0", "E0") {
		@Override
		public double calcIncOrDec(final int onIndex, final String outputString, final char theChar) {
			return calcIncOrDec_withExponent(onIndex, outputString, theChar);
		}

	};
	/**
	 * The two '#' places also parse as blanks in _DecNumDisentagler, so the value's mantissa is
	 * aligned to three places before the separator.
	 */
	final static _DecNumConverter Engineering = new _DecNumConverter("Engineering", "##0.", "0", "E0") {

		@Override
		protected String correct(final String sVal, final int precision) {
			// Re-formats the mantissa with the pattern's own mantissa part so its fraction digits
			// follow precision, and keeps the exponent text.
			return new __ExpNumAsStringAnalyser(sVal).reformatMantissa(this, precision);
		}

		@Override
		public double calcIncOrDec(final int onIndex, final String outputString, final char theChar) {
			return calcIncOrDec_withExponent(onIndex, outputString, theChar);
		}
	};

	/**
	 * Empty infix and suffix leave the pattern "0" at every precision.
	 */
	final static _DecNumConverter Int = new _DecNumConverter("Int", "0");
	private final String name;

	private final String prefix;

	private final String infix;

	private final String suffix;

	private _DecNumConverter(final String name, final String prefix) {
		this(name, prefix, "", "");
	}

	private _DecNumConverter(final String name, final String prefix, final String infix) {
		this(name, prefix, infix, "");
	}

	private _DecNumConverter(final String name, final String prefix, final String infix, final String suffix) {
		this.name = name;
		this.prefix = prefix;
		this.infix = infix;
		this.suffix = suffix;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString(final double val, final int precision, final Double min, final Double max) {
		final String parseString = calcParseString(precision, val, min, max);
		final DecimalFormat decimalFormat = new DecimalFormat(parseString);
		final String sVal = correct(decimalFormat.format(val), precision);
		final String sMin = correct(decimalFormat.format(min), precision);
		final String sMax = correct(decimalFormat.format(max), precision);
		final int minNumberOfDigitsBeforeSeparator = calcMinNumberOfDigitsBeforeSeparator(val, min, max);
		final _DecNumDisentagler dnd = new _DecNumDisentagler(sVal);
		// The pattern is an alignment target too, so its places set a floor on the width even when
		// the formatted bounds are shorter.
		dnd.normalizedTo(minNumberOfDigitsBeforeSeparator, sMin, sMax, parseString);
		return dnd.toString();
	}

	protected int calcMinNumberOfDigitsBeforeSeparator(final double val, final double... ds) {
		return 0;
	}

	protected String correct(final String sVal, final int precision) {
		return sVal;
	}

	@Override
	public Double toDouble(final String s) {
		return DCAlgUtil.toDouble(s);
	}

	@Override
	public double calcIncOrDec(final int onIndex, final String outputString, final char theChar) {
		return calcIncOrDec_FixedFormat(onIndex, outputString, theChar);
	}

	/**
	 * Builds a delta shaped like the output: digits become '0', signs become theChar and the
	 * stepped position becomes '1'. For example, "+12.34" at index 4 with '-' gives "-00.10", so
	 * the result is 12.34 - 0.1 = 12.24. An unsigned string is retried with a leading "+" and the
	 * index shifted by one, so the index still points at the same character.
	 */
	protected double calcIncOrDec_FixedFormat(final int onIndex, final String outputString, final char theChar) {
		final char[] chars = DCStringUtil.getChars(outputString);
		if (chars.length > 0 && _DecNumDisentagler.__EIsA.Sign.isA(chars[0])) {
			for (int i = 0; i < chars.length; i++) {
				if (_DecNumDisentagler.__EIsA.Digit.isA(chars[i]))
					chars[i] = '0';
				else if (_DecNumDisentagler.__EIsA.Sign.isA(chars[i]))
					chars[i] = theChar;
			}
			chars[onIndex] = '1';
			final String sDelta = new String(chars);
			return toDouble(sDelta) + toDouble(outputString);
		}
		return calcIncOrDec_FixedFormat(onIndex + 1, "+" + outputString, theChar);
	}

	/**
	 * An index past the mantissa steps the exponent, measured from the first character after the
	 * E. For example, "1.5E+3" at index 5 with '+' turns "+3" into 4, giving 1.5E4 = 15000.
	 */
	protected double calcIncOrDec_withExponent(final int onIndex, final String outputString, final char theChar) {
		final __ExpNumAsStringAnalyser ana = new __ExpNumAsStringAnalyser(outputString);
		if (!ana.hasExponent())
			return calcIncOrDec_FixedFormat(onIndex, outputString, theChar);
		if (onIndex < ana.sMantissa.length()) {
			final double newMantissa = calcIncOrDec_FixedFormat(onIndex, ana.sMantissa, theChar);
			return newMantissa * toDouble("1.E" + ana.sExponent);
		} else {
			final long newExponent = (long) calcIncOrDec_FixedFormat(onIndex - (ana.indexOfE + 1), ana.sExponent, theChar);
			return toDouble(ana.sMantissa) * toDouble("1.E" + newExponent);
		}
	}

	String calcParseString(final int precision, double... vals) {
		return calcParseString(new StringBuilder(), precision).toString();
	}

	/**
	 * Fixed at precision 2 gives "0.00", and at precision 0 the dangling '.' is dropped, leaving
	 * "0". Exponential at precision 3 gives "0.000E0".
	 */
	private StringBuilder calcParseString(final StringBuilder sb, final int precision) {
		sb.append(prefix);
		for (int i = 0; i < precision; i++)
			sb.append(infix);
		removePossibleEndingCharIn('.', sb);
		return sb.append(suffix);
	}

	private void removePossibleEndingCharIn(final char c, final StringBuilder sb) {
		final int length = sb.length();
		final int indexLastChar = length - 1;
		if (length > 0 && sb.charAt(indexLastChar) == c)
			sb.deleteCharAt(indexLastChar);
	}
}
