/*
 * Formats a double into a string with a Type's converter, a precision and optional bounds, and
 * lets a caller edit that string one character at a time from key input. An Operation is looked up
 * from a key code or character. Its character checker must accept the character at an index, and
 * then its low-level operator runs. The result is an OpResult with the candidate value, whether it
 * stayed within the bounds, and the new cursor position. createFromResult builds a new immutable
 * DCFormattedNumber from an Ok result; canOperate and couldOperate precompute which positions an
 * operation applies to.
 */
package DalsaBex.dcutil.dcformattednumberutil;

import DalsaBex.dcutil.DCStringUtil;
import DalsaBex.dcutil.dcformattednumberutil._DecNumDisentagler.__EIsA;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DCFormattedNumber {
	/**
	 * Each constant carries the converter that formats and parses its numbers; IntAsTime, Hex and
	 * Bool carry NULL_CONVERTER.
	 */
	public static enum Type {
		Fixed(_DecNumConverter.Fixed),
		Float(_DecNumConverter.Float),
		Exponential(_DecNumConverter.Exponential),
		Engineering(_DecNumConverter.Engineering), 
		
		Int(_DecNumConverter.Int),
		
		IntAsTime(_IConverter.NULL_CONVERTER),
		Hex(_IConverter.NULL_CONVERTER),
		Bool(_IConverter.NULL_CONVERTER),
		;

		public static final String[] toStringsWithValidConverter(String... sExtraValues) {
			return toStringsWithout(_IConverter.NULL_CONVERTER, sExtraValues);
		}
		private static String[] toStringsWithout(_IConverter conv, String... sExtraValues) {
			// The extra strings come first, then the names of all types whose converter differs
			// from conv, in declaration order.
			final List<String> lst = new LinkedList<>();
			for(String sExtra : sExtraValues)
				lst.add(sExtra);
			for(Type type : values())
				if(!conv.equals(type.converter))
					lst.add(type.name());
			return lst.toArray(new String[0]);
		}

		public static Type calcTypeOrNullFromName(String name) {
			// Null, empty or unknown names give null instead of an exception.
			try {
				return (name==null || name.isEmpty())
						? null
						: valueOf(name);
			} catch( Exception e) {
				return null;
			}
		}

		final _IConverter converter;
		private Type(_IConverter converter) {
			this.converter = converter;
		}
	}
	
	public static enum Operation {
		/**
		 * Each constant pairs a low-level operator, a checker deciding which characters it may act
		 * on, and optional key codes; the digit, blank and sign setters have no key codes and are
		 * matched by their character instead.
		 */
		Inc(      LLO_INC,   __EIsA.DigitOrBlankOrSign, KeyEvent.VK_UP,   KeyEvent.VK_KP_UP), 
		Dec(      LLO_DEC,   __EIsA.DigitOrBlankOrSign, KeyEvent.VK_DOWN, KeyEvent.VK_KP_DOWN),
 
		TO0(    new __To('0'), __EIsA.DigitOrBlank), 
		TO1(    new __To('1'), __EIsA.DigitOrBlank),
		TO2(    new __To('2'), __EIsA.DigitOrBlank),
		TO3(    new __To('3'), __EIsA.DigitOrBlank),
		TO4(    new __To('4'), __EIsA.DigitOrBlank),
		TO5(    new __To('5'), __EIsA.DigitOrBlank),
		TO6(    new __To('6'), __EIsA.DigitOrBlank),
		TO7(    new __To('7'), __EIsA.DigitOrBlank),
		TO8(    new __To('8'), __EIsA.DigitOrBlank),
		TO9(    new __To('9'), __EIsA.DigitOrBlank),

		TOBLANK(new __To(' '), __EIsA.DigitOrBlank),
		
		/**
		 * TOPLUS is gated by the Minus checker and TOMINUS by the Plus checker, so each acts only
		 * where the opposite sign's checker accepts the character.
		 */
		TOPLUS( new __To('+'), __EIsA.Minus /*sic!*/),
		TOMINUS(new __To('-'), __EIsA.Plus  /*sic!*/),
		
		Left(   LLO_Left,  __EIsA.AnyChar, KeyEvent.VK_LEFT,  KeyEvent.VK_KP_LEFT),
		Right(  LLO_Right, __EIsA.AnyChar, KeyEvent.VK_RIGHT, KeyEvent.VK_KP_RIGHT),
		
		NULL(   new LLO_NULL(), __EIsA.AnyChar)
		;

		public static Operation getFromKeycode_Char(int keyCode, char keyChar) {
			// The first match in declaration order wins, and NULL comes back when nothing matches.
			// A keyChar of NO_VALID_CHAR is matched by key codes and any other keyChar by the
			// operator's character. So arrow keys resolve to Inc, Dec, Left or Right, while a
			// typed character reaches only the setters.
			for(Operation op : values())
				if(!NULL.equals(op))
					if(op.hasKeyCode_Char(keyCode, keyChar))
						return op;
			return NULL;
		}

		private final int[] theKeys;
		private final __EIsA charChecker;
		private final __ALowLevelOperate lowLevelOperate;

		Operation(__ALowLevelOperate lowLevelOperate, __EIsA charChecker, int... createKeysOrCloneFrom) {
			this.lowLevelOperate = lowLevelOperate;
			this.charChecker	 = charChecker;
			// The varargs array is kept as given; createKeysClone hands out copies so callers
			// cannot alter it.
			this.theKeys 		 = createKeysOrCloneFrom;
		}

		final int[] createKeysClone() {
			return Arrays.copyOf(theKeys, theKeys.length);
		}

		boolean couldOperateOn(String s, int i) {
			// True only for an index inside s whose character the checker accepts; a null string
			// is never operable.
			return s!=null && 0<=i && i<s.length() && charChecker.isA(s.charAt(i));
		}

		public final OpResult operate(DCFormattedNumber fn, int onIndex) {
			return lowLevelOperate.operate(fn, onIndex);
		}

		char getKeyChar() {
			return lowLevelOperate.getKeyChar();
		}

		private boolean hasKeyCode_Char(int keyCode, char keyChar) {
			return (keyChar == __ALowLevelOperate.NO_VALID_CHAR)
				? this.hasKeyCode(keyCode)
				: (keyChar == getKeyChar());
		}
		private boolean hasKeyCode(int keyCode) {
			for(int key : theKeys)
				if(keyCode == key)
					return true;
			return false;
		}
	}
	abstract static class __ALowLevelOperate {
		/**
		 * (char) -1 is 0xFFFF and marks operators that have no typing character.
		 */
		static final char NO_VALID_CHAR = (char) -1;

		static String replaceCharInAt(final char newChar, final String baseString, final int onIndex) {
			final char[] chars = DCStringUtil.getChars(baseString);
			chars[onIndex] = newChar;
			return new String(chars);
		}

		private final char keychar;

		__ALowLevelOperate(char keychar) {
			this.keychar= keychar;
		}
		__ALowLevelOperate() {
			this(NO_VALID_CHAR);
		}

		char getKeyChar() {
			return keychar;
		}

		final OpResult operate(DCFormattedNumber dcFormattedNumber, int onIndex)
		{
			// Any exception from an operator becomes an Imposssible result that carries the
			// unchanged input value.
			try {
				return operateImpl(dcFormattedNumber, onIndex);
			} catch(Exception ex) {
				return new OpResult(OpResultTyp.Imposssible, dcFormattedNumber.inputVal, dcFormattedNumber.inputVal, onIndex);
	}
		}
		abstract OpResult operateImpl(DCFormattedNumber dcFormattedNumber, int onIndex);
		
		OpResult calcResultTyp(String sNewDbl, DCFormattedNumber fn, int onIndex) {
			return calcResultTyp(fn.toDouble(sNewDbl), fn, onIndex);
		}
		OpResult calcResultTyp(final double valBeforeChecks, DCFormattedNumber fn, int onIndex) {
			// When the candidate breaks a bound, val stays at the input value while
			// valBeforeChecks keeps the candidate: input 5, max 9, candidate 10 gives OverMax, val
			// 5, valBeforeChecks 10. A null bound is not checked.
			double dbl = fn.inputVal;
			OpResultTyp ort;
			if(fn.inputMin != null && valBeforeChecks <   fn.inputMin)
				ort = OpResultTyp.UnderMin;
			else if(fn.inputMax != null && valBeforeChecks >   fn.inputMax)
				ort = OpResultTyp.OverMax;
			else {
				dbl = valBeforeChecks;
				ort = OpResultTyp.Ok;
			}
			return new OpResult(ort, dbl, valBeforeChecks, onIndex);
		}
	}
	private static class LLO_NULL extends __ALowLevelOperate {
		/**
		 * Leaves the value and cursor unchanged and always reports Ok.
		 */
		public OpResult operateImpl(DCFormattedNumber dcFormattedNumber, int spos) {
			return new OpResult(OpResultTyp.Ok, dcFormattedNumber.inputVal, dcFormattedNumber.inputVal, spos);
		}
	}
	
	private static class __To extends __ALowLevelOperate {
		__To(char to) {
			super(to);
		}
		@Override
		public OpResult operateImpl(DCFormattedNumber fn, int onIndex) {
			// Writes this operator's character into the displayed string at onIndex, e.g. "12.5"
			// with TO9 at index 1 becomes "19.5". The string is then re-parsed with the type's
			// converter and bounds-checked.
			final String sNewDbl = __ALowLevelOperate.replaceCharInAt(getKeyChar(), fn.outputString, onIndex);
			return calcResultTyp(sNewDbl, fn, onIndex);
		}
	}
	private static __ALowLevelOperate LLO_INC = new __ALowLevelOperate() {
		@Override
		public OpResult operateImpl(DCFormattedNumber fn, int spos) {
			// A character the Minus checker accepts is turned into '+' through TOPLUS. A digit or
			// blank is stepped by the converter's calcIncOrDec, rounded to the display format and
			// bounds-checked. Anything else is Imposssible.
			final char charAt = fn.outputString.charAt(spos);
			if(__EIsA.Minus /*sic!*/.isA(charAt))
				return Operation.TOPLUS.operate(fn, spos);
			else if(__EIsA.DigitOrBlank.isA(charAt))
				return calcResultTyp(fn.round(fn.typ.converter.calcIncOrDec(spos, fn.outputString, '+')), fn, spos);
			else
				return new OpResult(OpResultTyp.Imposssible, fn.inputVal, fn.inputVal/*irrelevant*/, spos);
		}
	};
	private static __ALowLevelOperate LLO_DEC = new __ALowLevelOperate() {
		@Override
		public OpResult operateImpl(DCFormattedNumber fn, int spos) {
			// Mirrors LLO_INC: a character the Plus checker accepts becomes '-' through TOMINUS,
			// and digits or blanks are stepped with '-'.
			final char charAt = fn.outputString.charAt(spos);
			if(__EIsA.Plus /*sic!*/.isA(charAt))
				return Operation.TOMINUS.operate(fn, spos);
			else if(__EIsA.DigitOrBlank.isA(charAt))
				return calcResultTyp(fn.round(fn.typ.converter.calcIncOrDec(spos, fn.outputString, '-')), fn, spos);
			else
				return new OpResult(OpResultTyp.Imposssible, fn.inputVal, fn.inputVal/*irrelevant*/, spos);

		}
	};

	private static __ALowLevelOperate LLO_Left = new __ALowLevelOperate() {
		@Override
		public OpResult operateImpl(DCFormattedNumber fn, int spos) {
			// Moving left needs a character before spos, so index 0 gives IndexOutOfRange; a
			// successful move keeps the displayed value and sets charPos to spos-1.
			final boolean inRange = 0<spos && spos<fn.toString().length();
			return	inRange
					? new OpResult(OpResultTyp.Ok, fn.outputVal.doubleValue(), fn.outputVal.doubleValue(), spos-1)
					: new OpResult(OpResultTyp.IndexOutOfRange, fn.inputVal, fn.inputVal/*irrelevant*/, spos);
		}
	};
	private static __ALowLevelOperate LLO_Right = new __ALowLevelOperate() {
		@Override
		public OpResult operateImpl(DCFormattedNumber dcFormattedNumber, int spos) {
			// Moving right needs a character after spos, so the last index gives IndexOutOfRange;
			// otherwise charPos becomes spos+1.
			final boolean inRange = 0<=spos && spos<dcFormattedNumber.toString().length()-1;
			return	inRange
					? new OpResult(OpResultTyp.Ok, dcFormattedNumber.outputVal.doubleValue(), dcFormattedNumber.outputVal.doubleValue(), spos+1)
					: new OpResult(OpResultTyp.IndexOutOfRange, dcFormattedNumber.inputVal, dcFormattedNumber.inputVal/*irrelevant*/, spos);
		}
	};


	public static enum OpResultTyp {
		Ok,
		OverMax,
		UnderMin,
		Imposssible, //e.g. not a {digit/sign}
		IndexOutOfRange,
		NoChange
		;
		/**
		 * Only Ok lets createFromResult build a new number; every other type is refused there.
		 */
		public final boolean canOperate() {
			return this==Ok;
		}
		public final boolean impossibleToOperate() {
			return this==Imposssible;
		}
	}

	public static final class OpResult {

		public final OpResultTyp resultTyp;
		public final double val;
		public final int charPos;

		/** value before the min/max checks -> if {resultTyp.canOperate()} then {both vals are equal} */
		public final double valBeforeChecks;

		OpResult(OpResultTyp resultTyp, double val, double valBeforeChecks, int charPos) {
			this.resultTyp = resultTyp;
			this.charPos = charPos;
			this.val = val;
			this.valBeforeChecks = valBeforeChecks;
		}

		@Override
		public String toString() {
			return "OpResult(" + resultTyp + ", " + val + ", (" + valBeforeChecks + ",) " + charPos + ")";
		}
		/**
		 * valBeforeChecks takes no part in hashCode or equals, so results differing only in it are
		 * equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = prime + charPos;
			result = prime * result + ((resultTyp == null) ? 0 : resultTyp.hashCode());
			final long temp = Double.doubleToLongBits(val);
			return prime * result + (int) (temp ^ (temp >>> 32));
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final OpResult other = (OpResult) obj;
			if (charPos != other.charPos)
				return false;
			if (resultTyp != other.resultTyp)
				return false;
			if (Double.doubleToLongBits(val) != Double.doubleToLongBits(other.val))
				return false;
			return true;
		}

	}
	

	public final double inputVal;
	public final Type 						typ;
	public final int 						precision;
	public final Double inputMin;
	public final Double inputMax;


	public final String				 		outputString;
	public final Double 				    outputVal;


	public DCFormattedNumber(double val, Type typ, int precision) {
		this(val, typ, precision, null, null);
	}
	public DCFormattedNumber(double val, Type typ, int precision, 
							Double min, Double max
	) {
		this.inputVal = val;
		this.typ = typ;
		this.precision = precision;
		this.inputMin = min;
		this.inputMax = max;

		// The string is formatted once here, and outputVal is that string parsed back, so it holds
		// the rounded value shown rather than val.
		this.outputString = typ.converter.toString(val, precision, min, max);
		this.outputVal = typ.converter.toDouble(this.outputString);
	}
	
	/** use current values except {anyVal} as first argument */
	public String toString(double anyVal) {
		return typ.converter.toString(anyVal, precision, inputMin, inputMax);
	}
	
	public DCFormattedNumber operateAndCreateFromResult(Operation op, int iChar)
			throws IllegalArgumentException {
		// Throws IllegalArgumentException unless the operation's result is Ok.
		return createFromResult(this.operate(op, iChar));
	}
	DCFormattedNumber createFromResult(OpResult result) {
		if(!result.resultTyp.canOperate())
			throw new IllegalArgumentException("Can not create new DCFormattedNumber(" + result + ") due to bad resultTyp.");
		// The new number keeps this type, precision and bounds; only the value changes.
		return new DCFormattedNumber(result.val, typ, precision, inputMin, inputMax);
	}
	
	public final OpResult operate(Operation op, int onIndex) {
		// The character checker is consulted first, so an index it rejects returns Imposssible
		// without running the operator.
		return op.couldOperateOn(toString(), onIndex)
				? op.operate(this, onIndex)
				: new OpResult(OpResultTyp.Imposssible, inputVal, inputVal, onIndex);
	}


	/** see  {@link #operate(Operation, int)} */
	public final OpResultTyp[] canOperate(final Operation op) {
		final OpResultTyp[] retVal = new OpResultTyp[outputString.length()];
		for(int i=0 ; i < retVal.length ; ++i) {
			final OpResult result = operate(op, i);
			// Runs op at each index; an Ok result whose new number formats to the same string is
			// reported as NoChange, so callers see which positions would visibly change.
			retVal[i] = canOperateWithEqualStringResult(result)
						? OpResultTyp.NoChange
						: result.resultTyp;
		}
		return retVal;
	}
	/** see  {@link #createFromResult(OpResult)} */
	private boolean canOperateWithEqualStringResult(final OpResult result) {
		// createFromResult runs only after the Ok check, so its exception cannot occur here.
		return result.resultTyp.canOperate()
				&& this.toString().equals( createFromResult(result).toString() );
	}
	
	/** true for each char {op} could operate on */
	public boolean[] couldOperate(final Operation op) {
		final String s = toString();
		// Unlike canOperate, this only asks the character checker and runs nothing, so bounds are
		// not considered.
		final boolean[] retVal  = new boolean[s.length()];
		for(int i=0 ; i < retVal.length ; ++i)
			retVal[i] = op.couldOperateOn(s, i);
		return retVal;
	}

	/** always returns 0 */
	public Double calcUnsignedDeltaOn(final int onIndex) {
		return 0.;
	}
	
	
	public Double toDouble(String sNewDbl) {
		return typ.converter.toDouble(sNewDbl);
	}
	/** e.g. 1.4959 -> 1.50 */
	public double round(double d) {
		return toDouble(toString(d));
	}
	
	@Override
	public int hashCode() {
		// hashCode and equals cover value, type, precision and bounds but not outputString or
		// outputVal, which derive from them.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(inputVal);
		result = prime * result + ((inputMax == null) ? 0 : inputMax.hashCode());
		result = prime * result + ((inputMin == null) ? 0 : inputMin.hashCode());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + precision;
		result = prime * result + ((typ == null) ? 0 : typ.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DCFormattedNumber other = (DCFormattedNumber) obj;
		if (inputMax == null) {
			if (other.inputMax != null)
				return false;
		} else if (!inputMax.equals(other.inputMax))
			return false;
		if (inputMin == null) {
			if (other.inputMin != null)
				return false;
		} else if (!inputMin.equals(other.inputMin))
			return false;
		// Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(inputVal) != Double.doubleToLongBits(other.inputVal))
			return false;
		if (precision != other.precision)
			return false;
		if (typ != other.typ)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return outputString;
	}


}
