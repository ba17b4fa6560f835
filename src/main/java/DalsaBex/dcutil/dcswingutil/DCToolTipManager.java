package DalsaBex.dcutil.dcswingutil;

import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * A managed tooltip manager of properties of JalveZo. The tool tip to be calculated is the
 * sum of subtooltips provided by non-trivial entries to this class.
 * <br/>
 * Implementation note: a tooltip is lazily created from subtooltips in the
 * natural order of the subtooltip keys.
 */
public class DCToolTipManager {

	@Deprecated
	enum EKeyPrefix {
		PropWindow, FullDoocsAddress, IOError, Custom, SetToolTipTextRelict;

		final static char KEY_SEPARATOR = '\t';

		String prefixKey(String key) {
			// The ordinal prefix orders entries by enum constant first and by key second in the
			// sorted map. For example, FullDoocsAddress gives "1\tFullDoocsAddress".
			return "" + ordinal() + ('\t') + key;
		}
		
		String dePrefixKey(String key) {
			// This removes only up to the first tab, so a key may contain tabs itself.
			return key.substring(key.indexOf(KEY_SEPARATOR) + 1);
		}
	}

	// ///////////////////////////////////////////////////////////////////////

	private final SortedMap<String, String> entries = new ConcurrentSkipListMap<String, String>();

	// ///////////////////////////////////////////////////////////////////////

	/**
	 * @param fullDoocsAddress
	 *            used for tooltip only
	 */
	public final String putFullDoocsAddress(final String fullDoocsAddress) {
		return putSubtooltip(EKeyPrefix.FullDoocsAddress, fullDoocsAddress);
	}

	public final String putIOErrorMsg(String errorMsg) {
		return putSubtooltip(EKeyPrefix.IOError, markupAsError(errorMsg));
	}

	public final String putToolTipFromPropertiesWindow(String title) {
		return putSubtooltip(EKeyPrefix.PropWindow, markupAsTitle(title));
	}

	public final String putCustomTooltip(final String keyUniqueSorted, final String customTooltip) {
		return putSubtooltip(EKeyPrefix.Custom, keyUniqueSorted, customTooltip);
	}

	/**
	 * @return  a possibly null String
	 * 		the previous subtooltip for the {@link EKeyPrefix#Custom}/{@code key} pair, null if there was none.
	 */
	public final String putCustomTooltip(String key, String msg, boolean asError) {
		return putSubtooltip(EKeyPrefix.Custom, key, asError ? markupAsError(msg) : msg);
	}

	/**
	 * @param tt
	 *            a possibly HTML-enclosed tooltip
	 */
	public final String putSetToolTipTextRelict(String tt) {
		return putSetToolTipTextRelict_NoHTMLEnclosings(stripHTMLEnclosings(tt));
	}

	/**
	 * 
	 * @param tt a possible HTML-enclosed tooltip
	 * @return tooltips of the same content, stripped by their HTML(!) enclosings.
	 */
	String stripHTMLEnclosings(String tt) {
		return tt == null ? null :
			tt.replace("<html>", "")
			.replace("<HTML>", "")
			.replace("</html>", "")
			.replace("</HTML>", "");
	}

	/**
	 * @param tt
	 *            a tooltip without HTML enclosings; only stored if the
	 *            remaining tooltip does not contain it already.
	 */
	private String putSetToolTipTextRelict_NoHTMLEnclosings(String tt) {
		// The old relict is cleared first, so the contains check below is not matched against
		// itself.
		final String retVal = putSubtooltip(EKeyPrefix.SetToolTipTextRelict, null);

		if (null == tt) {
			return retVal;
		}

		final String rawToolTip = calcTooltip();
		// Text that is already present in the combined tooltip is not duplicated.
		if (rawToolTip != null && rawToolTip.contains(tt)) {
			return retVal;
		}
		
		return putSubtooltip(EKeyPrefix.SetToolTipTextRelict, tt);
	}

	/**
	 * @return an empty string if {@link #getEntries()} {@link SortedMap#isEmpty() is empty},
	 * a HTML-enclosed String of all subtooltips, sepparated by {@link #NEWLINE}, otherwise.
	 */
	public final String calcTooltip() {
		return calcTooltip(false);
	}

	/**
	 * @param deadTimeEntry
	 *            if true, a dead time note is inserted between the normal content and the
	 *            {@link #calcTooltipSuffix(StringBuilder) suffix}
	 */
	public final String calcTooltip(boolean deadTimeEntry) {
		// An empty map gives "" and never reaches the delete below, which needs at least one
		// NEWLINE.
		return getEntries().isEmpty() ? "" : calcTooltip(new StringBuilder(), deadTimeEntry);
	}

	private String calcTooltip(StringBuilder sb, boolean deadTimeEntry) {
		calcTooltipPrefix(sb);
		calcTooltipBody(sb, deadTimeEntry);
		calcTooltipSuffix(sb);
		return sb.toString();
	}

	// ////////////////////////////////////////////////////////	
	
	private static final String NEWLINE = "   <br>\n";

	private void calcTooltipPrefix(StringBuilder sb) {
		sb.append("<html>\n");
	}

	private void calcTooltipBody(StringBuilder sb, boolean deadTimeEntry) {
		for (final String msg : getEntries().values()) {
			sb.append(msg).append(NEWLINE);
		}

		if (deadTimeEntry) {
			sb.append("No external, only gui updating")
			.append(NEWLINE);
		}
		
		// Delete last <br>
		sb.delete(sb.length() - NEWLINE.length(), sb.length());
	}

	private void calcTooltipSuffix(StringBuilder sb) {
		sb.append("\n</html>");
	}

	// ////////////////////////////////////////////////////////	

	@Override
	public String toString() {
		return calcTooltip();
	}

	// ////////////////////////////////////////////////////////

	boolean isTrivial(final String msg) {
		// Whitespace-only text counts as trivial, so storing it removes the entry.
		return msg == null || "".equals(msg) || "".equals(msg.trim());
	}

	String markupAsError(final String plainMessage) {
		return encloseNonTrivialWith(plainMessage, "<font color = \"red\">", "</font>");
	}

	private String markupAsTitle(final String plainMessage) {
		return encloseNonTrivialWith(plainMessage, "<b>", "</b>");
	}

	private String encloseNonTrivialWith(final String plainMessage, final String prefix,
			final String suffix) {
		// Trivial text is returned unchanged, so it still causes a removal and never yields empty
		// markup.
		return isTrivial(plainMessage) ? plainMessage : prefix + plainMessage + suffix;
	}

	// ////////////////////////////////////////////////////////

	private final SortedMap<String, String> getEntries() {
		return entries;
	}

	private String putSubtooltip(final EKeyPrefix e, final String msg) {
		return putSubtooltip(e, e.name(), msg);
	
	}

	/**
	 * Stores {@code msg} under the prefixed key, or removes the entry if
	 * {@code msg} is trivial.
	 */
	private String putSubtooltip(final EKeyPrefix e, final String key, final String msg) {
		final String trueKey = e.prefixKey(key);
		// Returns the previous value under that key, or null if there was none.
		return isTrivial(msg) ? getEntries().remove(trueKey) : getEntries().put(trueKey, msg);
	}

}
