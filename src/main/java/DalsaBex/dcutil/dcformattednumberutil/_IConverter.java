package DalsaBex.dcutil.dcformattednumberutil;

import DalsaBex.dcutil.DCAlgUtil;

/**
 * Contract for turning a value with a precision and min/max bounds into display text, reading such
 * text back, and computing the value stepped at a character index. NULL_CONVERTER prints the
 * double's default string and answers every step with NaN.
 */
interface _IConverter {

	final static _IConverter NULL_CONVERTER = new _IConverter() {
		@Override
		public String name() {
			return "NULL_CONVERTER";
		}

		@Override
		public String toString(final double val, final int precision, final Double min, final Double max) {
			return "" + val;
		}

		@Override
		public Double toDouble(final String outputString) {
			return DCAlgUtil.toDouble(outputString);
		}

		@Override
		public String toString() {
			return "_IConverter: NULL_CONVERTER";
		}

		@Override
		public double calcIncOrDec(final int onIndex, final String outputString, final char theChar) {
			return Double.NaN;
		}
	};

	String name();

	String toString(final double val, final int precision, final Double min, final Double max);

	Double toDouble(String outputString);

	double calcIncOrDec(int onIndex, String outputString, final char theChar);

}
