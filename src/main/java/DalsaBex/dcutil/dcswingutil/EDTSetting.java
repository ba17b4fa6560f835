/*
 * Writes Swing component properties on the event dispatch thread through shared instances for
 * foreground, background and opacity. setFromAnyThread calls setFromEDT directly when on the EDT.
 * Otherwise it blocks on invokeAndWait until the write is done. setFromEDT itself only logs a
 * warning when run off the EDT and still writes.
 */
package DalsaBex.dcutil.dcswingutil;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Cares about thread restrictions for editor seting (EDT) and
 * property window manipulation.
 */
public abstract class EDTSetting<P, C extends Component> {

	// ////////////////////////////////////////////////////////

	public static final EDTSetting<Color, Component> SetForeground = new EDTSetting<Color, Component>() {
		@Override
		public void setFromEDT(Component cmp, Color newP) {
			edtPreprocessing(this);
			
			cmp.setForeground(newP);
		}
	};

	public static final EDTSetting<Color, Component> SetBackground = new EDTSetting<Color, Component>() {
		@Override
		public void setFromEDT(Component cmp, Color newP) {
			edtPreprocessing(this);
			
			cmp.setBackground(newP);
		}
	};

	public static final EDTSetting<Boolean, JComponent> SetOpaque = new EDTSetting<Boolean, JComponent>() {
		@Override
		public void setFromEDT(JComponent cmp, Boolean newP) {
			edtPreprocessing(this);

			// newP is auto-unboxed here, so both it and cmp must be non-null.
			cmp.setOpaque(newP);
		}
	};

	// ////////////////////////////////////////////////////////

	static void edtPreprocessing(final Object retrievalObject) {
		// Unlike the retrieval counterpart, calls from EditorPanel get no exception, so only the
		// EDT itself passes without a warning.
		if (!SwingUtilities.isEventDispatchThread()) {
			System.err.println(retrievalObject.getClass().getName() + ":" +
					" EVENT DISPATCHTHREAD REQUIRED," +
					" but I am in the thread \"" + Thread.currentThread().getName() + "\".");
		}
	}

	// ////////////////////////////////////////////////////////
	
	@Deprecated
	public abstract void setFromEDT(final C cmp, final P newP);

	public void setFromAnyThread(final C cmp, final P newP) {
		if (SwingUtilities.isEventDispatchThread()) {
			setFromEDT(cmp, newP);
			return;
		}

		// An interrupt restarts the whole write; an exception thrown by setFromEDT is dropped, so
		// the caller never learns the write failed.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					setFromEDT(cmp, newP);
				}
				
			});
		} catch (InterruptedException e) {
			/*
			 * Retry until we get through.
			 */
			setFromAnyThread(cmp, newP);
		} catch(InvocationTargetException cause) {
			/*
			 * The setting failed => nothing to be done
			 */
		}
	}
	
	
}
