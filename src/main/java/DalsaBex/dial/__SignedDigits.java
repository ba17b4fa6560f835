package DalsaBex.dial;

import java.util.Arrays;

/**
 * Digits-class of Dial realizing the signedness of data
 * 
 * This class handles the dials value (in digit format) together with its sign.
 * This class is deliberately kept local (package access level only) as a class responsible for Dials internal data management!
 **/
class __SignedDigits implements Comparable<__SignedDigits>
{
	///////////////////////////////////////////////////////////////////////////////////
	// sign part: a simple utility class
	///////////////////////////////////////////////////////////////////////////////////
	final static class __Sign
	{
		public static final char PLUS = '+';
		public static final char MINUS = '-';

		private static final char[] SIGNS = { PLUS, MINUS };

		public static final boolean startsWithASign(String s)
		{
			// An empty string has no sign.
			return (s.length() > 0) && isContainedIn(s.charAt(0), SIGNS);
		}

		private static boolean isContainedIn(char theChar, char ... theChars)
		{
			for (char c : theChars) if (theChar == c) return true;
			return false;
		}

		public static final boolean isPositiveString(String s)
		{
			// An empty string, or one without a leading '-', counts as positive.
			return (s.length() == 0) || (s.charAt(0) != MINUS);
		}

		public static String removeSignAtStart(String s)
		{
			return startsWithASign(s) ? s.substring(1) : s;
		}
		
