/*
 * Holds the tick dial's number as a replaceable _ARangedDouble, together with colours, a layout
 * mode and a dead time, and maps named parameters onto them. The get and set methods compare names
 * ignoring case and handle the number's parameters before looking at the component. Names they do
 * not handle go to the colour helper. After a set, the range tool tip is rebuilt when a tool tip
 * manager is present. A representation change replaces the number with an object of another type
 * built from the old one.
 */
package DalsaBex.dial;

import JalveZo.DOOCSParameter;

import DalsaBex.dcpeers.ADCPeerElement;
import DalsaBex.dcpeers.DCPeerElementExtra;
import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dcutil.DCDeadTimeManager;
import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber;
import DalsaBex.dcutil.dcswingutil.DCToolTipManager;

import editor.jddd;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * Element of the tick dial's peer holding the number (value, min, max, precision, representation),
 * the dead time after a write, the colours and the layout display. Parameter names are matched
 * ignoring case; the number's parameters also answer a null component, as the data connection
 * asks them.
 */
class _DCPE_TickDial extends ADCPeerElement implements DCPeerElementExtra {

	enum E_SHOWLAYOUT { NONE, BOXES }

	static final String P_REPRESENTATION = "representation";
	static final String P_BG_COLOR       = "bgColor";
	static final String P_BG_TRANSPARENT = "bgTransparent";
	static final String P_SHOW_LAYOUT    = "showLayout";

	private static final String TTT_KEY_RANGE = "range";

	private final _DCTDColors_WithImplementedDCParamSupport tdColors = new _DCTDColors_WithImplementedDCParamSupport();
	/** only its dead time in seconds is used here; the data connection runs the dead time */
	private final DCDeadTimeManager deadTime = new DCDeadTimeManager();
	/**
	 * setRepresentation replaces this object, so op and the parameter methods read it once into a
	 * local and work on that one object throughout.
	 */
	private volatile _ARangedDouble rangedDouble = new _RangedDouble();
	private volatile E_SHOWLAYOUT showLayout = E_SHOWLAYOUT.NONE;
	/**
	 * Stays null until setDcttm is called; until then updateRangeTooltip does nothing.
	 */
	private volatile DCToolTipManager dcttm;

	void setDcttm(DCToolTipManager dcttm) {
		this.dcttm = dcttm;
		// Sets the range text at once instead of waiting for the next parameter set.
		updateRangeTooltip();
	}

	_DCTDColors_WithImplementedDCParamSupport getTdColors() { return tdColors; }
	_ARangedDouble getARangedDouble() { return rangedDouble; }
	int getNChars() { return getARangedDouble().getNChars(); }
	E_SHOWLAYOUT getShowLayout() { return showLayout; }

	/** the background is painted when the component is opaque, see bgTransparent */
	boolean isOpaque(Component cmp) { return cmp != null && cmp.isOpaque(); }

	/**
	 * Compares against the current bounds; for example, a value of 12 with a max of 10 is too
	 * large.
	 */
	boolean tooLarge() { return getARangedDouble().getVal() > getARangedDouble().getMax(); }
	boolean tooSmall() { return getARangedDouble().getVal() < getARangedDouble().getMin(); }

	boolean canOp(_RDOperation rdOp) { return getARangedDouble().canOp(rdOp); }

	/**
	 * Changes the number and sends the new value through the data exchange, where the data
	 * connection writes it.
	 */
	void op(_RDOperation rdOp) {
		final _ARangedDouble rd = getARangedDouble();
		rd.op(rdOp);
		// The new value is passed on as its decimal text; for example, 2.5 becomes "2.5".
		fireDCPropertyChange(P_VAL, "" + rd.getVal(), null);
	}

	@Override
	public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {
		paramLst.add(new DOOCSParameter(P_VAL,            jddd.ParameterTypes.DOUBLE,  jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_MIN,            jddd.ParameterTypes.DOUBLE,  jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_MAX,            jddd.ParameterTypes.DOUBLE,  jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_PRECICION,      jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_REPRESENTATION, jddd.ParameterTypes.CHOICE,  jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_DEADTIME_S,     jddd.ParameterTypes.FLOAT,   jddd.Levels.NORMAL, "seconds without reading after a write"));
		paramLst.add(new DOOCSParameter(P_BG_COLOR,       jddd.ParameterTypes.COLOR,   jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_BG_TRANSPARENT, jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_SHOW_LAYOUT,    jddd.ParameterTypes.CHOICE,  jddd.Levels.EXPERT));
		// The colour parameters are appended after the dial's own parameters.
		getTdColors().addDoocsParameter(paramLst);
	}

