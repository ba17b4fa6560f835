/*
 * Measures a string drawn in the current font of a Graphics2D and stacks three bands under a
 * 2-pixel inset: an increment band, the text row and a decrement band. It then paints the band
 * lines and the character grid, draws the value and its increment and decrement copies, and maps a
 * point back to a character index and operation. layOut must run before any painting, rectangle or
 * hit-test call, because they all read the sWidth, nChars, charWidth and yVals that it caches;
 * until then every y position is zero. getSize runs layOut itself. One instance keeps one layout
 * at a time, so laying out another string overwrites the previous one.
 */
package DalsaBex.dial;

import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

class _TickDial_Layout {

	/**
	 * Names the three full-width bands that getRectangle(_ERec) returns.
	 */
	enum _ERec {Inc, Val, Dec}

		private final Insets insets = new Insets(2, 2, 2, 2);

		private int sWidth; // cache for total string width
		private int nChars; // cache for nChars
		private int    charWidth; // cache for single width

		/**
		 * Y positions in top-down order, indexed into yVals by ordinal; INC to STRING is the
		 * increment band, STRING to DEC the text row, DEC to DEC_BOTTOM the decrement band, and
		 * BOTTOM adds the bottom inset.
		 */
		private enum YVal {
			Control,
			INC, STRING, DEC, DEC_BOTTOM, BOTTOM;

			static int size() {return values().length;}
			static YVal getLast() {return values()[size()-1];}
		}

		private final int[] yVals  = new int[YVal.size()];

public _TickDial_Layout() {
	Arrays.fill(yVals, 0);
}

	public Dimension getSize(Graphics2D g2, String string) {
		this.layOut(g2, string);
		return new Dimension(getWidth(), getHeight());
	}

	public void layOut(Graphics2D g2, String string) {
		final Rectangle2D stringR = this.getStringBounds(g2, string);
		sWidth = (int)(	stringR.getWidth() - stringR.getX()  );
		// Uses the visible bounds of the glyph '8' rather than the font ascent, so the text row is
		// as tall as a digit.
		final int        sHeight = calcGlyphHeight(g2, '8');

		this.nChars = string.length();
		// Integer division, so an empty string throws ArithmeticException; with sWidth 45 and 4
		// characters, charWidth is 11 and 1 pixel lies beyond the last cell.
		charWidth   = this.sWidth / nChars;

		double factor = 0.70;
		if (System.getProperty("os.name").startsWith("Mac")) {
			factor = 0.65;
		}
		int incHeight, decHeight;
		// The increment and decrement bands have the same height, truncated: charWidth 11 gives 7
		// with either factor (7.7 or 7.15).
		incHeight = decHeight = (int) (charWidth * factor);
		this.setYVal(YVal.Control, 0);
		// Example with top inset 2, band height 7 and sHeight 10: INC 2, STRING 9, DEC 19,
		// DEC_BOTTOM 26, BOTTOM 28.
		this.setYVal(YVal.INC,    getInsets().top);
		this.setYVal(YVal.STRING, getInsets().top +              incHeight);
		this.setYVal(YVal.DEC,    getInsets().top +              incHeight +             sHeight);
		this.setYVal(YVal.DEC_BOTTOM, getInsets().top +              incHeight +             sHeight + decHeight);
		this.setYVal(YVal.BOTTOM, getInsets().top +              incHeight +             sHeight + decHeight + getInsets().bottom);
	}

	public void paintBoxes(Graphics2D g2, Color color, BasicStroke newStroke) {
		// Color and stroke are saved and restored, so the caller's graphics state is unchanged
		// after painting.
		final Stroke oldStroke = g2.getStroke();
		final Color oldColor = g2.getColor();
		g2.setColor(color);
		g2.setStroke(newStroke);
		paintBoxes_(g2);
		g2.setColor(oldColor);
		g2.setStroke(oldStroke);
	}

	private void paintBoxes_(Graphics2D g2) {
		for (YVal yVal : YVal.values()) {
			drawHorizonalLine(g2,     getYVal(yVal));
		}
		/* line at widget bottom, one pixel above the last y value,
		   so that it stays visible. */
		drawHorizonalLine(g2,     getYVal(YVal.getLast()) - 1);

		/* ↓ Draws the left border, the character separators and the right border */
		int x = 0;
		drawVerticalLine(g2,     x);
		x += getInsets().left;
		drawVerticalLine(g2,     x);
		for (int iChar = 0; iChar < nChars; iChar++) {
			x += charWidth;
			drawVerticalLine(g2,     x);
		}
		// Because charWidth is rounded down, this right border can lie left of getWidth() - 1.
		x += getInsets().right - 1;
		drawVerticalLine(g2,     x);
	}

	// ↓  draws strings.
	public void     drawStringVal(Graphics2D g2, String sValue) {
		// The baseline is DEC, the bottom of the text row.
		g2.drawString(sValue,                getInsets().left, this.getBaseLine());
	}

	public void drawStringInc(Graphics2D g2, String sValue) {
		// The baseline sits one text height below INC, so the glyphs fill from INC downward.
		g2.drawString(sValue, getInsets().left, this.getYVal(YVal.INC) + this.getSHeight());
	}

