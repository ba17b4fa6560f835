/*
 * Represents the ten decimal digits in order, each tied to its character, with lookup by character
 * and stepping that wraps from 9 to 0 and back.
 */
package DalsaBex.dial;

enum _Digit {
    _0( '0' ),
    _1( '1' ),
    _2( '2' ),
    _3( '3' ),
    _4( '4' ),
    _5( '5' ),
    _6( '6' ),
    _7( '7' ),
    _8( '8' ),
    _9( '9' );

    /**
     * FIRST and LAST are _0 and _9, taken from values() so they follow the declared order.
     */
    final static _Digit FIRST = values()[ 0 ];
    private final static _Digit LAST  = values()[ values().length - 1 ];

    public static _Digit digitOfChar( final char digitAsChar ) throws IllegalArgumentException {
        for ( final _Digit d : _Digit.values() )
            if ( d.getChar() == digitAsChar ) {
                return d;
            }
        // Reached only when no constant matches; the message shows the char, its code and its code
        // minus 65536, e.g. 'a' gives 97 and -65439.
        final String msg = "The char '" + digitAsChar + "' " + " == (char)" + 	(int) digitAsChar + "L" +
     		       										   " == (char)" + (digitAsChar-Character.MAX_VALUE-1) +"L"+
													 	   " is not a digit."    		         ;
        throw new IllegalArgumentException( msg );
    }

    private final char theChar;
    _Digit( final char theChar ){
        this.theChar = theChar;
    }
    public final char 	getChar() 	  {  return theChar;                                                           }

    /**
     * Wraps at both ends: _9.getNext() is _0 and _0.getPrevious() is _9.
     */
    public final _Digit getNext() 	  {  return isLast()   ? FIRST : _Digit.digitOfIndex( ordinal() + 1 );         }
    public final _Digit getPrevious() {  return isFirst()  ? LAST  : _Digit.digitOfIndex( ordinal() - 1 );         }

    /**
     * Mirrors the digit, e.g. _3 gives _6 and _9 gives _0.
     */
    public final _Digit getToNine() {  return _Digit.digitOfIndex( 9 - ordinal() );         }

    public final boolean 	 isFirst()    {  return this == FIRST;                                                     }
    public final boolean 	 isLast() 	  {  return this == LAST;                                                      }

    /**
     * With ten constants this is ordinal() >= 5, so _5 to _9 round up.
     */
    public final boolean     roundUp()    {  return ordinal() >= values().length/2;                                    }

	private static _Digit digitOfIndex(final int index) {
		return _Digit.values()[index];
	}
}
