/*
 * Holds a bounded decimal value as three fixed-precision numbers (min, value, max), built from
 * doubles by one shared converter. A caller can step single digits of the value up or down within
 * those bounds. Every full update goes through set, which builds a new converter from the four
 * inputs, reconverts all three numbers and then calls fireRangedDoubleChange. Each single setter
 * converts one number and then rebuilds everything through that same path. Digit positions from
 * callers are shifted by iCharOffset before they reach the value number. Getters read the volatile
 * fields without locking, while writers are synchronized.
 */
package DalsaBex.dial;

import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.Operation;

/**
 * Describes a ranged floating point (= double) number according to
 * {@link _ARangedDouble} and represents a reference implementation of it.
 * <br>The class represents a fixed precision format and allows very fast reading
 * operations (like {@link #getVal()} and {@link #getValS()}) by direct access without
 * synchronization as long as no write access (i.e., {@link #set(int, double, double, double)} or {@link #setAllExceptTypeFrom(_ARangedDouble)}) has been
 * executed concurrently.
 */
class _RangedDouble extends _ARangedDouble {


	public static final String TYPE_NAME = "(default)";
    /**
     * A null name, an empty name or TYPE_NAME all count as this type.
     */
    public static boolean isThisType(String tName){
    	return tName==null || tName.isEmpty() || tName.equals(TYPE_NAME);
    }

    /**
     * The default has precision 2, range -1000 to 1000 and value 0.
     */
    public _RangedDouble(){

        this(2, -1000D, 0D, 1000D);
    }

    public _RangedDouble(int precision, double min, double val, double max){
        set(precision, min, val, max);
    }

    public _RangedDouble(_ARangedDouble proto){
        this(
            proto.getPrecision(),
            proto.getMin(),
            proto.getVal(),
            proto.getMax()
        );
    }

    /**
     * The converter must be set first, because toFPN reads it; before the first call it is null.
     * The event fires only after all three numbers are replaced, so listeners see a complete
     * state.
     */
    private synchronized void set(int precision, double min, double val, double max){
        setConverter(precision, min, val, max);
        setMinFPN(toFPN(min));
        setValFPN(toFPN(val));
        setMaxFPN(toFPN(max));
        fireRangedDoubleChange();
    }
    @Override
    public void setAllExceptTypeFrom(_ARangedDouble proto){
        set(
            proto.getPrecision(),
            proto.getMin(),
            proto.getVal(),
            proto.getMax()
        );
    }
    @Override
    public String getSType(){
        return TYPE_NAME;
    }

    @Override
    public int getNChars(){
        return toStrings().sValue.length();
    }
    @Override
    public String getMinS(){
        return getMinFPN().toCompactString();
    }
    @Override
    public String getValS(){
        return getValFPN().toCompactString();
    }
    @Override
    public String getMaxS(){
        return getMaxFPN().toCompactString();
    }

    @Override
    public double getMin(){
        return getMinFPN().toDouble();
    }
    @Override
    public double getVal(){
        return getValFPN().toDouble();
    }
    @Override
    public double getMax(){
        return getMaxFPN().toDouble();
    }

    /**
     * The new min is converted with the old converter, then normalisation reconverts all three
     * values with a converter built from the new range and fires the change event.
     */
    @Override
    public synchronized void setMin(double min) {
        setMinFPN(toFPN(min));
        tryFPN_Normalisation();
    }
    @Override
    public synchronized void setVal(double val) {
        setValFPN(toFPN(val));
        tryFPN_Normalisation();
    }
    @Override
    public synchronized void setMax(double max) {
        setMaxFPN(toFPN(max));
        tryFPN_Normalisation();
    }

    @Override
    public int getPrecision() {
        return getValFPN().getPrecision();
    }
    /**
     * Reads the current values as doubles and rebuilds every number at the new precision.
     */
    @Override
    public synchronized void setPrecision(int precision){
        set(precision, getMin(), getVal(), getMax());
    }

    @Override
    public boolean equalsInValue(double otherVal) {
        return DCAlgUtil.equalsWithinPrecsion(getVal(), otherVal, getPrecision());
    }

    /**
     * The value number is changed in place, because _FixedPrecisionNumber.incChar mutates its
     * digits and returns the same object. Min and max are untouched. canIncChar rejects the
     * separator position and steps that would pass the max, and such a call throws instead of
     * clamping.
     */
    @Override
    public synchronized _RangedDouble incChar(int iChar) throws ArithmeticException {
        if(!canIncChar(iChar)){
            throw new ArithmeticException("Can not increment the " + iChar + ".");
        }
        getValFPN().incChar(iChar + iCharOffset());
        fireRangedDoubleChange();
        return this;
    }

    @Override
    public synchronized _RangedDouble decChar(int iChar) throws ArithmeticException {
        if(!canDecChar(iChar)){
            throw new ArithmeticException("Can not decrement the " + iChar + ".");
        }
        getValFPN().decChar(iChar + iCharOffset());
        fireRangedDoubleChange();
        return this;
    }

