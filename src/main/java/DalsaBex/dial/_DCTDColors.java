/*
 * Holds a tick dial's colour settings and derives the colours it paints with from them and from
 * the dial component's own foreground, background and enabled state. Each setter replaces a null
 * argument with a fixed default, so the stored fields are never null once constructed. The colour
 * getters take a dead-time flag: when it is set they return the configured dead-time colours,
 * otherwise colours taken or derived from the component. The DOOCS parameter hooks here do nothing
 * and are filled in by the subclass in this package. It can also list which settings differ,
 * either from another instance or from the defaults on a given dial.
 */
package DalsaBex.dial;

import JalveZo.DOOCSParameter;

import DalsaBex.dcpeers.DCPE_Basic;
import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon_OnlyRunMode;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

class _DCTDColors {
	/**
	 * Number of darker() steps (positive) or brighter() steps (negative) applied when deriving the
	 * highlight and the disabled foreground.
	 */
	private volatile int
		darkerHighLight,
		darkerForegroundDisabled;
	/**
	 * Each field is volatile, so a new value is seen by other threads, but the fields are written
	 * one by one and not as a single unit.
	 */
	private volatile Color
		colErrorFill,
		colErrorFrame,
		colBackgroundAtDeadtime,
		colForegroundAtDeadtime,
		colForegroundAtDeadtimeDisabled;

	/**
	 * Averages each RGB channel with integer division and ignores alpha, so the result is opaque;
	 * for example red (255,0,0) with blue (0,0,255) gives (127,0,127).
	 */
	public static Color average( Color c1, Color c2 ) {
		return new Color( (c1.getRed()  +  c2.getRed())  / 2,
						  (c1.getGreen()+  c2.getGreen())/ 2,
						  (c1.getBlue() +  c2.getBlue()) / 2 );
	}
	/**
	 * Recurses one step at a time toward zero, calling Color.darker() for each positive step or
	 * Color.brighter() for each negative one; zero steps or a null colour returns col unchanged.
	 * For example darker(-2, c) returns c.brighter().brighter().
	 */
	public static final Color darker( int darker, Color col ) {
		return ( darker == 0 ||
				 col == null )
					? col
					: (darker > 0
							? darker( darker - 1,
									  col.darker() )
							: darker( darker + 1,
									  col.brighter() ) );
	}
			
	/**
	 * Only stored and read through its accessors; it takes no part in equals(), hashCode() or the
	 * difference text.
	 */
	private volatile boolean isTickColorBW = false;

	public _DCTDColors() {
		// All nulls make every setter pick its default: 0 and -3 steps, red error fill, dark grey
		// error frame, and yellow, blue and cyan dead-time colours.
		this( null, null, null, null, null, null, null );
	}

	public _DCTDColors( final Integer darkerHighLight, final Integer darkerForegroundDisabled,
					    final Color colErrorFill, final Color colErrorFrame, final Color colBackgroundAtDeadtime, final Color colForegroundAtDeadtime, final Color colForegroundAtDeadtimeDisabled ) {
		super( );
		setDarkerHighLight( darkerHighLight );
		setDarkerForegroundDisabled( darkerForegroundDisabled );
		setColErrorFill( colErrorFill );
		setColErrorFrame( colErrorFrame );
		setColBackgroundAtDeadtime( colBackgroundAtDeadtime );
		setColForegroundAtDeadtime( colForegroundAtDeadtime );
		setColForegroundAtDeadtimeDisabled( colForegroundAtDeadtimeDisabled );
	}

	//****************************** GUI **********************************************************************************
	
	public Object getDOOCSParameter(String parameter, Component cmp)
	{
		// No parameter is exposed at this level, so every name reads as null and writes are
		// ignored; _DCTDColors_WithImplementedDCParamSupport overrides these three hooks.
		return null;
	}

	/**
	 * @param value the parameter value as string
	 */
	public void setDOOCSParameter( String parameter, String value, Component cmp)
	{
		
	}
	
	/**
	 * @param paramLst list for adding parameters
	 */
	public void addDoocsParameter(List<DOOCSParameter> paramLst) {
	}
	
