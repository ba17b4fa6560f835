/*
 * Adapts a DCFormattedNumber to the _ARangedDouble interface, so that one number object holds the
 * value, type, precision, min and max together. Each setter copies the current number with one
 * field replaced and hands it to setDcfNumber, which fires a change event only when the
 * replacement differs. Min and max are read back as given (inputMin, inputMax), but the value is
 * read from the number's output fields (outputVal, outputString). Stepping a single digit up or
 * down, and asking whether that step is allowed, goes to DCFormattedNumber by character index.
 */
package DalsaBex.dial;

import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber;

class _RangedDoubleAdapter extends _ARangedDouble {

	static final DCFormattedNumber.Type DEFAULT_TYPE = DCFormattedNumber.Type.Fixed;

	/**
	 * Replaced as a whole by setDcfNumber rather than modified here; volatile makes every getter
	 * see the most recently assigned instance.
	 */
	private volatile DCFormattedNumber dcfNumber;

	_RangedDoubleAdapter(DCFormattedNumber.Type type, int precision, double min, double val, double max) {
		dcfNumber = new DCFormattedNumber(val, type, precision, min, max);
	}

	_RangedDoubleAdapter(DCFormattedNumber.Type type,  _ARangedDouble proto) {
		// When proto is an adapter, its inputVal is used instead of getVal(), which returns
		// outputVal, so the copy starts from the same input as the original.
		this(type, proto.getPrecision(), proto.getMin(),
			 ((proto instanceof _RangedDoubleAdapter) ? (
					((_RangedDoubleAdapter)proto).getDcfNumber().inputVal
			 	 ) : proto.getVal()
			 ), proto.getMax());
	}

	_RangedDoubleAdapter(DCFormattedNumber.Type type) {
		// Defaults are precision 2, range -1000 to 1000 and value 0.
		this(type, 2, -1000., 0, 1000.);
	}

	_RangedDoubleAdapter() {this(DEFAULT_TYPE);}

	/* This is the only field considered in hashCode, equals, toString */
	private DCFormattedNumber getDcfNumber() {
		return dcfNumber;
	}
	private void setDcfNumber(DCFormattedNumber dcfNumber) {
		// A replacement equal to the current number (by DCFormattedNumber.equals) is dropped, so
		// setting an unchanged field fires no event.
		if (dcfNumber.equals(this.dcfNumber)) {
			// nothing to do
			return;
		}
       	this.dcfNumber = dcfNumber;
		fireRangedDoubleChange();
	}

	public DCFormattedNumber.Type getType() {
		return getDcfNumber().typ;
	}

	public void setType(DCFormattedNumber.Type typ) {
		DCFormattedNumber nb = getDcfNumber();
		setDcfNumber(new DCFormattedNumber(nb.inputVal, typ, nb.precision, nb.inputMin, nb.inputMax));
	}

	@Override
	public String getSType() {
		return getType().name();
	}

	@Override
	public double getMin() {
		return getDcfNumber().inputMin;
	}

	@Override
	public double getVal() {
		// Returns outputVal, a separate field from the inputVal that the setters carry forward, so
		// getVal() after setVal(x) is whatever the number computed from x.
		return getDcfNumber().outputVal;
	}

	@Override
	public double getMax() {
		return getDcfNumber().inputMax;
	}

	@Override
	public int getPrecision() {
		return getDcfNumber().precision;
	}

	@Override
	public boolean equalsInValue(double dblOther) {
		DCFormattedNumber thisDCFN = getDcfNumber();
		double dblThis = thisDCFN.inputVal;
		// Counts as equal either an exact match with inputVal or any value that this number
		// formats to the same text.
		return (dblThis == dblOther) ||
			   thisDCFN.toString(dblThis).equals(thisDCFN.toString(dblOther));
	}

	@Override
	public String getMinS() {
		return getDcfNumber().toString(getMin());
	}

	@Override
	public String getValS() {
		return getDcfNumber().outputString;
	}

	@Override
	public String getMaxS() {
		return getDcfNumber().toString(getMax());
	}

	@Override
	public int getNChars() {
		// Counts every character of the formatted value, not only its digits.
		return getValS().length();
	}

	@Override
	public void setMin(double min) {
		DCFormattedNumber nb = getDcfNumber();
		setDcfNumber(new DCFormattedNumber(nb.inputVal, nb.typ, nb.precision, min, nb.inputMax));
	}

	@Override
	public void setVal(double val) {
		DCFormattedNumber nb = getDcfNumber();
		setDcfNumber(new DCFormattedNumber(val, nb.typ, nb.precision, nb.inputMin, nb.inputMax));
	}