    /**
     * Only Inc and Dec act. A negative position or any other operation type returns this
     * unchanged, with no event. An Inc or Dec that is out of range still throws from incChar or
     * decChar.
     */
    @Override
    public synchronized _RangedDouble op(_RDOperation rdOp){
        final int iChar = rdOp.iChar;
        final Operation type = rdOp.opType;
        if(iChar>=0){
            if(type==Operation.Inc){
                incChar(iChar);
            }else if(type==Operation.Dec){
                decChar(iChar);
            }
         }
        return this;
    }


    /**
     * Mirrors op, so that a true result means op will change the value without throwing.
     */
    @Override
    public synchronized boolean canOp(_RDOperation rdOp){
        final int iChar = rdOp.iChar;
        final Operation type = rdOp.opType;
        if(iChar<0){
            return false;
        }
        if(type==Operation.Inc){
            return canIncChar(iChar);
        }else if(type==Operation.Dec){
            return canDecChar(iChar);
        }
        return false;
    }

    @Override
    public synchronized boolean couldIncChar(int iChar){
        return getValFPN().couldIncChar(iChar + iCharOffset());
    }
    @Override
    public synchronized boolean couldDecChar(int iChar) {
        return getValFPN().couldDecChar(iChar + iCharOffset());
    }

    /**
     * canIncCharTo throws IllegalArgumentException if the two numbers differ in precision. Numbers
     * built in one set call share a converter.
     */
    @Override
    public synchronized boolean canIncChar(int iChar){
        return getValFPN().canIncCharTo(iChar + iCharOffset(), getMaxFPN());
    }
    @Override
    public synchronized boolean canDecChar(int iChar){
        return getValFPN().canDecCharTo(getMinFPN(), iChar + iCharOffset());
    }
    //***********************

    private void setConverter(int precision, double min, double val, double max){
        setConverter(new __FPNFromDoubleConverter(precision, min, val, max));
    }
    private void setConverter(__FPNFromDoubleConverter format){
        this.converter = format;
    }
    private __FPNFromDoubleConverter getConverter(){
        return converter;
    }
    private volatile __FPNFromDoubleConverter converter;

    private _FixedPrecisionNumber toFPN(double val){
        return getConverter().toFPN(val);
    }
    private _FixedPrecisionNumber getMinFPN(){
        return minFPN;
    }
    private void setMinFPN(_FixedPrecisionNumber minFPN){
        this.minFPN = minFPN;
    }
    /**
     * All three numbers are volatile, so unsynchronized getters see whole replacements made by
     * set. A reader may still combine fields from two different set calls.
     */
    private volatile _FixedPrecisionNumber minFPN;
    private _FixedPrecisionNumber getValFPN(){
        return valFPN;
    }
    private void setValFPN(_FixedPrecisionNumber valFPN){
        this.valFPN = valFPN;
    }
    private volatile _FixedPrecisionNumber valFPN;
    private _FixedPrecisionNumber getMaxFPN(){
        return maxFPN;
    }
    private void setMaxFPN(_FixedPrecisionNumber maxFPN){
        this.maxFPN = maxFPN;
    }
    private volatile _FixedPrecisionNumber maxFPN;

    /**
     * Returns without change while any of the three numbers is still null. Otherwise it calls set
     * with the current precision and doubles, so all three are reconverted by one new converter
     * and the change event fires.
     */
    private synchronized void tryFPN_Normalisation(){
        if(null==getMinFPN() || null==getValFPN() || null==getMaxFPN()){
            return;
        }
        set(
            getPrecision(),
            getMin(),
            getVal(),
            getMax()
        );
    }

	/**
	 * Only the three numbers are compared and hashed. The converter is left out, so two instances
	 * with equal digits and precisions are equal.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((maxFPN == null) ? 0 : maxFPN.hashCode());
		result = prime * result + ((minFPN == null) ? 0 : minFPN.hashCode());
		result = prime * result + ((valFPN == null) ? 0 : valFPN.hashCode());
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
		_RangedDouble other = (_RangedDouble) obj;
		if (maxFPN == null) {
			if (other.maxFPN != null)
				return false;
		} else if (!maxFPN.equals(other.maxFPN))
			return false;
		if (minFPN == null) {
			if (other.minFPN != null)
				return false;
		} else if (!minFPN.equals(other.minFPN))
			return false;
		if (valFPN == null) {
			if (other.valFPN != null)
				return false;
		} else if (!valFPN.equals(other.valFPN))
			return false;
		return true;
	}

	@Override
	public String toString(){
		return getValFPN().toString();
	}

	/**
	 * True only when none of min, value or max is negative. A zero value counts as non-negative,
	 * as in _FixedPrecisionNumber.isNegative.
	 */
	@Override
	public synchronized boolean noLeadingPlusRequiredRequired(){
		return !getMinFPN().isNegative() && !getValFPN().isNegative() && !getMaxFPN().isNegative();
	}

	/**
	 * @return 1 if no leading plus is required, otherwise 0.
	 */
	private int iCharOffset(){
		// Callers count positions without a sign character when none is shown, so their positions
		// are one lower than the value number's own positions.
		return noLeadingPlusRequiredRequired() ? 1 : 0;
	}
}