		public static char getSignChar(boolean isPositive)
		{
			return isPositive ? PLUS : MINUS;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// the spacial part of this class
	///////////////////////////////////////////////////////////////////////////////////
	private final _Digit[] digits;
	/**
	 * The sign is mutable, unlike the digits array reference, so sign changes happen in place.
	 */
	private boolean isPositive;
	
	///////////////////////////////////////////////////////////////////////////////////
	// ctors etc
	///////////////////////////////////////////////////////////////////////////////////
	__SignedDigits(boolean isPositive, _Digit[] digits) throws NullPointerException
	{
		this.isPositive = isPositive;
		// The array is stored as given, not copied. Later changes through setDigit are visible to
		// whoever passed it in.
		this.digits = digits;
	}
	
	__SignedDigits(boolean isPositive, char ... cDigits) throws IllegalArgumentException, NullPointerException
	{
		this(isPositive, chars2Digis(cDigits));
	}
	
	public static _Digit[] chars2Digis(char ... cDigits) throws IllegalArgumentException, NullPointerException
	{
		_Digit[] digits = new _Digit[cDigits.length];
		for (int i = 0;i < cDigits.length;i++) digits[i] = _Digit.digitOfChar(cDigits[i]);
		return digits;
	}
	
	/**
	 * Creates a new instance of this class.
	 * The data of the String parameter @param sSignedDigits is used to initialize this class's value.
	 * The data of that String may start with an optional sign ('+' or '-').
	 * After that the digits of the data are following, most significant digit first (example: "-1234").
	 * Leading spaces before the digits are read as zeros (example: "-  1234" is read as "-001234").
	 * A leading '-' makes the value negative, otherwise it is positive.
	 * 
	 * @param sSignedDigits must not null!
	 * @throws NullPointerException if null as String is used as data.
	 * @throws IllegalArgumentException if any data conversion to _Digits failed.
	 */
	__SignedDigits(String sSignedDigits) throws IllegalArgumentException, NullPointerException
	{
		// The sign is read and stripped first, then the remaining digits are reversed. Afterwards
		// digits[i] holds the digit for 10^i, so index 0 is the least significant digit.
		this(__Sign.isPositiveString(sSignedDigits), convertToInvertedOrderCharArray(__Sign.removeSignAtStart(sSignedDigits)));
	}
	
	private static char[] convertToInvertedOrderCharArray(String sDigits)
	{
		boolean isLeading = true;
		char[] chars = new char[sDigits.length()];
		for (int i = 0;i < sDigits.length();i++) {
			char nextChar = sDigits.charAt(i);
			// Only spaces before the first non-space character become '0'. Any later space goes on
			// to _Digit.digitOfChar unchanged.
			if (isLeading && (nextChar == ' '))
				nextChar = '0';
			else isLeading = false;
			// The order is reversed while the characters are copied. For example, "  12" becomes
			// the chars '2','1','0','0'.
			chars[chars.length - 1 - i] = nextChar;
		}
		return chars;
	}
	
	//////////////////////////////////////////////////////////////
	// helper for clone etc
	//////////////////////////////////////////////////////////////
	__SignedDigits(__SignedDigits sdOri)
	{
		// The copy goes through toString, which always writes a sign and every digit. The new
		// instance keeps the sign and the digit count and gets its own digits array.
		this(sdOri.toString());
	}
	
	__SignedDigits createWithDeltaNDigitsOnRHS(int deltaNDigits)
	{
		// A negative deltaNDigits drops that many low-order digits. It must not exceed
		// getNDigits(), or the array size becomes negative.
		_Digit[] ds = new _Digit[getNDigits() + deltaNDigits];
		
		// fill the new low-order digits with zeros
		int iPIBreak = (deltaNDigits < 0) ? 0 : deltaNDigits;
		// _Digit.FIRST serves as the zero digit for the new low-order positions.
		for (int iPowerIndex = 0;iPowerIndex < iPIBreak;iPowerIndex++) ds[iPowerIndex] = _Digit.FIRST;
		// copy the remaining digits, shifted by deltaNDigits
		for (int iPowerIndex = iPIBreak;iPowerIndex < ds.length;iPowerIndex++) ds[iPowerIndex] = getDigit(iPowerIndex - deltaNDigits);
		
		__SignedDigits retVal = new __SignedDigits(isPositive(), ds);
		// when digits are dropped, round up depending on the highest dropped digit
		boolean doRoundUp = (deltaNDigits < 0) && getDigit(-deltaNDigits - 1).roundUp() && (retVal.isPositive() ? retVal.hasIncCapacity(0) : retVal.hasDecCapacity(0));
		if (!doRoundUp) return retVal;
		return retVal.isPositive() ? retVal.incDigit(0) : retVal.decDigit(0);
	}

	//////////////////////////////////////////////////////////////
	// sign part
	//////////////////////////////////////////////////////////////
	void setPositive(boolean isPositive)
	{
		this.isPositive = isPositive;
	}
	public boolean isPositive()
	{
		return isPositive;
	}
	private boolean isNegative()
	{
		return ! isPositive();
	}
	private void invertSign()
	{
		setPositive(! isPositive());
	}
	public char getSignChar()
	{
		return __Sign.getSignChar(isPositive());
	}
	
	//////////////////////////////////////////////////////////////
	// basic part
	//////////////////////////////////////////////////////////////
	public int getNDigits()
	{
		return digits.length;
	}
	/**
	 * Returns the _Digit at power index @param powerIndex.
	 * If there is no digit at the specified position, the "minimum" is returned.
	 * @param powerIndex power index of the invoked digit (power of 10). Must be >= 0!
	 * @see DalsaBex.dial._Digit#FIRST
	 * @see _Digit#isFirst()
	 * @return _Digit at the @param powerIndex
	 */
	public _Digit getDigit(int powerIndex)
	{
		// Indices at or above getNDigits() read as FIRST. A negative index still throws.
		return (powerIndex >= getNDigits()) ? _Digit.FIRST : digits[powerIndex];
	}
	private void setDigit(int powerIndex, _Digit d)
	{
		digits[powerIndex] = d;
	}

	//////////////////////////////////////////////////////////////
	// comparsion
	//////////////////////////////////////////////////////////////
	/**
	 * Compares this object with the specified object for order.
	 * Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 * It performs a a arithmetically compare.
	 * This means: as soon as it comes to decide, wether -0999 or -1000 is lower, it must decide -1000 to be lower then -0999!
	 * All leading zeros are measured as zeros as free space, they are ignored!
	 * Note: this method is not NULL-safe!
	 * 
	 * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
	 * @param rhs to compare!
	 * @see Comparable
	 */
	@Override
	public int compareTo(__SignedDigits rhs)
	{
		// +0 and -0 compare as equal. In every other mixed-sign case the negative value is lower.
		if (isNegative() && rhs.isPositive()) return isZero() && rhs.isZero() ? 0 : -1;
		if (isPositive() && rhs.isNegative()) return isZero() && rhs.isZero() ? 0 : 1;
			
		// When both values are negative, the magnitude order is reversed, so -1000 is lower than
		// -0999.
		return compareTo_IgnoreSign(rhs) * (isPositive() ? 1 : -1);
	}

	private int compareTo_IgnoreSign(__SignedDigits rhs)
	{
		// Missing high digits are read as FIRST, so values of different length compare as if
		// zero-padded.
		int iDigit = Math.max(getNDigits(), rhs.getNDigits());
		
		while (--iDigit >= 0) {
			_Digit dLHS = getDigit(iDigit);
			_Digit dRhs = rhs.getDigit(iDigit);
			int dCompareTo = dLHS.compareTo(dRhs);
			if (dCompareTo != 0) return dCompareTo;
		}
		return 0;
	}

	//////////////////////////////////////////////////////////////
	// generalization
	//////////////////////////////////////////////////////////////
	/**
	 * Returns a string representation of the object:
	 * the sign char followed by all digits, most significant digit first.
	 * @return the signed digits as String
	 */
	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder("" + getSignChar());
		for (int i = digits.length - 1;i >= 0;i--) sb.append(getDigit(i).getChar());
		return sb.toString();
	}
	
