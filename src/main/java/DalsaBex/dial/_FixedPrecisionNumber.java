package DalsaBex.dial;

/**
 * Internal class of {@link _RangedDouble}.
 * <br>Represents a fixed precision
 * decimal number without an arbitrary exponent.
 * <br>Explicit separation of value and precision is needed for
 * <ul>
 * 	<li>the display of the number with explicitly defined separator position,</li>
 * 	<li>the validation of modifications this number with respect to the precision.</li>
 * </ul>
 * @see __SignedDigits
 *
 */
class _FixedPrecisionNumber {

		static final class __FixedPoint{

			public static final char SEPARATOR = '.';


				/**
				 * Removes the separator '.' which marks the decimal point.
				 * @param s - expected to be a fixed point string representation.
				 * @return
				 */
				public static String removeSeparator(String s){
					// Without a separator the string is returned unchanged, so the digits are
					// already separator-free.
					int indexOf = s.indexOf(SEPARATOR);
					if(0>indexOf){
						return s;
					}
					final String lhs = s.substring(0, indexOf);
					// A trailing separator, as in "12.", leaves nothing on the right, so only the
					// left part is returned.
					if(lhs.length()==s.length()-1){
						return lhs;
					}
					final String rhs = s.substring(indexOf+1);
					return lhs + rhs;
				}

				/**
				 * Precision is the number of characters after the separator: "12.345" gives 3, and
				 * both "12" and "12." give 0.
				 */
				public static int extractPrecision(String s){
					int indexOf = s.indexOf(SEPARATOR);
					return indexOf<0 ? 0 : s.length()-indexOf-1;
				}
		}

		/**
		 * @param sFPN - expected to be a fixed point string representation.
		 * @throws IllegalArgumentException
		 */
		_FixedPrecisionNumber(String sFPN) throws IllegalArgumentException, NullPointerException {
			// The precision must be read from the string before the separator is removed, because
			// removing it loses the position.
			this(__FixedPoint.extractPrecision(sFPN), new __SignedDigits(__FixedPoint.removeSeparator(sFPN)));
		}

		private _FixedPrecisionNumber(int precision, __SignedDigits signedDigits){
			this.signedDigits = signedDigits;
			this.precision = precision;
		}
		private final __SignedDigits signedDigits;

		public int getPrecision(){
			return precision;
		}
		/**
		 * If the given precision equals this precision, this object is returned unchanged,
		 * otherwise a new instance ist returned.
		 * @param precision
		 * @return
		 */
		public _FixedPrecisionNumber getFPNwithPrecision(int precision){
			if(precision==getPrecision()){
				return this;
			}
			// A positive delta adds digits on the right and a negative delta removes them; going
			// from precision 1 to 3 gives a delta of 2.
			int deltaNDigits = precision-getPrecision();
			final __SignedDigits newSDs = getSignedDigits().createWithDeltaNDigitsOnRHS(deltaNDigits);
			return new _FixedPrecisionNumber(precision, newSDs);
		}
		private final int precision;

		private __SignedDigits getSignedDigits(){
			return signedDigits;
		}

		/**
		 * The +1 makes room for one character in front of the digits. With 4 digits and precision
		 * 2 this gives index 3, as in "+12.34".
		 */
		public int getSeparatorPosition(){
			return getSignedDigits().getNDigits()+1-getPrecision();
		}


		/**
		 * This changes the digits in place and returns this; no new instance is created.
		 */
		public _FixedPrecisionNumber incChar(int iChar){
			getSignedDigits().incChar(iCharNoSeparator(iChar));
			return this;
		}
		public _FixedPrecisionNumber decChar(int iChar){
			getSignedDigits().decChar(iCharNoSeparator(iChar));
			return this;
		}
		/**
		 * Turns a display index into a digit index by skipping the separator. The separator itself
		 * maps to -1, so callers must exclude it first.
		 */
		private int iCharNoSeparator(int iChar){
			int separatorPosition = getSeparatorPosition();
			if(iChar<separatorPosition){
					return iChar;
			}else if(iChar==separatorPosition){
					return -1;
			}
			return iChar-1;
		}

		public boolean couldIncChar(int iChar){
			return iChar!=getSeparatorPosition();
		}