	public void drawStringDec(Graphics2D g2, String sValue) {
		// The flip makes y' = sHeight - DEC_BOTTOM land at device y = DEC_BOTTOM - sHeight (26 -
		// 10 = 16 in the example), so the text appears mirrored, growing down toward DEC_BOTTOM;
		// the second scale undoes the flip.
		g2.scale(1, -1);
		g2.drawString(sValue, getInsets().left, this.getSHeight() - getYVal(YVal.DEC_BOTTOM));
		g2.scale(1, -1);
	}

	// ↑ draws strings.
	// ↓  draws rectangles.
	Rectangle getRectangle(_RDOperation rdOp) {
		// Any other operation type, such as NULL, gets the text-row cell.
		if (rdOp.opType == DCFormattedNumber.Operation.Inc) {
			return	getRectangleIncDec(rdOp.iChar,
						getYVal(YVal.INC  ), getIncHeight());
		} else if (rdOp.opType == DCFormattedNumber.Operation.Dec) {
			return	getRectangleIncDec(rdOp.iChar,
						getYVal(YVal.DEC),  getDecHeight());
		}
		return	getRectangleIncDec(rdOp.iChar,
			getYVal(YVal.STRING), getSHeight());
	}

	private Rectangle getRectangleIncDec(
		int iChar, final int y, final int height) {
		final   int    width = this.charWidth;
		// With left inset 2 and charWidth 11, iChar 2 starts at x = 24.
		final   int    x = getInsets().left + iChar * width;
		return new Rectangle(x, y, width, height);
	}

	Rectangle getRectangle(_ERec area) {
		final int x = getInsets().left;
		final int width = this.getWidth() - getInsets().left - getInsets().right;
		return this.getRectangle(area, x, width);
	}

	Rectangle getRectangle(_ERec area, int x, int width) {
		if (area == _ERec.Inc) {
			return new Rectangle(x, getYVal(YVal.INC   ), width,       getIncHeight());
		} else if (area == _ERec.Val) {
			return new Rectangle(x, getYVal(YVal.STRING), width,       getSHeight  ());
		} else if (area == _ERec.Dec) {
			return new Rectangle(x, getYVal(YVal.DEC   ), width,       getDecHeight());
		}
		// Reached only for a null area.
		return null;
	}
	// ↑ draws rectangles.
	// ↓ sets/gets positions

	private int getYVal(YVal type) {
		return yVals[type.ordinal()];
	}

	private void setYVal(YVal type, int y) {
		yVals[type.ordinal()]  = y;
	}

	private int getBaseLine () {
		return this.getYVal(YVal.DEC);
	}

	// ↑ sets/gets positions
	// ↓ gets heights/widths
	int getHeight() {
		return this.getYVal(YVal.BOTTOM) - this.getYVal(YVal.Control);
	}

	private int     getIncHeight() {
		return this.getYVal(YVal.STRING) - this.getYVal(YVal.INC   );
	}

	private int     getSHeight  () {
		return this.getYVal(YVal .DEC  ) - this.getYVal(YVal .STRING);
	}

	private int     getDecHeight() {
		return this.getYVal(YVal.DEC_BOTTOM) - this.getYVal(YVal.DEC   );
	}
	// ↑ gets heights/widths

	int getWidth () {
		// Based on the measured sWidth, not on nChars * charWidth.
		return getInsets().left + this.sWidth + getInsets().right;
	}

	Insets   getInsets()               {return insets;}
	// ↓ private helpers
	private Rectangle2D getStringBounds(Graphics g2, String string) {return g2.getFontMetrics().getStringBounds(string, g2);}

	private void drawHorizonalLine(Graphics2D g2, int y) {
		g2.drawLine(0, y, getWidth(), y);
	}

	private void drawVerticalLine(Graphics2D g2, int x) {
		g2.drawLine(x, 0, x, getHeight());
	}
	// ↑ private helpers

	private int calcGlyphHeight(Graphics g2, char c) {
		return createGlyphVector(g2, c).    getGlyphVisualBounds(0).getBounds().height;
	}

	private GlyphVector createGlyphVector(Graphics g2, char... cs) {
		return g2.getFont().createGlyphVector(g2.getFontMetrics().getFontRenderContext(), cs);
	}

public _RDOperation calcPosition(Point p) {
	if (p == null) {
		return null;
	}
	final float fChar = getFChar(p.x);
	final int   iChar = (int) fChar;
	// Left bias means the point lies in the left half of its cell: x = 30 gives (30 - 2) / 11 =
	// 2.545, so iChar is 2 with no left bias.
	final boolean hasLeftBias = fChar - iChar <= 0.5f;
	// A y in the text row or in an inset yields operation NULL; an x outside the text columns
	// yields null.
	return iChar > -1 ? new _RDOperation(getType(p.y), iChar, hasLeftBias)
					  : null;
}

private DCFormattedNumber.Operation getType(int y) {
	// Ranges are half-open, so each boundary row belongs to exactly one band.
	if (getYVal(YVal.INC) <= y && y < getYVal(YVal.STRING)) {
		return DCFormattedNumber.Operation.Inc;
	}
	if (getYVal(YVal.DEC) <= y && y < getYVal(YVal.DEC_BOTTOM)) {
		return DCFormattedNumber.Operation.Dec;
	}
	return DCFormattedNumber.Operation.NULL;
}

private float getFChar(int xIn) {
	// The charWidth > 0 check prevents division by zero; the insets and zero width both yield -1.
	if (getInsets().left <= xIn && xIn < this.getWidth() - getInsets().right && charWidth > 0) {
		return (xIn - getInsets().left) / (float)charWidth;
	}
	return -1.f;
}

}