	//////////////////////////////////////////////////////////////
	// override of java.lang.Object
	//////////////////////////////////////////////////////////////
	@Override
	public int hashCode()
	{
		// The sign is left out of the hash so that +0 and -0, which equals treats as equal, get
		// the same hash code.
		return Arrays.hashCode(digits);
	}
	
	/**
	 * Indicates whether this object is "equal to" another.
	 * Two objects are equal, if they have the same digits and either the same sign or both are zero.
	 * Note: this method always returns false, if obj is null or of another type then __SignedDigits!
	 * @param obj another object to compare
	 * @see		Object#equals(Object)
	 * @see		java.util.Hashtable
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		__SignedDigits other = (__SignedDigits) obj;
		if (!Arrays.equals(digits, other.digits)) return false;
		// The zero test comes before the sign test, so +000 equals -000. Both must still have the
		// same digit count.
		if (isZero() && other.isZero()) return true;
		if (isPositive != other.isPositive) return false;
		return true;
	}
	
	//////////////////////////////////////////////////////////////
	// gross struct part
	//////////////////////////////////////////////////////////////
	public __SignedDigits incChar(int iChar)
	{
		// iChar 0 addresses the sign and sets it to positive. Negative iChar is ignored.
		if (iChar > 0)
			incDigit(iChar2PowerIndex(iChar));
		else if (iChar == 0)
			setPositive(true);
		return this;
	}
	public __SignedDigits decChar(int iChar)
	{
		// iChar 0 sets the sign to negative. Negative iChar is ignored.
		if (iChar > 0)
			decDigit(iChar2PowerIndex(iChar));
		else if (iChar == 0)
			setPositive(false);
		return this;
	}
	
	public boolean canIncCharTo(int iChar, __SignedDigits sdMax)
	{
		return (iChar >= 0) && canIncDigitTo(iChar2PowerIndex(iChar), sdMax);
	}
	public boolean canDecCharTo(__SignedDigits sdMin, int iChar)
	{
		return (iChar >= 0) && canDecDigitTo(sdMin, iChar2PowerIndex(iChar));
	}
	
	private int iChar2PowerIndex(int iChar)
	{
		// iChar counts from the left of toString, where 0 is the sign character. With 4 digits,
		// iChar 1 maps to power index 3 and iChar 4 maps to power index 0.
		return getNDigits() - iChar;
	}

	//////////////////////////////////////////////////////////////
	// power index part
	//////////////////////////////////////////////////////////////
	/**
	 * Adds 10^powerIndex to this value.
	 * @return this incremented
	 * @param powerIndex power of 10 to represent the "position" to get invoked
	 * - the LSB always is at position [0], the MSB at position [getNDigits() - 1]
	 * - for a positive value the digit is incremented (with carry to higher digits)
	 * - for a negative value and 'isSignIndex(powerIndex)' the sign is inverted
	 * - for a negative value whose digits from powerIndex upwards are all zero the sign changes to positive
	 * - else the digit of the negative value is decremented (with borrow from higher digits)
	 * 
	 * @throws ArithmeticException if <b>more digits</b> would be required to implement this number then getNDigits() digits are available!
	 * 
	 * @see DalsaBex.dial._Digit
	 * @see DalsaBex.dial._Digit#getNext()
	 * @see __SignedDigits#isSignIndex(int)
	 */
	public __SignedDigits incDigit(int powerIndex) throws ArithmeticException
	{
		// A power index beyond the digits addresses the sign, which is only flipped. No digit
		// changes.
		if (isPositive())
			incDigit_IgnoreSign(powerIndex);
		else
			if (isSignIndex(powerIndex))
				invertSign();
			else if (isALeadingZero(powerIndex))
				decDigit_ChangeSign(powerIndex);
			else
				decDigit_IgnoreSign(powerIndex);
		return this;
	}
	/**
	 * Subtracts 10^powerIndex from this value.
	 * @return this decremented
	 * @param powerIndex power of 10 to represent the "position" to get invoked
	 * - the LSB always is at position [0], the MSB at position [getNDigits() - 1]
	 * - for a negative value the digit is incremented (with carry to higher digits)
	 * - for a positive value and 'isSignIndex(powerIndex)' the sign is inverted
	 * - for a positive value whose digits from powerIndex upwards are all zero the sign changes to negative
	 * - else the digit of the positive value is decremented (with borrow from higher digits)
	 * 
	 * @throws ArithmeticException if <b>more digits</b> would be required to implement this number then getNDigits() digits are available!
	 * 
	 * @see DalsaBex.dial._Digit
	 * @see DalsaBex.dial._Digit#getPrevious()
	 * @see __SignedDigits#isSignIndex(int)
	 */
	public __SignedDigits decDigit(int powerIndex) throws ArithmeticException
	{
		if (isNegative())
			incDigit_IgnoreSign(powerIndex);
		else
			if (isSignIndex(powerIndex))
				invertSign();
			else if (isALeadingZero(powerIndex))
				decDigit_ChangeSign(powerIndex);
			else
				decDigit_IgnoreSign(powerIndex);
		return this;
	}
	