		public boolean couldDecChar(int iChar){
			return iChar!=getSeparatorPosition();
		}

		/**
		 * @param iChar
		 * @param fpnMax
		 * @return
		 * @throws IllegalArgumentException if the precision of fpnMax differs from #getPrecision()
		 */
		public boolean canIncCharTo(int iChar, _FixedPrecisionNumber fpnMax) throws IllegalArgumentException, NullPointerException {
			if(getPrecision() != fpnMax.getPrecision()){
				throw new IllegalArgumentException("Expected for fpnMax a precision of " + getPrecision() + " but got " + fpnMax.getPrecision() + ".");
			}
			// The separator check runs first so that iCharNoSeparator never passes -1 to the
			// digits.
			return couldIncChar(iChar) && getSignedDigits().canIncCharTo(iCharNoSeparator(iChar), fpnMax.getSignedDigits());
		}


		/**
		 * @param fpnMin
		 * @param iChar
		 * @return
		 * @throws IllegalArgumentException if the precision of fpnMin differs from #getPrecision()
		 */
		public boolean canDecCharTo(_FixedPrecisionNumber fpnMin, int iChar){
			if(getPrecision() != fpnMin.getPrecision()){
				throw new IllegalArgumentException("Expected for fpnMin a precision of " + getPrecision() + " but got " + fpnMin.getPrecision() + ".");
			}
			// The separator test is the same for incrementing and decrementing, so couldIncChar
			// also serves as the guard here.
			return couldIncChar(iChar) && getSignedDigits().canDecCharTo(fpnMin.getSignedDigits(), iCharNoSeparator(iChar));
		}

		/**
		 * @param other
		 * @return
		 * @throws IllegalArgumentException if the precision of the fpn differs from #getPrecision()
		 */
		public boolean canRepresent(_FixedPrecisionNumber other) throws IllegalArgumentException{
			// A null argument counts as representable.
			if(other==null){
				return true;
			}
			if(other.getPrecision()!=getPrecision()){
				throw new IllegalArgumentException("Expected an argument with precision "+getPrecision() + " but got "+other.getPrecision());
			}
			// Only the digit counts are compared. Both precisions are equal, so more digits means
			// more places in front of the separator.
			return getSignedDigits().getNDigits() >= other.getSignedDigits().getNDigits();
		}


		public double toDouble(){
			return Double.parseDouble(toCompactString());
		}

		public String toCompactString(){
			// The '+' sign and the blanks for leading zeros are removed so the string can be
			// parsed.
			return toString().replace("+", "").replace(" ", "");
		}

		/**
		 * @return a string with blank spaces instead of leading 0's.
		 */
		@Override
		public final String toString(){
			__SignedDigits sds = getSignedDigits();
			boolean isLeadingZero = true;
			final char[] cSD = sds.toString().toCharArray();
			// With precision 0 no separator is inserted, so the output has the same length as the
			// digit string.
			final boolean withSeparator = getPrecision()>0;
			final char[] retVal = new char[cSD.length + (withSeparator?1:0)];
			final int separatorPosition = getSeparatorPosition();
			char c;
			int icSD = 0;
			for(int iRetVal=0; iRetVal<retVal.length; iRetVal++){
				c = iRetVal==separatorPosition ? __FixedPoint.SEPARATOR : cSD[icSD++];
				// The digit just before the separator is never blanked, so a value below one keeps
				// its "0" in front of ".5".
				if(isLeadingZero && c=='0' && iRetVal!=separatorPosition-1){
					c = ' ';
				}else if(iRetVal>0){
					isLeadingZero = false;
				}
				retVal[iRetVal] = c;
			}
			return new String(retVal);
		}

	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + precision;
		result = prime * result + ((signedDigits == null) ? 0 : signedDigits.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		_FixedPrecisionNumber other = (_FixedPrecisionNumber) obj;
		if (precision != other.precision)
			return false;
		if (signedDigits == null) {
			if (other.signedDigits != null)
				return false;
		} else if (!signedDigits.equals(other.signedDigits))
			return false;
		return true;
	}


	public boolean isNegative(){
		__SignedDigits sd = getSignedDigits();
		// Zero is never treated as negative, even when its sign is not positive.
		return sd!=null && !sd.isPositive() && !sd.isZero();
	}
}
