/*
 * Splits a number string at its exponent mark into mantissa and exponent text; Engineering uses it
 * to re-format the mantissa to the pattern's fraction width. Equality and hash depend only on the
 * given string.
 */
package DalsaBex.dcutil.dcformattednumberutil;

import java.text.DecimalFormat;

class __ExpNumAsStringAnalyser {
	final String sVal;
	final String sMantissa;
	final String sExponent;
	final int indexOfE;

	__ExpNumAsStringAnalyser(final String sVal) {
		this.sVal = sVal;
		// The first 'E' wins, and a lowercase 'e' is looked for only when no 'E' exists. A result
		// of -1 means no exponent, and the whole string becomes the mantissa.
		indexOfE = indexOfE(sVal);
		if (hasExponent()) {
			sMantissa = sVal.substring(0, indexOfE);
			sExponent = sVal.substring(indexOfE + 1);
		} else {
			sMantissa = sVal;
			sExponent = "";
		}
	}

	int indexOfE(final String outputString) {
		final int indexOfE = outputString.indexOf("E");
		return indexOfE >= 0 ? indexOfE : outputString.indexOf("e");
	}

	boolean hasExponent() {
		return indexOfE >= 0;
	}

	/**
	 * Only the mantissa part of the converter's pattern is used, such as "##0.00" taken from
	 * "##0.00E0". A value or pattern without an exponent comes back unchanged.
	 */
	String reformatMantissa(final _DecNumConverter cvt, final int precision) {
		if (hasExponent()) {
			final Double dblVal = cvt.toDouble(sVal);
			final String fullParseString = cvt.calcParseString(precision, dblVal);
			final __ExpNumAsStringAnalyser anaParseString = new __ExpNumAsStringAnalyser(fullParseString);
			if (anaParseString.hasExponent()) {
				final String parseStringMantissa = anaParseString.sMantissa;
				final Double dblMantissa = cvt.toDouble(sMantissa);
				final String newSMantissa = new DecimalFormat(parseStringMantissa).format(dblMantissa);
				return newSMantissa + "E" + sExponent;
			}
		}
		return sVal;
	}

	@Override
	public String toString() {
		return sVal;
	}

	@Override
	public int hashCode() {
		return sVal.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof __ExpNumAsStringAnalyser && sVal.equals(((__ExpNumAsStringAnalyser) other).sVal);
	}

}