	//****************************** GUI **********************************************************************************	

	void setDarkerHighLight( final Integer darkerHighLight) {
		// A null count means no steps, so the highlight stays at its blended colour.
		this.darkerHighLight = darkerHighLight == null ? 0 : darkerHighLight.intValue();
	}
	void setDarkerForegroundDisabled( final Integer darkerForegroundDisabled) {
		// The default -3 makes the disabled foreground the normal foreground brightened three
		// times.
		this.darkerForegroundDisabled = darkerForegroundDisabled == null ? -3 : darkerForegroundDisabled.intValue();
	}

	void setColErrorFill( final Color colErrorFill ) {
		this.colErrorFill = colErrorFill != null ? colErrorFill : Color.RED;
	}
	void setColErrorFrame( final Color colErrorFrame ) {
		this.colErrorFrame = colErrorFrame != null ? colErrorFrame : Color.DARK_GRAY;
	}
	void setColBackgroundAtDeadtime( final Color colBackgroundAtDeadtime) {
		this.colBackgroundAtDeadtime = colBackgroundAtDeadtime != null ? colBackgroundAtDeadtime : Color.YELLOW;
	}
	void setColForegroundAtDeadtime( final Color colForegroundAtDeadtime) {
		this.colForegroundAtDeadtime = colForegroundAtDeadtime != null ? colForegroundAtDeadtime : Color.BLUE;
	}
	void setColForegroundAtDeadtimeDisabled( final Color colForegroundAtDeadtimeDisabled) {
		this.colForegroundAtDeadtimeDisabled = colForegroundAtDeadtimeDisabled != null ? colForegroundAtDeadtimeDisabled : Color.CYAN;
	}

	//*** get **********************************************************************************

	public int getDarkerHighLight() { return darkerHighLight; }
	public int getDarkerForegroundDisabled() { return darkerForegroundDisabled; }

	/**
	 * Outside dead time a disabled dial gets DCPE_Basic.C_ENABLED instead of its own foreground.
	 */
	public Color getColForeground( final boolean isDeadTime, final DalsaBex_2 td) {
		return isDeadTime
					? getColForegroundAtDeadtime( td )
					: ( td.isEnabled()
							? td.getForeground()
							: DCPE_Basic.C_ENABLED) ;
	}
	public Color getColBackground( final boolean isDeadTime, final DalsaBex_2 td ) {
		return isDeadTime
					? getColBackgroundAtDeadtime( td )
					: td.getBackground();
	}
	/**
	 * Averages foreground and background channel by channel, averages that with the background
	 * again, then shifts the result by getDarkerHighLight() steps. For a black foreground on
	 * white: the first average is (127,127,127), the second (191,191,191), and the default 0 steps
	 * leaves it there.
	 */
	public Color getColHighLight( final boolean isDeadTime, final DalsaBex_2 td ) {
		final Color   colForeground     = getColForeground( isDeadTime, td );
		final Color   colBackground     = getColBackground( isDeadTime, td );
		final Color   colAverage        = average( colForeground, colBackground );
		final Color   colMoreForeThanBackground
										= average( colAverage, colBackground );	// 1/4 foreground, 3/4 background
		return darker( getDarkerHighLight(),
					   colMoreForeThanBackground );
	}
	/**
	 * In dead time the fixed disabled colour is returned as is; otherwise the current foreground
	 * is shifted by getDarkerForegroundDisabled() steps, which with the default -3 means brighter.
	 */
	public Color getColForegroundDisabled( final boolean isDeadTime, final DalsaBex_2 td ) {
		return isDeadTime
				? getColForegroundAtDeadtimeDisabled( td )
				: darker( getDarkerForegroundDisabled(),
						  getColForeground( isDeadTime, td ) );
	}
	
	//*********************************************************************************************************************

