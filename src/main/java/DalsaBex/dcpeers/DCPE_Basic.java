/*
 * Holds the basic editable properties of a display element and maps six case-insensitive parameter
 * names onto them. Tooltip text, layer and scale are kept in fields here, while bounds, name and
 * enabled are read from and written to the Component passed in. addDoocsParameter declares the
 * names, and getDOOCSParameter and setDOOCSParameter dispatch on them. Unknown names give null on
 * get and are ignored on set, so a handler can query every element in turn and use the first
 * non-null answer.
 */
package DalsaBex.dcpeers;

import JalveZo.DOOCSParameter;

import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;

public class DCPE_Basic extends ADCPeerElement {

	/**
	 * DCGenericsHandler.applyOrderStrategy moves the parameter with this name to the end of the
	 * ordered list.
	 */
	public static final String P_TTT = "toolTipText";
	public static final String P_BOUNDS = "bounds";
	public static final String P_LAYER = "layer";
	public static final String P_SCALE = "scale";
	public static final String P_NAME = "name";
	public static final String P_ENABLED = "enabled";

	public static final Color C_ENABLED = new Color(142, 142, 142);

	public static final String DEFAULT_LAYER = "NONE";
	public static final boolean DEFAULT_SCALE = true;

	/**
	 * An optional text that will be shown as tooltip for the object on a
	 * display.
	 */
	private String doocsTTT = null;

	/**
	 * if set to true (default) the object can be scaled, otherwise not<br>
	 * Default: true
	 */
	private boolean doocsScale = DEFAULT_SCALE;

	/**
	 * The layer attribute defines the layer where this object will appear.
	 * Default: NONE
	 */
	private String doocsLayer = DEFAULT_LAYER;

	/**
	 * dnd text
	 */
	private String doocsDnDTxt = null;

	/**
	 * initial bounds
	 */
	private Rectangle doocsIniBounds = null;

	/**
	 * dnd text
	 */
	public void setDnDText(String txt) {
		this.doocsDnDTxt = txt;
	}

	/**
	 * dnd text
	 */
	public String getDnDText() {
		return this.doocsDnDTxt;
	}

	public void setDoocsToolTipText(String ttt) {
		this.doocsTTT = ttt;
	}

	public String getDoocsToolTipText() {
		return doocsTTT;
	}

	public void setInitialBounds(Rectangle bounds) {
		this.doocsIniBounds = bounds;
	}

	public Rectangle getInitialBounds() {
		return this.doocsIniBounds;
	}

	public void setDoocsLayer(String layer) {
		this.doocsLayer = layer;
	}

	public String getDoocsLayer() {
		return this.doocsLayer;
	}

	public void setDoocsScale(boolean scale) {
		this.doocsScale = scale;
	}

	public boolean getDoocsScale() {
		return this.doocsScale;
	}

	@Override
	public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {

		// Entries are appended in this order, so name comes first and enabled last, apart from the
		// tooltip entry that the handler later moves to the end.
		paramLst.add(new DOOCSParameter(P_NAME, jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_TTT, jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_LAYER, jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT));
		paramLst.add(new DOOCSParameter(P_SCALE, jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE));
		paramLst.add(new DOOCSParameter(P_BOUNDS, jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE));
		paramLst.add(new DOOCSParameter(P_ENABLED, jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT));
	}

	@Override
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		// no allowed values here in DCPE_Basic
		return null;
	}

	@Override
	public Object getDOOCSParameter(String parameter, Component cmp, Object... args) {

		// The parameter must be non-null. cmp is only touched for bounds, name and enabled, so a
		// lookup such as "adr" with a null cmp falls through to null safely. Scale and enabled
		// come back as autoboxed Boolean values.
		if (parameter.equalsIgnoreCase(P_TTT))
			return getDoocsToolTipText();
		else if (parameter.equalsIgnoreCase(P_LAYER))
			return getDoocsLayer();
		else if (parameter.equalsIgnoreCase(P_SCALE))
			return getDoocsScale();
		else if (parameter.equalsIgnoreCase(P_BOUNDS))
			return DOOCSParameter.getDoocsBounds(cmp.getBounds());
		else if (parameter.equalsIgnoreCase(P_NAME)) return cmp.getName();
		else if (parameter.equalsIgnoreCase(P_ENABLED)) return cmp.isEnabled();

		// nothing found
		return null;
	}

	@Override
	public void setDOOCSParameter(String parameter, String value, Component cmp) {

		// Boolean.parseBoolean yields true only for "true" in any case, so "yes" or null sets
		// scale or enabled to false. A value matching none of the names leaves everything
		// unchanged.
		if (parameter.equalsIgnoreCase(P_TTT))
			setDoocsToolTipText(value);
		else if (parameter.equalsIgnoreCase(P_LAYER))
			setDoocsLayer(value);
		else if (parameter.equalsIgnoreCase(P_SCALE))
			setDoocsScale(Boolean.parseBoolean(value));
		else if (parameter.equalsIgnoreCase(P_BOUNDS))
			cmp.setBounds(DOOCSParameter.convertToBounds(value));
		else if (parameter.equalsIgnoreCase(P_NAME))
			cmp.setName(value);
		else if (parameter.equalsIgnoreCase(P_ENABLED))
			cmp.setEnabled(Boolean.parseBoolean(value));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The hash uses only bounds, layer and scale, a subset of the fields equals compares, so
		// equal elements still hash alike. The values 1231 and 1237 are the same ones
		// Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + (doocsIniBounds == null ? 0 : doocsIniBounds.hashCode());
		result = prime * result + (doocsLayer == null ? 0 : doocsLayer.hashCode());
		result = prime * result + (doocsScale ? 1231 : 1237);
		return result ;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DCPE_Basic other = (DCPE_Basic) obj;
		// All five fields are compared with null-safe equality, and the component is not part of
		// the state, so two elements with identical settings are equal.
		if (doocsDnDTxt == null) {
			if (other.doocsDnDTxt != null) return false;
		} else if (!doocsDnDTxt.equals(other.doocsDnDTxt)) return false;
		if (doocsIniBounds == null) {
			if (other.doocsIniBounds != null) return false;
		} else if (!doocsIniBounds.equals(other.doocsIniBounds)) return false;
		if (doocsLayer == null) {
			if (other.doocsLayer != null) return false;
		} else if (!doocsLayer.equals(other.doocsLayer)) return false;
		if (doocsScale != other.doocsScale) return false;
		if (doocsTTT == null) {
			if (other.doocsTTT != null) return false;
		} else if (!doocsTTT.equals(other.doocsTTT)) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DCPE_Basic [doocsTTT=" + doocsTTT + ", doocsScale=" + doocsScale + ", doocsLayer=" + doocsLayer
						+ ", doocsDnDTxt=" + doocsDnDTxt + ", doocsIniBounds=" + doocsIniBounds + "]";
	}

}
