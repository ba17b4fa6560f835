package DalsaBex.dcpeers;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import DalsaBex.ADOOCS_JComponent;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Generic handler that dispatches the data exchange to a set of
 * DCPeerElements.
 */
public class DCGenericsHandler implements IDC_Data_Exchange {

	/**
	 * the DCPeer this handler is handling for
	 */
	private volatile DOOCSComponent dcPeer;

	/**
	 * all generics
	 */
	private final DCPeerElement[] elems;

	/**
	 * @param elems
	 */
	public DCGenericsHandler(DCPeerElement... elems) {
		// The array is stored as passed in. Its order sets the order of the parameter list and
		// which element answers first in getDOOCSParameter.
		this.elems = elems;

		// Every element gets this handler before any is told it may use it. An element acting in
		// canNowUseDataExchange can then already reach all the others through the exchange.
		for (DCPeerElement dcPeerElement : elems) {
			tellDCPeerElementThatIHandleTheDataExchange(dcPeerElement);
		}
		for (DCPeerElement dcPeerElement : elems) {
			tellDCPeerElementThatItCanNowUseDataExchange(dcPeerElement);
		}
	}

	/**
	 * @param dcPeerElement
	 */
	private void tellDCPeerElementThatIHandleTheDataExchange(DCPeerElement dcPeerElement) {
		dcPeerElement.setDataExchange(this);
	}

	/**
	 * @param dcPeerElement
	 */
	private void tellDCPeerElementThatItCanNowUseDataExchange(DCPeerElement dcPeerElement) {
		dcPeerElement.canNowUseDataExchange();
	}

	/**
	 * @return the dc peer
	 */
	public DOOCSComponent getDCPeer() {
		return dcPeer;
	}

	/**
	 * set the dc peer
	 * 
	 * @param dcPeer
	 */
	public void setDCPeer(DOOCSComponent dcPeer) {
		this.dcPeer = dcPeer;
	}

	/**
	 * @return {@link #getDCPeer()} if instanceof {@link Component} or null
	 */
	protected Component getDCPeerAsComponent() {
		DOOCSComponent dcPeer1 = getDCPeer();
		// Null when no peer is set or the peer is not an AWT Component. The elements receive that
		// null in addDoocsParameter.
		return dcPeer1 instanceof Component ? (Component) dcPeer1 : null;
	}

	/**
	 * @return the elems
	 */
	private DCPeerElement[] getElems() {
		return elems;
	}

	/**
	 * public version of PEs
	 * 
	 * @return a copy of the PEs
	 */
	@Deprecated
	public DCPeerElement[] copyDCPEs() {
		return Arrays.copyOf(getElems(), getElems().length);
	}

	/**
	 * @return ordered list of all DOOCSParameters of PEs
	 */
	public DOOCSParameter[] getDOOCSParameterList() {

		Component dcPeerAsComponent = getDCPeerAsComponent();

		final List<DOOCSParameter> paramLst = new LinkedList<DOOCSParameter>();

		for (DCPeerElement el : getElems()) {
			el.addDoocsParameter(paramLst, dcPeerAsComponent);
		}

		// Reordering runs only after every element has added its parameters, so it sees the whole
		// list.
		applyOrderStrategy(paramLst);

		return paramLst.toArray(new DOOCSParameter[0]);
	}

	/**
	 * in case we have to reorder DOOCSParameters
	 * 
	 * @param paramLst
	 */
	void applyOrderStrategy(List<DOOCSParameter> paramLst) {

		// the tool tip text parameter is moved to the end of the list
		final String pNameOfMovee = DCPE_Basic.P_TTT;
		// Tool tip text ends up last whichever element added it, or not at all if no element added
		// it.
		moveNamedParameterToEndOf(pNameOfMovee, paramLst);
	}

	/**
	 * @param pNameOfMovee
	 * @param paramLst
	 */
	private void moveNamedParameterToEndOf(String pNameOfMovee, List<DOOCSParameter> paramLst) {
		// Only the first case-insensitive match is moved. The break also stops the for-each after
		// the list was changed, which would otherwise throw ConcurrentModificationException.
		for (DOOCSParameter param : paramLst) {
			if (param.parameter.equalsIgnoreCase(pNameOfMovee)) {
				moveParameterToEndOf(param, paramLst);
				break;
			}
		}
	}

	/**
	 * @param toBeMovedToTheEnd
	 * @param paramLst
	 */
	private void moveParameterToEndOf(DOOCSParameter toBeMovedToTheEnd, List<DOOCSParameter> paramLst) {
		paramLst.remove(toBeMovedToTheEnd);
		paramLst.add(toBeMovedToTheEnd);
	}