	public Color getColBackgroundAtDeadtime(final DalsaBex_2 td) {
		// The td argument is not read; the stored colour is returned for any dial.
		return colBackgroundAtDeadtime;
	}
	public Color getColForegroundAtDeadtime(final DalsaBex_2 td) {
		return colForegroundAtDeadtime;
	}
	public Color getColForegroundAtDeadtimeDisabled(final DalsaBex_2 td) {
		return colForegroundAtDeadtimeDisabled;
	}

	/**
	 * Neither argument is read; the error colours are the same in and out of dead time.
	 */
	public Color getColErrorFill( final boolean isDeadTime, final DalsaBex_2 td ) {
		return colErrorFill;
	}
	public Color getColErrorFrame( final boolean isDeadTime, final DalsaBex_2 td ) {
		return colErrorFrame;
	}

	//**************************************************************************************
	
	public boolean isTickColorBW() {
		return isTickColorBW;
	}

	public void setIsTickColorBW(boolean isTickColorBW) {
		this.isTickColorBW = isTickColorBW;
	}
	
	//****************************************************************************************

	public String getDifferenceAsString( final DalsaBex_2 td) {
		return getDifferenceAsString(td,new StringBuilder()).toString();
	}
	
	private StringBuilder getDifferenceAsString( final DalsaBex_2 td, final StringBuilder sb) {
		// Requires the dial's peer data connection to be a DCPE_DataCon_OnlyRunMode; any other
		// type makes this cast throw ClassCastException.
		final DCPE_DataCon_OnlyRunMode  peDataCon = (DCPE_DataCon_OnlyRunMode) td.getDCPeer().getPeDataCon();
		final boolean 					oldIsDeadtime = peDataCon.isDeadTime();
		// The helper flips the dead-time flag on the live data connection, so the prior value is
		// restored in finally even if building the text throws.
		try {
			getDifferenceAsString_freeToChangeDeadTime( td, sb, peDataCon );
		}
		finally {
			peDataCon.setDeadTime( oldIsDeadtime );
		}
		return sb;
	}
	private void getDifferenceAsString_freeToChangeDeadTime( final DalsaBex_2 td, final StringBuilder sb, final DCPE_DataCon_OnlyRunMode peDataCon ) {
		peDataCon.setDeadTime( false );
		 // Dead time is forced off first, so these lines compare the dial's own colours, and the
		 // stored error colours against the defaults red and dark grey.
		 sb.append( differenceAsString( "Foreground",       td.getForeground(), getColForeground( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "Background",       td.getBackground(), getColBackground( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "errorFill",        Color.RED,          getColErrorFill( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "errorFrame",       Color.DARK_GRAY,    getColErrorFrame( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "getForeground(peDataCon.isDeadTime(), this) isDeadTime() = " + peDataCon.isDeadTime(), td.getForeground(), getColForeground( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "getBackground(peDataCon.isDeadTime(), this) isDeadTime() = " + peDataCon.isDeadTime(), td.getBackground(), getColBackground( peDataCon.isDeadTime(), td ) ) );

		 // With dead time on, foreground and background come from the stored dead-time colours and
		 // are listed whenever they differ from the dial's own colours.
		 peDataCon.setDeadTime( true );
		 sb.append( differenceAsString( "getForeground(peDataCon.isDeadTime(), this) isDeadTime() = " + peDataCon.isDeadTime(), td.getForeground(), getColForeground( peDataCon.isDeadTime(), td ) ) );
		 sb.append( differenceAsString( "getBackground(peDataCon.isDeadTime(), this) isDeadTime() = " + peDataCon.isDeadTime(), td.getBackground(), getColBackground( peDataCon.isDeadTime(), td ) ) );
    }

	public String differenceAsString( final _DCTDColors other ) {
		return difference2StringBuilder(other,
										new StringBuilder()).toString();
	}
	private StringBuilder difference2StringBuilder( final _DCTDColors other, final StringBuilder sb ) {
		// A null other yields only this marker text, not a field-by-field list.
		if (other == null) {
			return sb.append( "other is null" );
		}

		final _DCTDColors that = other;

		// Each line appends nothing when the values are equal, so an empty result means all seven
		// compared settings match.
		sb.append( differenceAsString( "darkerHighLight",           this.darkerHighLight,           that.darkerHighLight) );
		sb.append( differenceAsString( "darkerForegroundDisabled",  this.darkerForegroundDisabled,  that.darkerForegroundDisabled) );
		sb.append( differenceAsString( "errorFill",                 this.colErrorFill,              that.colErrorFill ) );
		sb.append( differenceAsString( "errorFrame",                this.colErrorFrame,             that.colErrorFrame ) );
		sb.append( differenceAsString( "backgroundAtDeadtime",      this.colBackgroundAtDeadtime,   that.colBackgroundAtDeadtime ) );
		sb.append( differenceAsString( "foregroundAtDeadtime",      this.colForegroundAtDeadtime,   that.colForegroundAtDeadtime ) );
		sb.append( differenceAsString( "foregroundAtDeadtimeDisabled",      this.colForegroundAtDeadtimeDisabled,   that.colForegroundAtDeadtimeDisabled ) );

		return sb;
	}
	/**
	 * Returns an empty string for equal values, else one line starting with a newline that names
	 * the field and shows both values.
	 */
	private Object differenceAsString( final String what, final Object thisObj, final Object otherObj ) {
		return equals( thisObj, otherObj )
				? ""
				: "\n different " + what + " this is " + thisObj + " other is " + otherObj;
	}

	@SuppressWarnings("boxing")
	private boolean equals( final Object thisObj, final Object otherObj ) {
		// True when both are the same reference, including both null, or when equals() on a
		// non-null thisObj says so.
		return thisObj == otherObj     ||
				(thisObj != null && thisObj.equals(otherObj));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the same seven fields that equals() compares, using the usual multiply-by-31
		// pattern, so equal instances get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((colBackgroundAtDeadtime == null) ? 0 : colBackgroundAtDeadtime.hashCode());
		result = prime * result
				+ ((colErrorFill == null) ? 0 : colErrorFill.hashCode() );
		result = prime * result
				+ ((colErrorFrame == null) ? 0 : colErrorFrame.hashCode() );
		result = prime * result
				+ ((colForegroundAtDeadtime == null) ? 0 : colForegroundAtDeadtime.hashCode() );
		result = prime * result
				+ ((colForegroundAtDeadtimeDisabled == null) ? 0 : colForegroundAtDeadtimeDisabled.hashCode());
		result = prime * result + darkerForegroundDisabled;
		result = prime * result
				+ darkerHighLight;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a _DCTDColors never equals a
		// _DCTDColors_WithImplementedDCParamSupport holding the same values.
		if (getClass() != obj.getClass()) {
			return false;
		}
		_DCTDColors other = (_DCTDColors) obj;
		if (colBackgroundAtDeadtime == null) {
			if (other.colBackgroundAtDeadtime != null) {
				return false;
			}
		} else if (!colBackgroundAtDeadtime
				.equals(other.colBackgroundAtDeadtime)) {
			return false;
		}
		if (colErrorFill == null) {
			if (other.colErrorFill != null) {
				return false;
			}
		} else if (!colErrorFill.equals(other.colErrorFill)) {
			return false;
		}
		if (colErrorFrame == null) {
			if (other.colErrorFrame != null) {
				return false;
			}
		} else if (!colErrorFrame.equals(other.colErrorFrame)) {
			return false;
		}
		if (colForegroundAtDeadtime == null) {
			if (other.colForegroundAtDeadtime != null) {
				return false;
			}
		} else if (!colForegroundAtDeadtime
				.equals(other.colForegroundAtDeadtime)) {
			return false;
		}
		if (colForegroundAtDeadtimeDisabled == null) {
			if (other.colForegroundAtDeadtimeDisabled != null) {
				return false;
			}
		} else if (!colForegroundAtDeadtimeDisabled
				.equals(other.colForegroundAtDeadtimeDisabled)) {
			return false;
		}
		if (darkerForegroundDisabled != other.darkerForegroundDisabled) {
			return false;
		}
		if (darkerHighLight != other.darkerHighLight) {
			return false;
		}
		return true;
	}

}
