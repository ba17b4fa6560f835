/*
 * Small stateless numeric helpers: min/max over varargs, clamping, tolerant double equality,
 * powers of ten, a linear integer range mapper built as an FInt, and lenient conversion of strings
 * or Numbers to Double. Only two methods depend on others: equalsWithinPrecsion uses nthPowerOf10,
 * and createLinearRangeMap_Invert calls createLinearRangeMap.
 */
package DalsaBex.dcutil;

public class DCAlgUtil {
	

	/** maxInts : see also {@link #minInts(int[])} */
	public static final int maxInts(int... iInts) {
		// Starting at Integer.MIN_VALUE means a null or empty argument returns Integer.MIN_VALUE;
		// minInts mirrors this with Integer.MAX_VALUE.
		int result = Integer.MIN_VALUE;
		if(iInts!=null)
			for(int i : iInts)
				if(i>result)
					result = i;
		return result;
	}
	
	public static final double absMax(double... ds) {
		// A null or empty argument returns 0.0, and a NaN element is skipped because NaN > max is
		// false.
		double max = 0.0;
		if(ds!=null)
			for(double d : ds) {
				final double absD = Math.abs(d);
				if(absD>max)
					max = absD;
			}
		return max;
	}
	
	/** minInts : see also {@link #maxInts(int[])} */
	public static final int minInts(int... iInts) {
		int result = Integer.MAX_VALUE;
		if(iInts!=null)
			for(int i : iInts)
				if(i<result)
					result = i;
		return result;
	}
	public static final float minFlts(float... floats) {
		// A null or empty argument returns positive infinity, and NaN elements are skipped since
		// every comparison with NaN is false.
		float result = Float.POSITIVE_INFINITY;
		if(floats!=null)
			for(float f : floats)
				if(f<result)
					result = f;
		return result;
	}
	public static final float maxFlts(float... floats) {
		float result = Float.NEGATIVE_INFINITY;
		if(floats!=null)
			for(float f : floats)
				if(result<f)
					result = f;
		return result;
	}

	/** rangeConstrain : clamps {val} into [min, max], see also {@link #minInts(int[])} and {@link #maxInts(int[])} */
	public static final int rangeConstrain(final int min, final int val, final int max) {
		// Assumes min <= max; with min 5, max 3 and val 4, the first test 4 > 3 already returns 3.
		return val>max ? max : val<min ? min : val;
	}
	
	public static final boolean equals(final Object lhs, final Object rhs) {
		return lhs==rhs || (lhs!=null && lhs.equals(rhs));
	}
	public static final boolean equalsWithinPrecsion(final double lhs, final double rhs, int precision) {
		// Identical values, including equal infinities, return true at once; precision
		// Integer.MAX_VALUE turns the tolerance off, so only exact equality counts.
		return lhs==rhs || (precision<Integer.MAX_VALUE && equals_(lhs, rhs, precision));
	}
	private static final boolean equals_(final double lhs, final double rhs, int precision) {
		// Accepts differences below half a unit in the precision-th decimal: precision 2 gives
		// factor 200, so 1.004 vs 1.000 (0.004 * 200 = 0.8) is equal but 1.006 is not.
		final double factor = 2 * nthPowerOf10(precision);
		return Math.abs(lhs - rhs)*factor < 1;
	}
	
	public static boolean isCloserToIntervalEnd(int iVal, int iBegin, int iEnd) {
		// Ties count as closer to the end: 5 in [0, 10] gives 5 >= 5, true.
		return (iVal-iBegin >= iEnd-iVal);
	}
	
	/** Returns <tt>10<sup>n</sup></tt>. */
	public static final double nthPowerOf10(final int n) {
		// Exponents up to 100 are built by repeated multiplication by 10, larger ones by Math.pow;
		// a negative n returns the reciprocal, e.g. n = -2 gives 1/100.
		if(n==0)
			return 1.0;
		else if(n>100) 
			return Math.pow(10, n);
		else
			return n>0 ? 10 * nthPowerOf10(n-1) : 1 / nthPowerOf10(-n);
	}

	public static abstract class FInt {
		

		public final void applyToAll(int... ints) {
			for(int i=0 ; i<ints.length ; ++i)
				ints[i] = f(ints[i]);
		}

		public abstract int f(int iVal);
		
	}
	
	public static final FInt createLinearRangeMap(final int xMin, final int xMax, final int yMin, final int yMax) {
		// b is the slope and a the intercept of the line through (xMin, yMin) and (xMax, yMax):
		// [0,10] to [0,100] gives b = 10, a = 0, so f(3) = 30 after Math.round.
		final double b = (yMax-yMin) / (double)(xMax-xMin);
		final double a = yMin - xMin * b;
		return new FInt() {
			
			@Override
			public int f(int iVal) {
				return (int) Math.round(a + b*iVal);
			}
			
			@Override
			public String toString() {
				return "f(x) = " + a + " + " + b + " * x"
							+ "  //maps values in " + intervalToString(xMin, xMax) + " to " + intervalToString(yMin,yMax) + " linearly";
			}

			private String intervalToString(int min, int max) {
				return "[" + min +", " + max + "]";
			}
		};
	}
	
	public static final FInt createLinearRangeMap_Invert(int iMin, int iMax) {
		// Swapping yMin and yMax reverses direction: for [0, 10], b = -1 and a = 10, so 3 maps to
		// 7 and 0 to 10.
		return createLinearRangeMap(iMin, iMax, iMax, iMin);
	}

	public static boolean isInRange(double val, double min, double max) {
		return min<=val && val<=max;
	}

	/**
	 * Null stays null while an empty or unparsable string gives NaN, so callers can tell missing
	 * input from bad input.
	 */
	public static final Double toDouble(String s) {
		if(s==null)
			return null;
		if(s.isEmpty())
			return Double.NaN;
		try {
			// Blanks become zeros and plus signs are dropped before parsing, so " 1.5" parses as
			// 01.5, "1 5" as 105 and "+2" as 2.
			return Double.parseDouble(s.replace(" ", "0").replace("+", ""));
		} catch(NumberFormatException ex) {
			return Double.NaN;
		}
	}

	public static final Double toDouble(Object o) {
		if(o==null)
			return null;
		if(o instanceof String)
			return toDouble((String) o);
		if(o instanceof Number)
			try {
				return ((Number) o).doubleValue();
			} catch(Exception ex) {
				return Double.NaN;
			}
		return Double.NaN;
	}

	public static final boolean isNormalFiniteDouble(Double d) {
		return d!=null && !d.isInfinite() && !d.isNaN();
	}
	
}
