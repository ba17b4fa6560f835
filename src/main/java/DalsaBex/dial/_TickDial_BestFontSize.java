package DalsaBex.dial;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Finds the font size at which a string's tick-dial layout best fits a component, working through
 * the font set on a Graphics2D.
 */
final class _TickDial_BestFontSize {

   enum EDimFit {
		/** <code>Exact</code> indicates that on screen, a
			<code>Control</code>
		   has <i>exactly</i> its size
		   as that text
		   <code>layout</code>
		   if that text is written using a font currently set to a
			<code>java.awt.Graphics</code>
		   component's graphics.
		 * <br>
		 * <code>Exact</code> corresponds to the mathematical =,
		 * in short <i>eq</i>.
		 */
		Exact,
		/** <code>Inside</code> indicates that on screen, a
		   <code>Control</code>
		   (for instance a <code>TickDial</code>, a
		  <code>Component</code>,
		   a window,	or just a
		  <code>Dimension</code>)
		   has at least one dimension
		   larger than a text
		  <code>layout</code>
		   and none smaller,
		   if that text is written using a font currently set to a
			<code> Graphics</code>
		  component's graphics.
		 */
		Inside,
	    /** <code>TooLarge</code> indicates that on screen, a
			<code>Control</code>
			(for instance a <code>TickDial</code>, a
			<code>Component</code>,
			a window,	or just a
			<code>Dimension</code>)
			does not hold a text
			<code>layout</code>
			if that text is written using a font currently set to a
			<code> Graphics</code>
			component's graphics.
		 */
		TooLarge,
	}

	/**
	 * lhs is the layout size and rhs the component size. Equality is checked first, because
	 * dimFitsInside is strict in at least one dimension.
	 */
	static final EDimFit dimCompare(Dimension lhs, Dimension rhs) {
		if (dimEquals(lhs, rhs)) {
			return EDimFit.Exact;
		} else if (dimFitsInside(lhs, rhs)) {
			return EDimFit.Inside;
		} else {
			return EDimFit.TooLarge;
		}
	}

	static final boolean dimEquals(Dimension lhs, Dimension rhs) {
		return rhs.equals(lhs);
	}

	static final boolean dimFitsInside(Dimension lhs, Dimension rhs) {
		// Fits only when neither dimension is larger and at least one is strictly smaller. For
		// example, 10x5 fits in 10x6, but 10x6 does not fit in 10x6.
		return (lhs.width <= rhs.width && lhs.height < rhs.height)
			|| (lhs.width < rhs.width && lhs.height <= rhs.height);
	}

	/* ******** Singleton code ******** */
	private static final _TickDial_BestFontSize instance= new _TickDial_BestFontSize();

	public static _TickDial_BestFontSize getInstance() {return _TickDial_BestFontSize.instance;}

	/* Finds the font whose size makes the string's layout fit the component best,
	 * growing or shrinking the font one point at a time.
	 * The font of the graphics is restored afterwards.
	 */
	public final Font calcFontOfBestSize(Component cmp, Graphics2D g2, String string) {
		// The search changes the font on g2 itself, so the caller's font is restored even if
		// layout fails.
		final Font originalGraphicsFont= g2.getFont();
		try {
			// The font found is read before the finally block restores the original.
			return this.calcFontOfBestSize(new __LayOut(string, cmp.getSize(), g2));
		} finally {
			g2.setFont(originalGraphicsFont);
		}
	}

	private Font calcFontOfBestSize(__LayOut layout) {
		EDimFit theFit = layout.calcFitOfLayoutInsideControl();
		switch (theFit) {
			case  Inside	: calcMaximumIncreasableFont(layout);	break;
			case TooLarge	: calcMinimumDecreasableFont(layout);	break;
			case Exact		: 										break; // do nothing
		}
		return layout.getFont();
	}

	private void calcMaximumIncreasableFont(__LayOut layout) {
		Font lastFittingFont = layout.getFont(); // store the current font as default
		boolean finished = false;
		// Stops at Exact, at TooLarge, or when the size cannot grow, and always keeps the last
		// size that fitted.
		while (!finished && layout.increaseFont()) { // increase font until "any" other case is given
			switch (layout.calcFitOfLayoutInsideControl()) {
				case   Exact : // solution is found
							finished = true;
							lastFittingFont = layout.getFont();
							break;
				case  Inside : // remember this font though it is a bit small and try for higher
							finished = false;
							lastFittingFont = layout.getFont();
							break;
				case TooLarge : // this font does not fit at all
							finished = true;
							break;
			}
		}
		// Steps back to the last fitting font, because the loop may have left g2 at a size that is
		// too large.
		layout.setFont(lastFittingFont);
	}

	private void calcMinimumDecreasableFont(__LayOut layout) {
		// Shrinks one point at a time until the layout fits. At 1pt it stops, even if the text is
		// still too large.
		while (layout.calcFitOfLayoutInsideControl() == EDimFit.TooLarge) {
			final boolean canDecrease = layout.decreaseFont();
			if (!canDecrease) {
				return;
			}
		}
	}

	private class __LayOut {

		private final String    string;
		private final Dimension cmpSize;

		private final Graphics2D g2;
		private final _TickDial_Layout td = new _TickDial_Layout();

		__LayOut(String string, Dimension cmpSize, Graphics2D g2) {
			this.string = string;
			this.cmpSize = cmpSize;
			this.g2 = g2;
		}

		EDimFit calcFitOfLayoutInsideControl() {
			return dimCompare(getSize(), cmpSize);
		}

		Font getFont() {
			return g2.getFont();
		}

		void setFont(Font font) {
			g2.setFont(font);
		}

		boolean increaseFont() {
			return changeFontSizeByPoints(1);
		}

		boolean decreaseFont() {
			return changeFontSizeByPoints(-1);
		}

		private Dimension getSize() {
			return td.getSize(g2, string);
		}

		private boolean changeFontSizeByPoints(float deltaPointSize) {
			final float newPointSize = getFont().getSize() + deltaPointSize;
			// Point sizes below 1 are refused. The sum uses the integer size, so any fractional
			// part of the current size is dropped.
			final boolean success = newPointSize >= 1;
			if (success) {
				setFont(getFont().deriveFont(newPointSize));
			}
			return success;
		}

		public @Override String toString() {
			return getClass().getSimpleName()
					+ ", " + calcFitOfLayoutInsideControl()
					+ ", layout: " + getSize()
					+ ", component: " + cmpSize;
		}

	}

}
