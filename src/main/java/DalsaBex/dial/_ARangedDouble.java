package DalsaBex.dial;

/**
 * A double value between a minimum and a maximum, shown with a fixed number of characters whose
 * digits can be incremented and decremented one by one (index iChar counts the characters of
 * {@link Strings#sValue}).
 */
abstract class _ARangedDouble {

	/**
	 * The texts a tick dial draws: the value, and above (inc) and below (dec) it a tick for each
	 * character that can be changed (enabled) or could be changed but not within the range
	 * (disabled). All five have the same length.
	 */
	static final class Strings {
		static final char TICK = '^';

		final String sValue;
		final String sIncsEnabled;
		final String sDecsEnabled;
		final String sIncsDisabled;
		final String sDecsDisabled;

		private Strings(_ARangedDouble rd) {
			final String s = rd.toString();
			// When the sign is left out, the first character of toString is dropped. Every iChar
			// passed below then counts characters of sValue, not of toString.
			sValue = rd.noLeadingPlusRequiredRequired() ? s.substring(1) : s;
			final int n = sValue.length();
			final char[] incsEnabled = new char[n], decsEnabled = new char[n], incsDisabled = new char[n], decsDisabled = new char[n];
			for (int i = 0; i < n; i++) {
				final boolean canInc = rd.canIncChar(i), canDec = rd.canDecChar(i);
				incsEnabled[i]  = canInc ? TICK : ' ';
				decsEnabled[i]  = canDec ? TICK : ' ';
				// A disabled tick is set only where the enabled one is not, so each direction
				// shows at most one tick per character.
				incsDisabled[i] = rd.couldIncChar(i) && !canInc ? TICK : ' ';
				decsDisabled[i] = rd.couldDecChar(i) && !canDec ? TICK : ' ';
			}
			sIncsEnabled  = new String(incsEnabled);
			sDecsEnabled  = new String(decsEnabled);
			sIncsDisabled = new String(incsDisabled);
			sDecsDisabled = new String(decsDisabled);
		}
	}

	/** null after a change until toStrings() is called again */
	private Strings strings;

	final synchronized Strings toStrings() {
		// Built on first use and kept until fireRangedDoubleChange. Both methods lock this, so a
		// drop and a build never overlap.
		if (strings == null) {
			strings = new Strings(this);
		}
		return strings;
	}

	/**
	 * Called by the subclasses after each change of value, range, precision or type: drops the
	 * texts, so the next toStrings() builds them from the new state.
	 */
	final synchronized void fireRangedDoubleChange() {
		strings = null;
	}

	public abstract String getSType();

	public abstract int getNChars();

	public abstract String getMinS();
	public abstract String getValS();
	public abstract String getMaxS();

	public abstract double getMin();
	public abstract double getVal();
	public abstract double getMax();

	public abstract void setMin(double min);
	public abstract void setVal(double val);
	public abstract void setMax(double max);

	public abstract int getPrecision();
	public abstract void setPrecision(int precision);

	public abstract boolean equalsInValue(double otherVal);

	public abstract _ARangedDouble incChar(int iChar) throws ArithmeticException;
	public abstract _ARangedDouble decChar(int iChar) throws ArithmeticException;

	public abstract _ARangedDouble op(_RDOperation rdOp);
	public abstract boolean canOp(_RDOperation rdOp);

	public abstract boolean couldIncChar(int iChar);
	public abstract boolean couldDecChar(int iChar);
	public abstract boolean canIncChar(int iChar);
	public abstract boolean canDecChar(int iChar);

	/** true when the value text leaves out its sign character */
	public abstract boolean noLeadingPlusRequiredRequired();

	/** takes value, min, max and precision from {proto} */
	public abstract void setAllExceptTypeFrom(_ARangedDouble proto);
}