	private void incDigit_IgnoreSign(int powerIndex) throws ArithmeticException
	{
		// This throws before anything is written at this index. Lower digits already set by an
		// earlier carry step stay changed.
		if (powerIndex >= getNDigits()) throw new ArithmeticException("Requires too many digits: " + (powerIndex + 1));
		
		_Digit dCurrent = getDigit(powerIndex);
		setDigit(powerIndex, dCurrent.getNext());
		// The digit is written before the carry. A digit that was last has already wrapped when
		// the next higher digit is incremented.
		if (dCurrent.isLast()) incDigit_IgnoreSign(powerIndex + 1);
	}
	/**
	 * Note: it is assumed, that "isALeadingZero(powerIndex)" always is true when invoked!!!
	 * @param powerIndex
	 */
	private void decDigit_ChangeSign(int powerIndex)
	{
		// Crossing zero: the sign flips, the digits below powerIndex are mapped by getToNine, and
		// then 1 is added at index 0. For example, +0012 minus 100 gives -0088. The caller must
		// ensure every digit from powerIndex upwards is FIRST.
		invertSign();
		getToNine(0, powerIndex);
		incDigit_IgnoreSign(0);
	}

	private void decDigit_IgnoreSign(int powerIndex)
	{
		_Digit dCurrent = getDigit(powerIndex);
		setDigit(powerIndex, dCurrent.getPrevious());
		// Borrow recursion has no bounds check. Some digit at or above powerIndex must not be
		// FIRST, or the recursion runs past the array and throws ArrayIndexOutOfBoundsException.
		if (dCurrent.isFirst()) decDigit_IgnoreSign(powerIndex + 1);
	}
	
