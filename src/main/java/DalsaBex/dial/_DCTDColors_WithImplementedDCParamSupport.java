/*
 * Gives the tick dial colour settings a working DOOCS parameter interface: seven named parameters
 * that can be listed, written from strings and read back. Names are matched against the P_
 * constants ignoring case, and writes go through the inherited setters, so their null defaults
 * still apply. Reads need the component to be a DalsaBex_2 and return integers for the step counts
 * and DOOCS colour values for the colours.
 */
package DalsaBex.dial;

import JalveZo.DOOCSParameter;

import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

class _DCTDColors_WithImplementedDCParamSupport extends _DCTDColors {

	/**
	 * The same strings are used for listing, writing and reading, so renaming one changes the name
	 * in all three places.
	 */
	static final String P_DARKER_HIGH_LIGHT               = "darkerHighLight";
	static final String P_DARKER_FOREGROUND_DISABLED      = "darkerForegroundDisabled";
	static final String P_COL_ERROR_FILL                  = "colErrorFill";
	static final String P_COL_ERROR_FRAME                 = "colErrorFrame";

	static final String P_COL_BACKGROUND_AT_DEADTIME      = "colBackgroundAtDeadtime";
	static final String P_COL_FOREGROUND_AT_DEADTIME      = "colForegroundAtDeadtime";
	static final String P_COL_FOREGROUND_AT_DEADTIME_DISABLED = "colForegroundAtDeadtimeDisabled";


	//*** constructor ***************************************************************************************************
	_DCTDColors_WithImplementedDCParamSupport() {
    }

    /**
     * Arguments pass straight to the parent, where null ones take the parent's defaults.
     */
    _DCTDColors_WithImplementedDCParamSupport( final Integer darkerHighLight, final Integer darkerForegroundDisabled,
												final Color colErrorFill, final Color colErrorFrame, final Color colBackgroundAtDeadtime, final Color colForegroundAtDeadtime, final Color colForegroundAtDeadtimeDisabled ) {
		super(	darkerHighLight, darkerForegroundDisabled,
				colErrorFill, colErrorFrame, colBackgroundAtDeadtime, colForegroundAtDeadtime, colForegroundAtDeadtimeDisabled );
	}

	//****************************** GUI **********************************************************************************
	
	@Override
	public void setDOOCSParameter( final String                           parameter,
			  						final String                          value,
			  						final Component                       cmp )
	{
		// A name that matches no branch is ignored without error. Step counts go through
		// Integer.parseInt, which throws NumberFormatException for text that is not a whole
		// number; for example "-2" sets two brighter() steps.
		if (	parameter.equalsIgnoreCase( P_DARKER_HIGH_LIGHT			) ) {
			setDarkerHighLight( Integer.parseInt( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_DARKER_FOREGROUND_DISABLED  	) ) {
			setDarkerForegroundDisabled( Integer.parseInt( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_COL_ERROR_FILL              ) ) {
			// If the colour conversion returns null, the setter falls back to its default, red for
			// the error fill.
			setColErrorFill( DOOCSParameter.convertToColor( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_COL_ERROR_FRAME			  ) ) {
			setColErrorFrame( DOOCSParameter.convertToColor( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_COL_BACKGROUND_AT_DEADTIME ) ) {
			setColBackgroundAtDeadtime( DOOCSParameter.convertToColor( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_COL_FOREGROUND_AT_DEADTIME ) ) {
			setColForegroundAtDeadtime( DOOCSParameter.convertToColor( value ) );
		}
		else if(parameter.equalsIgnoreCase( P_COL_FOREGROUND_AT_DEADTIME_DISABLED ) ) {
			setColForegroundAtDeadtimeDisabled( DOOCSParameter.convertToColor( value )  );
		}
	}
	

	@Override
	public Object getDOOCSParameter( final String       parameter, final Component       cmp ) {
		// Values can only be read through a DalsaBex_2; any other component gets null.
		return cmp instanceof DalsaBex_2
				? getDOOCSParameter( parameter, (DalsaBex_2) cmp )
				: null;
	}
	private Object getDOOCSParameter( final String       parameter, final DalsaBex_2 td ) {

		// Step counts come back boxed as Integer, e.g. 3 when darkerHighLight is 3; an unknown
		// name falls through to the final null.
		if ( parameter.equalsIgnoreCase( P_DARKER_HIGH_LIGHT    		  ) ) {
			return getDarkerHighLight();
		}
		if ( parameter.equalsIgnoreCase( P_DARKER_FOREGROUND_DISABLED     ) ) {
			return getDarkerForegroundDisabled();
		}
		if ( parameter.equalsIgnoreCase( P_COL_ERROR_FILL    		      ) ) {
			// The error colours ignore the dead-time flag, so false here only fills the argument.
			return DOOCSParameter.getDoocsColor(getColErrorFill(false, td ));
		}
		if ( parameter.equalsIgnoreCase( P_COL_ERROR_FRAME     		      ) ) {
			return DOOCSParameter.getDoocsColor(getColErrorFrame(false, td ));
		}
		if ( parameter.equalsIgnoreCase( P_COL_BACKGROUND_AT_DEADTIME     ) ) {
			// Passing true routes through getColBackground to the stored dead-time background.
			return DOOCSParameter.getDoocsColor(getColBackground(true, td ));
		}
		if ( parameter.equalsIgnoreCase( P_COL_FOREGROUND_AT_DEADTIME     ) ) {
			return DOOCSParameter.getDoocsColor(getColForegroundAtDeadtime( td ));
		}
		if ( parameter.equalsIgnoreCase( P_COL_FOREGROUND_AT_DEADTIME_DISABLED    ) ) {
			return DOOCSParameter.getDoocsColor(getColForegroundAtDeadtimeDisabled( td ));
		}
		return null;
	}

	@Override
	public void addDoocsParameter( final List< DOOCSParameter >  paramLst )
	{
		// Every entry is registered at expert level; the text on the two integer entries gives the
		// sign rule used by darker().
		paramLst.add(new DOOCSParameter(P_DARKER_HIGH_LIGHT,	   jddd.ParameterTypes.INTEGER, jddd.Levels.EXPERT, "+ times color.darker(), - times color.brighter()"));
		paramLst.add(new DOOCSParameter(P_DARKER_FOREGROUND_DISABLED,  jddd.ParameterTypes.INTEGER, jddd.Levels.EXPERT, "+ times color.darker(), - times color.brighter()"));
		paramLst.add(new DOOCSParameter(P_COL_ERROR_FILL,	 	   jddd.ParameterTypes.COLOR,   jddd.Levels.EXPERT));
		paramLst.add(new DOOCSParameter(P_COL_ERROR_FRAME,	 	   jddd.ParameterTypes.COLOR,   jddd.Levels.EXPERT));
		paramLst.add(new DOOCSParameter(P_COL_BACKGROUND_AT_DEADTIME,  jddd.ParameterTypes.COLOR,   jddd.Levels.EXPERT));
		paramLst.add(new DOOCSParameter(P_COL_FOREGROUND_AT_DEADTIME,  jddd.ParameterTypes.COLOR,   jddd.Levels.EXPERT));
		paramLst.add(new DOOCSParameter(P_COL_FOREGROUND_AT_DEADTIME_DISABLED,  jddd.ParameterTypes.COLOR,   jddd.Levels.EXPERT));
	}
	
}
