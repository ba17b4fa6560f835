/*
 * Reads Swing component properties on the event dispatch thread through shared instances for
 * foreground, background and opacity. Callers use retrieveFromAnyThread. It runs retrieveFromEDT
 * directly when already on the EDT or inside an EditorPanel call. Otherwise it hands the read to
 * the EDT with invokeAndWait and blocks until the value is there. retrieveFromEDT itself only logs
 * a warning when run off the EDT, and still reads the property.
 */
package DalsaBex.dcutil.dcswingutil;

import DalsaBex.dcutil.DCStackTraceUtil;

import editor.EditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Cares about thread restrictions for editor seting (EDT) and
 * property window manipulation.
 */
public abstract class EDTRetrieval<P, C extends Component> {

	// ////////////////////////////////////////////////////////

	private static boolean isEventDispatchThread_OrInElSoCreation() {
		// Calls that come from EditorPanel code, as seen on the stack, count as allowed even off
		// the EDT.
		return SwingUtilities.isEventDispatchThread() ||
				DCStackTraceUtil.isCalledFrom(EditorPanel.class);
	}

	// ////////////////////////////////////////////////////////

	public static final EDTRetrieval<Color, Component> GetForeground = new EDTRetrieval<Color, Component>() {
		@Override
		public Color retrieveFromEDT(Component cmp) {
			edtPreprocessing(this);
			
			if (cmp == null) {
				return null;
			}
			
			final Color cmpForeground = cmp.getForeground();
			if (cmpForeground == null) {
				return null;
			}

			// A foreground equal to the parent's yields null, so only a colour that differs from
			// the parent's is reported; a parentless component reports its own.
			final Component parent = cmp.getParent();
			return parent != null && cmpForeground.equals(parent
					.getForeground()) ? null : cmpForeground;
		}
	};

	public static final EDTRetrieval<Color, Component> GetBackground = new EDTRetrieval<Color, Component>() {
		@Override
		public Color retrieveFromEDT(Component cmp) {
			edtPreprocessing(this);
			
			// A non-opaque component paints no background, so null is returned before the colour
			// is read.
			if (cmp == null || !cmp.isOpaque()) {
				return null;
			}
			
			final Color cmpBackground = cmp.getBackground();
			if (cmpBackground == null) {
				return null;
			}

			Component parent = cmp.getParent();
			return parent != null && cmpBackground.equals(parent
					.getBackground()) ? null : cmpBackground;
		}
	};

	public static final EDTRetrieval<Boolean, JComponent> IsOpaque = new EDTRetrieval<Boolean, JComponent>() {
		@Override
		public Boolean retrieveFromEDT(JComponent cmp) {
			edtPreprocessing(this);
			
			return cmp == null ? null : cmp.isOpaque();
		}
	};

	// ////////////////////////////////////////////////////////

	static void edtPreprocessing(final Object retrievalObject) {
		if (!isEventDispatchThread_OrInElSoCreation()) {
			System.err.println(retrievalObject.getClass().getName() + ":" +
					" EVENT DISPATCHTHREAD REQUIRED," +
					" but I am in the thread \"" + Thread.currentThread().getName() + "\".");
		}
	}

	// ////////////////////////////////////////////////////////
	
	@Deprecated
	public abstract P retrieveFromEDT(final C cmp);


	public P retrieveFromAnyThread(final C cmp) {
		if (isEventDispatchThread_OrInElSoCreation()) {
			return retrieveFromEDT(cmp);
		}

		// The holder carries the value out of the EDT runnable, because the anonymous class cannot
		// assign a local variable.
		final AtomicReference<P> ref = new AtomicReference<P>();
		// An interrupt while waiting restarts the whole retrieval, while an exception thrown by
		// retrieveFromEDT yields null.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					ref.set(retrieveFromEDT(cmp));
				}
				
			});
		} catch (InterruptedException e) {
			/*
			 * Retry until we get through.
			 */
			return retrieveFromAnyThread(cmp);
		} catch(InvocationTargetException cause) {
			/*
			 * The retrieval failed => no value
			 */
			return null;
		}

		return ref.get();
	}
	
}