	@Override
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		// Choices are the type names that have a converter for _RangedDouble's type name;
		// parameters other than these two have no fixed choices and get null.
		if (P_REPRESENTATION.equalsIgnoreCase(parameter))
			return DCFormattedNumber.Type.toStringsWithValidConverter(_RangedDouble.TYPE_NAME);
		if (P_SHOW_LAYOUT.equalsIgnoreCase(parameter)) {
			final E_SHOWLAYOUT[] values = E_SHOWLAYOUT.values();
			final String[] names = new String[values.length];
			for (int i = 0; i < values.length; i++)
				names[i] = values[i].name();
			return names;
		}
		return null;
	}

	@Override
	public Object getDOOCSParameter(String parameter, Component cmp, Object... args) {
		final _ARangedDouble rd = getARangedDouble();
		if (P_VAL.equalsIgnoreCase(parameter))            return rd.getValS();
		if (P_MIN.equalsIgnoreCase(parameter))            return rd.getMinS();
		if (P_MAX.equalsIgnoreCase(parameter))            return rd.getMaxS();
		if (P_PRECICION.equalsIgnoreCase(parameter))      return rd.getPrecision();
		// args[0] must be a Double, otherwise the cast throws a ClassCastException.
		if (PS_VALUE_EQUALS.equalsIgnoreCase(parameter))  return rd.equalsInValue((Double) args[0]);
		if (P_REPRESENTATION.equalsIgnoreCase(parameter)) return rd.getSType();
		if (P_DEADTIME_S.equalsIgnoreCase(parameter))     return deadTime.getDeadTimeInS();
		if (P_SHOW_LAYOUT.equalsIgnoreCase(parameter))    return getShowLayout().name();
		// Every parameter below needs the component, so with a null component they all answer
		// null, the colour helper's parameters included.
		if (cmp == null)                                  return null;
		// An unset background is reported as null rather than as an inherited colour.
		if (P_BG_COLOR.equalsIgnoreCase(parameter))       return cmp.isBackgroundSet() ? DOOCSParameter.getDoocsColor(cmp.getBackground()) : null;
		if (P_BG_TRANSPARENT.equalsIgnoreCase(parameter)) return !cmp.isOpaque();
		return getTdColors().getDOOCSParameter(parameter, cmp);
	}

	@Override
	public void setDOOCSParameter(String parameter, String value, Component cmp) {
		final _ARangedDouble rd = getARangedDouble();
		// Parse failures from Integer.parseInt, Float.parseFloat or E_SHOWLAYOUT.valueOf propagate
		// to the caller; valueOf matches the enum name exactly, whereas parameter names ignore
		// case.
		if (P_VAL.equalsIgnoreCase(parameter))
			rd.setVal(DCAlgUtil.toDouble(value));
		else if (P_MIN.equalsIgnoreCase(parameter))
			rd.setMin(DCAlgUtil.toDouble(value));
		else if (P_MAX.equalsIgnoreCase(parameter))
			rd.setMax(DCAlgUtil.toDouble(value));
		else if (P_PRECICION.equalsIgnoreCase(parameter))
			rd.setPrecision(Integer.parseInt(value.trim()));
		else if (P_REPRESENTATION.equalsIgnoreCase(parameter))
			setRepresentation(value);
		else if (P_DEADTIME_S.equalsIgnoreCase(parameter))
			deadTime.setDeadTimeToInS(Float.parseFloat(value));
		else if (P_SHOW_LAYOUT.equalsIgnoreCase(parameter))
			showLayout = E_SHOWLAYOUT.valueOf(value);
		else if (cmp == null)
			return;
		else if (P_BG_COLOR.equalsIgnoreCase(parameter))
			cmp.setBackground(DOOCSParameter.convertToColor(value));
		else if (P_BG_TRANSPARENT.equalsIgnoreCase(parameter))
			((JComponent) cmp).setOpaque(!Boolean.parseBoolean(value));
		else
			getTdColors().setDOOCSParameter(parameter, value, cmp);
		// Reached for every parameter except a component parameter with a null component, which
		// returned earlier; the tool tip is rebuilt even when min and max did not change.
		updateRangeTooltip();
	}

	/**
	 * "(default)" or an empty name keeps the digits of a fixed precision number, a type name of
	 * DCFormattedNumber.Type formats that way; unknown names are ignored.
	 */
	private void setRepresentation(String name) {
		final _ARangedDouble rd = getARangedDouble();
		// A request for the plain type keeps an existing _RangedDouble, and otherwise converts the
		// current number into one.
		if (_RangedDouble.isThisType(name)) {
			if (!(rd instanceof _RangedDouble))
				rangedDouble = new _RangedDouble(rd);
			return;
		}
		final DCFormattedNumber.Type type = DCFormattedNumber.Type.calcTypeOrNullFromName(name);
		// A new adapter is built only for a known type that differs from the current one, so
		// repeating the same name keeps the existing object.
		if (type != null && !type.name().equals(rd.getSType()))
			rangedDouble = new _RangedDoubleAdapter(type, rd);
	}

	private void updateRangeTooltip() {
		// Read once, so a concurrent setDcttm cannot replace it between the null test and the use.
		final DCToolTipManager ttm = dcttm;
		final _ARangedDouble rd = getARangedDouble();
		if (ttm != null)
			ttm.putCustomTooltip(TTT_KEY_RANGE, "Range [" + rd.getMinS().trim() + ", " + rd.getMaxS().trim() + "]");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + getARangedDouble().getSType() + ": " + getARangedDouble() + "]";
	}
}
