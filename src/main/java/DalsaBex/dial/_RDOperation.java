package DalsaBex.dial;

import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.Operation;

class _RDOperation {
	/**
	 * A valid operation, as isValid checks, also needs iChar > -1.
	 */
	final Operation opType;
	final int iChar;
	final boolean hasLeftBias;

	/**
	 * @param lhs
	 * @param rhs
	 * @return
	 */
	public static boolean equals(_RDOperation lhs, _RDOperation rhs){
		// Two nulls are equal, and a null lhs is never equal to a non-null rhs.
		return lhs==rhs || lhs!=null && lhs.equals(rhs);
	}

	/**
	 * @param rdOp
	 * @return true if rdOp is not null, iChar>-1 and opType is not null, otherwise false.
	 */
	public static boolean isValid(_RDOperation rdOp){
		return rdOp!=null && rdOp.iChar>-1 && rdOp.opType!=null;
	}
	/**
	 * @param opType - must not be null.
	 * @param iChar - the position of the involved char in the string representation.
	 * @param hasLeftBias specifies if this operation is left or right biased.
	 * @throws NullPointerException if opType is null.
	 */
	_RDOperation(Operation opType, int iChar, boolean hasLeftBias) throws NullPointerException{
		if(opType==null){
			throw new NullPointerException();
		}
		this.opType = opType;
		this.iChar		= iChar;
		this.hasLeftBias = hasLeftBias;
	}

	public _RDOperation(){
		this(Operation.NULL,0,true);
	}

	/**
	 * @return new instance with all values cloned except the opType which is set to {@link Operation#NULL}.
	 */
	public _RDOperation createNULL(){
		// hasLeftBias is always reset to true here; it is not copied.
		return new _RDOperation(Operation.NULL,iChar,true);
	}



	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// hasLeftBias is left out of the hash. Objects that differ only in bias still satisfy the
		// equals/hashCode contract.
		result = prime * result + iChar;
		result = prime * result + ((opType == null) ? 0 : opType.hashCode());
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
		_RDOperation other = (_RDOperation) obj;
		if (iChar != other.iChar)
			return false;
		if (opType != other.opType)
			return false;
		if (hasLeftBias != other.hasLeftBias)
			return false;
		return true;
	}

	@Override
	public String toString(){
		return "("+opType+", "+iChar+")";
	}
}