	@Override
	public void setMax(double max) {
		DCFormattedNumber nb = getDcfNumber();
		setDcfNumber(new DCFormattedNumber(nb.inputVal, nb.typ, nb.precision, nb.inputMin, max));
	}

	@Override
	public void setPrecision(int precision) {
		DCFormattedNumber nb = getDcfNumber();
		setDcfNumber(new DCFormattedNumber(nb.inputVal, nb.typ, precision, nb.inputMin, nb.inputMax));
	}

	/* sets this object's
	 *  value, min, max, and precision
	 *  from the specified <code>proto</code>, keeping the type.
	 */
	@Override
	public void setAllExceptTypeFrom(_ARangedDouble proto) {
		DCFormattedNumber nb = getDcfNumber();
		// Takes proto.getVal(), the proto's output value, unlike the copy constructor, which
		// prefers inputVal.
		setDcfNumber(new DCFormattedNumber(
				proto.getVal(),
				nb.typ,
				proto.getPrecision(),
				proto.getMin(),
				proto.getMax()
		));
	}

	@Override
	public _ARangedDouble incChar(int iChar)
			throws ArithmeticException
	{
		// An exception from operateAndCreateFromResult propagates before any assignment, so the
		// number stays unchanged.
		setDcfNumber(
			getDcfNumber().operateAndCreateFromResult(DCFormattedNumber.Operation.Inc, iChar)
		);
		return this;
	}

	@Override
	public _ARangedDouble decChar(int iChar)
			throws ArithmeticException
	{
		setDcfNumber(
			getDcfNumber().operateAndCreateFromResult(DCFormattedNumber.Operation.Dec, iChar)
		);
		return this;
	}

	@Override
	public _ARangedDouble op(_RDOperation rdOp) {
		// Any exception, for example a bad index, is ignored and leaves the number unchanged; this
		// is returned either way.
		try {
			setDcfNumber(
				getDcfNumber().operateAndCreateFromResult(rdOp.opType, rdOp.iChar));
		} catch (Exception e) {}
		return this;
    }

	@Override
	public boolean canOp(_RDOperation rdOp) {
		try {
			// An index outside the result array lands in the catch and gives false.
			return getDcfNumber().canOperate(rdOp.opType)[rdOp.iChar].canOperate();
		} catch (Exception ex) {
			return false;
		}
	}


	@Override
	public boolean couldIncChar(int iChar) {
			// No range check here, so an out-of-range iChar throws ArrayIndexOutOfBoundsException,
			// unlike canIncChar.
			return getDcfNumber().couldOperate(DCFormattedNumber.Operation.Inc)[iChar];
	}

	@Override
	public boolean couldDecChar(int iChar) {
			return getDcfNumber().couldOperate(DCFormattedNumber.Operation.Dec)[iChar];
	}

	@Override
	public boolean canIncChar(int iChar) {
		// An out-of-range index maps to IndexOutOfRange instead of throwing, and that result's
		// canOperate() decides.
		return canOperate(iChar, DCFormattedNumber.Operation.Inc).canOperate();
	}

	private DCFormattedNumber.OpResultTyp canOperate(
		int iChar, DCFormattedNumber.Operation operation)
	{
		final DCFormattedNumber.OpResultTyp[] opArray = canOperate(					 operation	 );
		return	inRange(iChar,   opArray)	?	opArray[iChar]
				: DCFormattedNumber.OpResultTyp.IndexOutOfRange;
	}

	private boolean inRange(
		int iChar, DCFormattedNumber.OpResultTyp[] opArray)
	{
		// len: 2 > range:[  0..1  ] > max: 1
		return 0 <= iChar  &&  iChar < opArray.length;
	}

	private DCFormattedNumber.OpResultTyp[] canOperate(
		DCFormattedNumber.Operation operation)
	{
		return getDcfNumber().canOperate(operation);
	}

	@Override
	public boolean canDecChar(int iChar) {
		return canOperate(iChar, DCFormattedNumber.Operation.Dec).canOperate();
	}

	@Override
	public boolean noLeadingPlusRequiredRequired() {
		return false;
	}

	@Override
	public int hashCode() {
		// hashCode, equals and toString all depend on dcfNumber alone, so two adapters holding
		// equal numbers are interchangeable as keys.
		return getDcfNumber().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if	(!(obj instanceof _RangedDoubleAdapter)) {
			return false;
		}
		return									( (_RangedDoubleAdapter)obj ).getDcfNumber().
				equals(	getDcfNumber()  												);
	}

	@Override
	public String toString() {
		return getDcfNumber().toString();
	}

}