	private boolean isSignIndex(int powerIndex)
	{
		return powerIndex >= getNDigits();
	}

	/**
	 * Checks, if incrementing the digit at powerIndex is possible
	 * without exceeding the digit capacity or the upper bound sdMax.
	 */
	public boolean canIncDigitTo(int powerIndex, __SignedDigits sdMax)
	{
		// The trial increment runs on a copy so this instance is not changed. hasIncCapacity is
		// checked first so the copy cannot throw on overflow.
		return (powerIndex > -1) &&
				(compareTo(sdMax) < 0) &&
				hasIncCapacity(powerIndex) &&
				new __SignedDigits(this).incDigit(powerIndex).compareTo(sdMax) <= 0;
	}
	/**
	 * Tells us, wether an addition of a 1 to this makes sense in case of boundaries,
	 * which is always true, if the processed number is negative
	 * Or at least one digit from the changed one upwards is not max for a positive number !
	 */
	boolean hasIncCapacity(int powerIndex)
	{
		// A negative value shrinks in magnitude when incremented, so it never needs an extra
		// digit.
		return isNegative() || thisOrHigherDigitNotLast(powerIndex);
	}
	/**
	 * Checks, if decrementing the digit at powerIndex is possible
	 * without exceeding the digit capacity or the lower bound sdMin.
	 */
	public boolean canDecDigitTo(__SignedDigits sdMin, int powerIndex)
	{
		// The trial decrement runs on a copy. The bound check before it rejects the step when this
		// value already equals or is below sdMin.
		return (powerIndex > -1) &&
				(compareTo(sdMin) > 0) &&
				hasDecCapacity(powerIndex) &&
				new __SignedDigits(this).decDigit(powerIndex).compareTo(sdMin) >= 0;
	}
	/**
	 * Tells us, wether an subtraction of a 1 to this makes sense in case of boundaries,
	 * which is always true, if the processed number is positive
	 * Or at least one digit from the changed one upwards is not max for a negative number !
	 */
	boolean hasDecCapacity(int powerIndex)
	{
		// A positive value shrinks in magnitude or crosses zero when decremented, so it never
		// needs an extra digit.
		return isPositive() || thisOrHigherDigitNotLast(powerIndex);
	}
	
	//////////////////////////////////////////////////////////////
	// helper
	//////////////////////////////////////////////////////////////
	boolean isZero()
	{
		// Zero means every digit is FIRST, whatever the sign. An instance with no digits is zero.
		return isALeadingZero(0);
	}
	boolean isALeadingZero(int iStartIncl)
	{
		for (int i = iStartIncl;i < getNDigits();i++) 
			if (!digits[i].isFirst())
				return false;
		return true;
	}
	
	private boolean thisOrHigherDigitNotLast(int iDigitMin)
	{
		// This returns false only when every digit from iDigitMin upwards is last, meaning an
		// increment there would need one more digit.
		for (int iDigit = iDigitMin;iDigit < getNDigits();iDigit++) if (!getDigit(iDigit).isLast()) return true;
		return false;
	}

	private void getToNine(int iStartIncl, int iEndExcl)
	{
		for (int i = iStartIncl;i < iEndExcl;i++) setDigit(i, getDigit(i).getToNine());
	}
}