	@Override
	public Object getDOOCSParameter(String parameter, Component cmp, Object... args) {
		// The first non-null answer wins, so an element earlier in elems owns any name it shares
		// with a later one. Null means no element knows the name.
		for (DCPeerElement el : getElems()) {
			Object par = el.getDOOCSParameter(parameter, cmp, args);
			if (par != null)
				return par;
		}
		return null;
	}

	@Override
	public void setDOOCSParameter(String parameter, String value, Component cmp) {
		// Every element sees every set; elements ignore names they do not handle.
		for (DCPeerElement el : getElems()) {
			el.setDOOCSParameter(parameter, value, cmp);
		}

		DOOCSComponent dcPeer1 = getDCPeer();
		// A change that came from the peer itself is not sent back to it, which avoids an endless
		// set loop. A null cmp, as used by fireNewErrorMessage, is always forwarded to a set peer.
		if (cmp != dcPeer1 && dcPeer1 != null) dcPeer1.setDOOCSParameter(parameter, value);
	}

	/**
	 * @param parameter
	 *            param we're interested in
	 * @return the first non-empty allowed values of any PE for this param, or
	 *         null
	 */
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		for (DCPeerElement el : getElems()) {
			String[] pav = el.getDOOCSPropertyAllowedValues(parameter);
			// An empty array is treated like null and the search goes on to the next element.
			if (pav != null && pav.length > 0) return pav;
		}
		return null;
	}

	/**
	 * creates XML structure which can be used inside an 'ini2widget'<br>
	 * the values are taken by calling
	 * {@link DCPeerElement#getDOOCSParameter(String, Component, Object...)} on
	 * the dc peer elements of the corresponding peer
	 * 
	 * @param dcTypeName
	 *            name of the dc type used as tag name
	 * 
	 * @param dcObjectName
	 *            name of the dc object written as "name" attribute
	 * @param cmp
	 *            needed for taking the position of the component
	 * @return xml structure
	 */
	public StringBuffer getDOOCSXmlStructure(String dcTypeName, String dcObjectName, Component cmp) {

		StringBuffer xmlStructure = new StringBuffer("<" + dcTypeName + " ");
		xmlStructure.append("name=\"").append(DOOCSParameter.correct(dcObjectName)).append("\" ");
		// cmp must not be null; its bounds are read here and it is passed to the elements below.
		xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(cmp.getBounds())).append("\">");

		ADOOCS_JComponent<DCPeer_Basic> refCP = convertToRefOrNull(cmp);

		DOOCSComponent dcParent = getDOOCSCompenentParentOrNull(refCP);

		DOOCSParameter[] param = getDOOCSParameterList();

		for (int i = 0; i < param.length; i++) {

			String paramI = param[i].parameter;

			// name and bounds are already written as attributes
			if (paramI.equalsIgnoreCase("name") || paramI.equalsIgnoreCase("bounds")) continue;

			// compare paramI with DefaultValue
			if ((refCP != null) && (refCP.isDefaultValue(paramI))) continue;

			// compare with the value of the parent
			Object dpVal = getDOOCSParameter(paramI, cmp);

			// Skipped: null values, and values equal to the parent component's value. The output
			// keeps only what differs from defaults and parent, e.g. a layer "NONE" under a parent
			// with layer "NONE" is left out.
			if ((dpVal == null) || ((dcParent != null) && dpVal.equals(dcParent.getDOOCSParameter(paramI)))) continue;

			xmlStructure.append("<").append(paramI).append(">")
							.append((dpVal != null ? DOOCSParameter.correct(dpVal.toString()) : "")).append("</")
							.append(paramI).append(">");

		}
		// add closing tag of the dc type
		xmlStructure.append("</").append(dcTypeName).append(">\n");

		return xmlStructure;
	}

	/**
	 * @param refCP
	 * @return parent {@link DOOCSComponent}; if any; otherwise null
	 */
	private DOOCSComponent getDOOCSCompenentParentOrNull(ADOOCS_JComponent<DCPeer_Basic> refCP) {
		Container parent = refCP == null ? null : refCP.getParent();

		return parent instanceof DOOCSComponent ? (DOOCSComponent) parent : null;
	}

	/**
	 * convert cmp to ADOOCS_JComponent&lt;DCPeer_Basic&gt; if possible
	 * 
	 * @param cmp
	 * @return just cmp or null
	 */
	private ADOOCS_JComponent<DCPeer_Basic> convertToRefOrNull(Component cmp) {
		return cmp instanceof ADOOCS_JComponent<?> ? (ADOOCS_JComponent<DCPeer_Basic>) cmp : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use only elems. Two handlers with equal elements but different peers
		// compare equal.
		result = prime * result + Arrays.hashCode(elems);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DCGenericsHandler other = (DCGenericsHandler) obj;
		if (!Arrays.equals(elems, other.elems)) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DCGenericsHandler [elems=" + Arrays.toString(elems) + "]";
	}
}
