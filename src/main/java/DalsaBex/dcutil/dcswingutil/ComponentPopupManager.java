package DalsaBex.dcutil.dcswingutil;

import JalveZo.DOOCSComponent;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * Manages a popup menu built from groups of components, shown on components
 * that are in run mode.
 */
public class ComponentPopupManager {

	/////////////////////////////////////////////////////////////////////////

	/**
	 * Shows the popup menu on popup triggers and forwards button 1 double
	 * clicks.
	 */
	private final MouseListener mLstner = new MouseAdapter() {

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent evt) {
			// Popup triggers arrive on press on some platforms and on release on others, so both
			// handlers route here.
			if (evt.isPopupTrigger()) {
				maybeShowPopup(evt, getOrCreatePopupMenu());
			}
		}

		private void maybeShowPopup(MouseEvent evt, JPopupMenu pop) {
			// A null menu means there are no groups; a headless environment cannot show a popup at
			// all.
			if (pop != null && !GraphicsEnvironment.isHeadless()) {
				pop.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
		
		@Override
		public void mouseClicked(MouseEvent evt) {
			// A click count above 1 also covers triple and later clicks, so each of those fires
			// the action again.
			if (evt.getClickCount() > 1 &&
					MouseEvent.BUTTON1 == evt.getButton()) {
				handleButton1DoubleClick(evt);
			}
		}

	};

	// ///////////////////////////////////////////////////////////////////////

	private volatile JPopupMenu popupMenu = null;

	/**
	 * Each array is one menu group, and groups are separated in the menu. Arrays held here never
	 * contain null entries once cleanup has run.
	 */
	private final List<Component[]> cmpGroups = new LinkedList<Component[]>();

	// ///////////////////////////////////////////////////////////////////////

	public ComponentPopupManager() {
	}

	// ////////////////////////////////////////////////////////

	public void updateRunModeOn(boolean isRunMode, DOOCSComponent cmp) {
		// Only AWT components can take a mouse listener, so any other DOOCSComponent is reported
		// and left alone.
		if (cmp instanceof Component) {
			updateRunModeOn(isRunMode, (Component) cmp);
		} else {
			// TODO: Richtiger Logger
			System.err.println(getClass().getSimpleName() + ".updateRunModeOn(" +
					isRunMode + ", " + cmp + ")" +
			" the DOOCSComponent is not an instance of " + Component.class.getSimpleName() + "." +
			" Ignore potential popups.");
		}
	}
	
	/**
	 * A null component is ignored.
	 */
	public void updateRunModeOn(boolean isRunMode, final Component cmp) {
		if (null == cmp) {
			return;
		}

		if (isRunMode) {
			switch2RunMode(cmp);
		} else {
			switch2EdtMode(cmp);
		}
	}
	
	// ///////////////////////////////////////////////////////////////////////
	
	/////////////////////////////////////////////////////////////////////////
	// Doubleclick
	/////////////////////////////////////////////////////////////////////////

	private volatile ActionListener button1DoubleClickAction;

	public void setButton1DoubleClickAction(final ActionListener al) {
		button1DoubleClickAction = al;
	}

	private ActionListener getButton1DoubleClickAction() {
		return button1DoubleClickAction;
	}

	void handleButton1DoubleClick(final MouseEvent evt) {
		final ActionListener al = getButton1DoubleClickAction();
		if (al != null) {
			// The source is the clicked component, and the listener runs on the thread that
			// delivered the mouse event.
			al.actionPerformed(new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "Button1Doubleclick"));
		}
	}

	// ///////////////////////////////////////////////////////////////////////

	// TODO: Rebuild, incl. Separators, module by module, not from scratch.
	
	/**
	 * Adds the given components as a new group. Components already contained
	 * in another group are removed from there first.
	 * 
	 * @param cmps
	 *            may be null or have null entries
	 */
	public void addMenuComponents(Component... cmps) {
		// After cleaning, the array has no nulls and is copied, so the stored group is never the
		// caller's own array. A null or all-null input adds nothing.
		cmps = clean(cmps);
		if (cmps == null) {
			return;
		}
		cmps = cmps.clone();

		// A component is taken out of its old group first, so it never sits in two groups. The
		// break in removeMenuComponents depends on this.
		removeMenuComponents(cmps);
		getCmpGroups().add(cmps);
		// The cached menu is dropped so the next popup is rebuilt from the current groups.
		this.popupMenu = null;
	}

	/**
	 * Removes the given components from their groups; emptied groups are dropped.
	 * 
	 * @param cmps
	 *            may be null or have null entries
	 */
	public void removeMenuComponents(Component... cmps) {
		cmps = clean(cmps);
		if (cmps == null) {
			return;
		}

		for (final Component cmp : cmps) {
			for (final Component[] cmpGroup : cmpGroups) {
				if (removeMenuComponentFrom(cmp, cmpGroup)) {
					break; // no two equal components in a menu manager, ensured by addMenuComponents
				}
			}
		}
		// Removed entries are set to null in place, and this pass compacts each group or drops it
		// when it is empty.
		cleanComponentGroups(cmpGroups);

		this.popupMenu = null;
	}

