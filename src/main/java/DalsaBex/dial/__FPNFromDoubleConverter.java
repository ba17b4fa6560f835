/*
 * Converts doubles to _FixedPrecisionNumber by formatting them with a DecimalFormat and parsing
 * the resulting text. The pattern is either given directly or derived from a precision and the
 * largest magnitude among sample values, with one zero for each integer digit and each fraction
 * digit.
 */
package DalsaBex.dial;

import DalsaBex.dcutil.DCAlgUtil;

import java.text.DecimalFormat;

 /** Conversion double -> FixedPrecisionNumber via String,
  *  formatted with a DecimalFormat pattern.
  *
  * @see _FixedPrecisionNumber
  */
public class __FPNFromDoubleConverter {

	private final DecimalFormat format;
	final String creationPattern;

	public __FPNFromDoubleConverter(int precision, double... doubles)
	{
		this.creationPattern = calcPattern(precision, doubles);
		this.format = new DecimalFormat(this.creationPattern);
	}

	__FPNFromDoubleConverter(String pattern)  {
		this.creationPattern = pattern;
		this.format = new DecimalFormat(this.creationPattern);
	}

	/** Converts a value into a _FixedPrecisionNumber.
	 *
	 * @param d a value to convert into string.
	 *
	 * @return _FixedPrecisionNumber created from the formatted value
	 */
	public _FixedPrecisionNumber toFPN(double d) {
		return toFPN(toString(d));
	}

	_FixedPrecisionNumber toFPN(String sD) {
		// DecimalFormat uses the default locale's symbols, so a comma decimal separator is turned
		// into a period before parsing.
		return new _FixedPrecisionNumber(sD.replace(',', '.'));
	}

	private String toString(double d) {
		return format.format(d);
	}

	public @Override String toString() {
		return getClass().getSimpleName()+  "" + "("+ "\"" + creationPattern + "\"" +")";
	}

	String calcPattern(int precision, double... doubles) {
		final double    absMax =		   DCAlgUtil.absMax(doubles);
		final double longestNumberWithoutSeparator =
			Math.round(absMax * tenPower2Precision(precision));
			//					0.001 * 1000 = 1.0 -> 1

		final int numberOfDigits  = new DecimalFormat("0").
			format(longestNumberWithoutSeparator)      .length();
		// Example with precision 2 and absMax 123.456: round(12345.6) is 12346, which has 5
		// digits, leaving 3 before the separator, so the pattern is "000.00". For absMax 0.05 the
		// count is -1, the loop runs zero times, and the pattern is ".00".
		final int numberOfDigitsBeforeSeparator =
									  numberOfDigits - precision   ;
		StringBuilder sb = new StringBuilder();

		for (int iZero = numberOfDigitsBeforeSeparator; iZero-->0; ) {
			sb.append (_Digit.FIRST.getChar());
		}

		sb.append('.');

		for (int iZero = precision;  iZero-->0; ) {
			sb.append   (_Digit.FIRST.getChar());
		}

		return sb.toString();
	}

	@Deprecated
	static double tenPower2Precision(int precision) {
		double retVal = 1;
		while (precision-- > 0) {
			retVal *= 10;
		}
		return retVal;
	}
}