	private boolean removeMenuComponentFrom(final Component cmp,
			Component[] cmpGroup) {
		for (int j = 0; j < cmpGroup.length; j++) {
			if (cmp.equals(cmpGroup[j])) {
				// This is not threadsafe at all,- We lack synchronization.
				cmpGroup[j] = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * The loop repeats because each pass changes at most one group and then restarts, which keeps
	 * the index valid after the remove and insert.
	 */
	private void cleanComponentGroups(List<Component[]> cmpGroups) {
		while (cleanComponentGroupsCmpByCmp(cmpGroups));
	}

	/**
	 * Replaces the first group containing null entries by its cleaned version,
	 * or drops it if nothing is left.
	 * 
	 * @return true iff a group has been changed
	 */
	private boolean cleanComponentGroupsCmpByCmp(List<Component[]> cmpGroups) {
		for (int i = 0; i < cmpGroups.size(); i++) {
			Component[] cmps = cmpGroups.get(i);
			if (countNullEntries(cmps) > 0) {
				final Component[] cleanedCmps = clean(cmps);
				cmpGroups.remove(i);
				if (cleanedCmps != null) {
					cmpGroups.add(i, cleanedCmps);
				}
				return true;
			}
		}
		return false;
	}

	List<Component[]> getCmpGroups() {
		return cmpGroups;
	}

	static Component[] clean(Component[] cmps) {
		// Null and zero-length input both give null. An array with no nulls comes back as the same
		// instance, not a copy.
		return cmps == null || cmps.length == 0 ? null : removeNullEntries(cmps);
	}

	private static Component[] removeNullEntries(Component[] cmps) {
		final int countNullEntries = countNullEntries(cmps);
		if (countNullEntries <= 0) {
			return cmps;
		}

		final int nNonNull = cmps.length - countNullEntries;
		// Returning null for an all-null array lets callers drop the group. For example, {null,
		// null} gives null.
		if (nNonNull <= 0) {
			return null;
		}

		// For example, {a, null, b} gives {a, b}, so the order of non-null entries is kept.
		final Component[] retVal = new Component[nNonNull];
		int iNonNull = 0;
		for (Component cmp : cmps) {
			if (iNonNull < 0) {
				continue;
			} else if (cmp == null) {
				continue;
			}

			retVal[iNonNull++] = cmp;
		}
		return retVal;
	}

	private static int countNullEntries(Object[] objs) {
		int count = 0;
		for (Object obj : objs) {
			if (obj == null) {
				count++;
			}
		}
		return count;
	}

	// ///////////////////////////////////////////////////////////////////////

	private void switch2RunMode(final Component cmp) {
		// The listener is attached only when a menu exists or could be built. Groups added later
		// do not reach components that are already in run mode.
		if (hasACreatablePopup()) {
			cmp.addMouseListener(mLstner);
		}
	}

	private boolean hasACreatablePopup() {
		return getPopupMenu() != null ||
				!getCmpGroups().isEmpty();
	}

	private void switch2EdtMode(final Component cmp) {
		cmp.removeMouseListener(mLstner);

		// Leaving run mode drops the cached menu for every component that shares this manager, so
		// it is rebuilt on the next trigger.
		this.popupMenu = null;
	}

	// ///////////////////////////////////////////////////////////////////////

	final JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * @return the cached popup menu, created from the component groups if
	 *         necessary; null if there are no groups
	 */
	final JPopupMenu getOrCreatePopupMenu() {
		JPopupMenu pop = getPopupMenu();
		if (pop != null) {
			return pop;
		}

		// The cache is written before it is read back, so when there are no groups the result
		// stays null and the next trigger tries again.
		this.popupMenu = createJPopupMenu();
		return getPopupMenu();
	}

	private JPopupMenu createJPopupMenu() {
		final List<Component[]> cmpGroups = getCmpGroups();
		return cmpGroups.isEmpty() ? null : createJPopupMenu(cmpGroups);
	}

	/**
	 * Builds a popup menu with the groups separated by separators.
	 */
	private JPopupMenu createJPopupMenu(List<Component[]> cmpGroups) {
		JPopupMenu pop = new JPopupMenu("My Popup Menu");
		for (int i = 0; i < cmpGroups.size(); i++) {
			Component[] group = cmpGroups.get(i);
			if (i > 0) {
				// A separator goes before every group except the first, so three groups get two
				// separators.
				pop.addSeparator();
			}
			for (Component comp: group) {
				// A Swing component can have only one parent, so adding it here moves it from any
				// earlier popup menu.
				pop.add(comp);
			}
		}
		return pop;
	}

}
