/*
 * Shows a number from the peer's ranged value together with increment and decrement tick strings,
 * and lets the user change single digits with the mouse or the keyboard. Hovering in run mode
 * highlights the digit operation under the pointer, and a click applies it. The keyboard handler
 * keeps a cursor position, moves it with the arrow keys and applies key-mapped operations. A
 * refused operation or a clamped cursor flashes a strip at one edge of the focus box for about a
 * second. Holding a key or the left button starts a thread that replays the pressed event on the
 * event thread. Every operation passes through the peer's canOp before op.
 */
package DalsaBex.dial;

import JalveZo.StringTransferHandler;

import DalsaBex.ADOOCS_JComponent;
import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber;
import DalsaBex.dcutil.dcswingutil.ITrackUIInputPressed;

import editor.undo.SetProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

public class DalsaBex_2 extends ADOOCS_JComponent<_DCPeer_TickDial> {

  /**
   * Keyboard feedback states; each constant gives the strip of the focus box to flash in the error
   * colour, and OK gives null, meaning no flash.
   */
  private static enum EKeyAction {
    OK     { @Override public Rectangle calcBadFocusArea(Rectangle r) { return null; }
             }
   ,BadUp   { @Override public Rectangle calcBadFocusArea(Rectangle r) { return new Rectangle(r.x,               r.y, 						   r.width,      scale(r.height));                 }
             }
   ,BadDown { @Override public Rectangle calcBadFocusArea(Rectangle r) { return new Rectangle(r.x, shift(r.y, r.height), 						   r.width,      scale(r.height));                 }
             }
   ,BadLeft { @Override public Rectangle calcBadFocusArea(Rectangle r) { return new Rectangle(r.x,               r.y, scale(r.width),                                       r.height);        }
             }
   ,BadRight{ @Override public Rectangle calcBadFocusArea(Rectangle r) { return new Rectangle(shift(r.x, r.width), r.y, scale(r.width),                                       r.height);        }
             }
    ;
    /**
     * Returns a strip along one edge, a third of the box deep; for example r=(10,20,30,12) with
     * BadDown gives y=20+12-4=28 and height 4, the bottom third.
     */
    public abstract Rectangle calcBadFocusArea(Rectangle r);
    //    Private methods, enum attributes and constants
    //
    private static final long BADKEYACTION_DISPLAYTIME_MS = 1000;
    private static final int FRACTION_OF_BAD_AREA = 3;  // denominator the badfocusarea has in relation to the normal one.
    /**
     * Integer division truncates, so a side shorter than 3 pixels yields a zero-sized strip.
     */
    private static int    scale(int widthOrHeight              ) { return widthOrHeight / FRACTION_OF_BAD_AREA; }
    /**
     * Moves the strip to the far edge: x=10, width=30 gives scale 10 and returns 30, so the strip
     * covers 30..40.
     */
    private static int    shift(int xOrY, int widthOrHeight    ) { int newWidthOrHeight = scale(widthOrHeight); return (xOrY + widthOrHeight -  newWidthOrHeight); }
    //    Private static report methods
    //
    public static EKeyAction bad(DCFormattedNumber.Operation type) {
      // A refused decrement flashes the bottom and a refused increment the top; any other
      // operation gives no flash.
      switch (type) {
        case NULL:	return OK;
        case Dec:	return BadDown;
        case Inc:	return BadUp;
        default:	return OK;
      }
    }
    /**
     * If clamping moved the cursor left, the request went past the right end and the right edge
     * flashes; for example with 8 chars, position 9 clamps to 7 and gives BadRight.
     */
    public static EKeyAction bad(int constrainedPosition, int position) {
      if (constrainedPosition == position ) return OK;
      return (constrainedPosition < position ? BadRight : BadLeft);
    }
  }
  /**
   * Holds the keyboard cursor, the current flash state and the long-press repeat state; it also
   * listens to mouse presses so that a held button repeats.
   */
  private class __KeyboardHandler extends KeyAdapter implements MouseListener, FocusListener {
    private int          position    = 0;
    /**
     * Current flash state, reverted to OK once timeoutTime has passed.
     */
    private EKeyAction    keyAction  = EKeyAction.OK;
    private long        timeoutTime = System.currentTimeMillis();
    /**
     * Volatile because the repeat thread reads it while the event thread writes it; null means no
     * press is active and stops the repeat loop.
     */
    private volatile InputEvent pressedEvt  = null;
    /////////////////////////////////////////////////
    //  Methods
    /////////////////////////////////////////////////
    //
    public void registerListeners() {
      // All listeners go on the enclosing component, not on this handler.
      addKeyListener(this);
      addFocusListener(this);
      addMouseListener(this);
      // Dragging cancels any long-press repeat, so a drag gesture does not keep changing the
      // value.
      addMouseMotionListener(new MouseMotionAdapter () { @Override public void mouseDragged(MouseEvent e) { clearPressActions(); } });
      // Needed so the component can take focus and receive key events.
      setFocusable(true);
    }
    //    getKeyAction()
    //
    final EKeyAction getKeyAction() {
      // Expiry is lazy: the flash is only reset when queried, usually from ptFocus during
      // painting, and the reset repaints.
      if (keyAction != EKeyAction.OK && System.currentTimeMillis() > timeoutTime) resetKeyAction();
      return keyAction;
    }
    //    Set keyaction()
    //
    private final void setKeyAction(EKeyAction keyAction) {
      // Beeps on every non-OK result, even when the state does not change.
      if (keyAction != EKeyAction.OK )  DalsaBex_2.this.beep();
      boolean keyActionChanged = this.keyAction != keyAction;
      this.keyAction = keyAction;
      // The timeout is renewed on every call, so repeated refusals keep the strip visible.
      updateTimeoutTime();
      if (keyActionChanged) DalsaBex_2.this.fire_RePaint();
    }
    //    Update timeout time()
    //
    private void updateTimeoutTime() { timeoutTime = System.currentTimeMillis() + EKeyAction.BADKEYACTION_DISPLAYTIME_MS;}
    //    Reset keyaction()
    //
    private void resetKeyAction() {    setKeyAction(EKeyAction.OK); }
    //
    //    Focus Listener
    //
    @Override public void focusGained(FocusEvent ev) {}
    /**
     * Losing focus drops any pending flash.
     */
    @Override public void focusLost(FocusEvent ev) { resetKeyAction(); }
    //
    //    KEY LISTENER
    //
    public void keyPressed (KeyEvent evt) { if (DalsaBex_2.this.isEnabled()) startPressActions(evt); }
    /**
     * The single action happens on release; a held key acts again only through the repeat thread
     * started in keyPressed.
     */
    public void keyReleased(KeyEvent  ev) { if (DalsaBex_2.this.isEnabled()) { clearPressActions(); keyClicked(ev); ev.consume(); } }
    //    Key Clicked()
    //
    private void keyClicked(KeyEvent ev) {
      // Arrow keys move the cursor, after which the same key code is still mapped to a digit
      // operation below.
      switch (ev.getKeyCode()) {
        case KeyEvent.VK_LEFT : changePositionBy( -1); break;
        case KeyEvent.VK_RIGHT: changePositionBy(  1); break;
        default:
      }
      DCFormattedNumber.Operation op = DCFormattedNumber.Operation.getFromKeycode_Char(ev.getKeyCode(), ev.getKeyChar());
      // Not normalized: normalize would turn a refused operation into NULL, which never flashes.
      if (op != null && op != DCFormattedNumber.Operation.NULL)  opOnDigit(new _RDOperation(op, getPosition(), true));
    }
    //    Change position()
    //
    private void changePositionBy(int by) {
      // Built fresh from the current value, so cursor moves respect which characters are active
      // now.
      _Crementabilities cr = DalsaBex_2.this.calcCrementabilities();
      int newPosition = cr.nextActiveICharWithInc(getPosition(), by);
      setPosition(newPosition);
    }
    //    Op on digit()
    private void opOnDigit(_RDOperation theOp) {
      // An accepted operation clears the flash; a refused one flashes the edge chosen by
      // bad(opType).
      boolean canOp = DalsaBex_2.this.canOp(theOp);
      if (canOp) DalsaBex_2.this.op(theOp);
      setKeyAction(canOp ? EKeyAction.OK : EKeyAction.bad(theOp.opType));
    }
    //
    //      Mouse Listener
    //
    public void mouseClicked(MouseEvent ev) { if (DalsaBex_2.this.isEnabled()) click(ev); }
    /**
     * Pressing starts the repeat timer; the click itself moves the keyboard cursor to the clicked
     * character.
     */
    public void mousePressed (MouseEvent ev) { if (DalsaBex_2.this.isEnabled()) startPressActions(ev); }
    public void mouseReleased(MouseEvent ev) { if (DalsaBex_2.this.isEnabled()) clearPressActions(); }
    public void mouseEntered (MouseEvent ev) { }
    public void mouseExited  (MouseEvent ev) { }
    //    click()
    //
    private void click(MouseEvent ev) {
      if (ev.getButton() == MouseEvent.BUTTON1) {
              // calcPosition may return null, which the overload below ignores, leaving the cursor
              // where it was.
              setPosition(DalsaBex_2.this.calcPosition(ev));
              DalsaBex_2.this.requestFocusInWindow();
      }
    }
    private final void setPosition(_RDOperation rdOp               ) { 	if (rdOp != null) setPosition(rdOp.iChar); }
    private final void setPosition(int position) {
      // The clamped value is stored; if clamping changed it, the matching edge flashes.
      int constrainedPosition = rangeConstrain_(position);
      this.position = constrainedPosition;
      setKeyAction(EKeyAction.bad(constrainedPosition, position));
      // Repaints even when setKeyAction already did, since the cursor may have moved without a
      // state change.
      DalsaBex_2.this.fire_RePaint();
    }
    /**
     * Clamped again on read because the character count can shrink after the value changes.
     */
    private final int  getPosition() { return rangeConstrain_(position); }
    private       int  rangeConstrain_(int position) {
      // Last valid index is the character count minus one.
      int maxPos = DalsaBex_2.this.getPeTickDial().getNChars()-1;
      return DCAlgUtil.rangeConstrain(0, position, maxPos );
    }
    /**
     * Used by ptFocus with NULL to get the focus box; normalizing moves a cursor on an inoperable
     * character to the closest valid one.
     */
    private _RDOperation createRdOp(DCFormattedNumber.Operation type) {  return normalize(new _RDOperation(type,getPosition(), true)); }
    //    Start Press Actions()
    private void startPressActions(InputEvent evt) {
      // Only one repeat thread runs at a time; a new press while one runs just replaces the event
      // it replays.
      boolean hasTimer = pressedEvt != null;
      pressedEvt = evt;
      if (hasTimer) return;
      Runnable runnable = new Runnable() { @Override public void run() {
              // Waits one second before the first repeat, so a normal click is not repeated.
              try   { Thread.sleep(PRESSED_MS_FOR_OPERATION_STARTOFFSET); } catch (InterruptedException e) {}
              long loopCount=0;
              long sleepMS = PRESSED_MS_FOR_OPERATION;
              // repeats the operation as long as a key or the left mouse button stays pressed
              while (pressedEvt != null && (DalsaBex_2.this.isAKeyPressed() || DalsaBex_2.this.isLeftMousePressed())  )   {
                // After more than 10 repeats the interval halves once, 200 to 100 ms; comparing to
                // the base value stops further halving.
                if (loopCount > 10 && sleepMS == PRESSED_MS_FOR_OPERATION) sleepMS /= 2; // speed up
                try  {
                  Thread.sleep(sleepMS);
                  doPress();
                } catch (InterruptedException e) {}
                loopCount++;
              }
              // Clearing at the end lets the next press start a new thread.
              clearPressActions();
      }
              // The replay runs on the event thread, which reads the event there (null once released),
              // and the loop waits for it.
              private void doPress() throws InterruptedException {
                  // invokeAndWait blocks this thread until the replay finishes, so replays never
                  // pile up in the event queue; a failure in the replay is rethrown and ends the
                  // thread.
                  try { SwingUtilities.invokeAndWait(new Runnable() { @Override public void run() { doPress(__KeyboardHandler.this.pressedEvt); } }); }
                  catch (InvocationTargetException e) { throw new IllegalStateException(e.getCause()); }
              }
              private void doPress(InputEvent pressedEvt) {
                  // Mouse events replay through the hover handler, applying the operation under
                  // the pointer; key events replay the key action.
                  if (pressedEvt instanceof MouseEvent) mouseHandler.mouseClicked((MouseEvent) pressedEvt);
                  else if (pressedEvt instanceof KeyEvent) keyClicked((KeyEvent)pressedEvt);
              }
      };
      // A new thread per press sequence; it exits through the loop condition.
      new Thread(runnable, "Handle long presses").start();
    }
    //    Clear Press Actions()
    //
    private void clearPressActions() {  pressedEvt = null; }
    //    toString()
    @Override public String toString() { return "__KeyboardHandler [position="	+ position + "]"; }
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  //        MOUSE HANDLING
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////
  private class __MouseHandler extends MouseInputAdapter {
    /**
     * Operation under the pointer, read by paintComponent for the hover highlight; null when
     * cleared.
     */
    _RDOperation rdOp;

    /**
     * Only the left button applies an operation.
     */
    @Override public void mouseClicked(MouseEvent ev) { if (ev.getButton() == java.awt.event.MouseEvent.BUTTON1 && DalsaBex_2.this.isEnabled()) 	click(DalsaBex_2.this.calcPosition(ev)); }
    //
    //    Mouse Listeners
    //
    @Override public void mouseExited(MouseEvent ev) { clear(); }
    /**
     * Hover is tracked only in run mode while enabled; otherwise the target is cleared without a
     * repaint.
     */
    @Override public void mouseMoved (MouseEvent ev) { if (DalsaBex_2.this.isRunMode() && DalsaBex_2.this.isEnabled()) mouseMoveInRunMode(DalsaBex_2.this.calcPosition(ev)); else  clear(); }
    //    Mouse Move In Run Mode()
    //
    private void mouseMoveInRunMode(_RDOperation newRDOp) {
      // Repaints only when the target changes, so plain movement within one character costs
      // nothing.
      if (_RDOperation.equals(rdOp, newRDOp)) return;
      this.rdOp = newRDOp;
      DalsaBex_2.this.fire_RePaint();
    }
    //
    //    Clear()
    //
    private void clear() { this.rdOp = null; }
    //    Click()
    //
    private void click(_RDOperation rdOp) {
      DalsaBex_2.this.requestFocusInWindow();
      // Applied only when the position is valid and the peer accepts the operation.
      if (_RDOperation.isValid(rdOp) && DalsaBex_2.this.canOp(rdOp)) DalsaBex_2.this.op(rdOp);
    }
  }
  /**
   * Dragging the component starts a copy drag through a StringTransferHandler that the constructor
   * installs on the component.
   */
  private class __DragSupport extends MouseMotionAdapter {
    /////////////////////////////////////////////////
    //        Constructor
    /////////////////////////////////////////////////
    __DragSupport() { setTransferHandler(new StringTransferHandler()); }
    /////////////////////////////////////////////////
    //        Methods
    /////////////////////////////////////////////////
    @Override public void mouseDragged(MouseEvent evt) {
      TransferHandler handler =  getTransferHandler();
      handler.exportAsDrag( DalsaBex_2.this, evt, TransferHandler.COPY );
    }
  }  
  /**
   * Delay before a held press starts repeating.
   */
  private static final long PRESSED_MS_FOR_OPERATION_STARTOFFSET	= 1000;
  /**
   * Repeat interval, halved after 10 repeats.
   */
  private static final long PRESSED_MS_FOR_OPERATION              = 200;
  //
  //      Parameters whose change requires a new layout
  //
  private static	final List<String> listOfDoocsParameterNamesThatRequireReLayout =
								  Collections.unmodifiableList(Arrays.asList(new String[]{"value", "min", "max", "precision", "errMsg","representation","bgColor","bgTransparent"}));
  //
  //      Reference td for default value
  //
  private static final DalsaBex_2 sReferenceTD = sCreateReference();
  /**
   * Builds the untouched instance that isDefaultValue compares parameter values against.
   */
  private static DalsaBex_2 sCreateReference() {
          DalsaBex_2 td = new DalsaBex_2();
          td.setName("Reference \"" + td.getClass().getSimpleName() + "\" DO NOT MAKE CHANGES");
          return td;
  }

  /**
   * Shared by painting and hit-testing; it is laid out in paintComponent, so calcPosition uses the
   * layout of the last paint.
   */
  private final _TickDial_Layout 		layout = new _TickDial_Layout();
  //
  //      managing keyboard and mouse operations
  //
  private final __KeyboardHandler		keyboardHandler = new __KeyboardHandler();
  private final __MouseHandler		mouseHandler    = new __MouseHandler();
  /**
   * Replaced on every paint by the best-fitting font for the current value string.
   */
  private       Font				monoFont     = _MonospacedFontFactory.createDefaultFont();
  //////////////////////////////////////////
  //		constructors
  //////////////////////////////////////////
  public DalsaBex_2()   { this(_DCPeer_TickDial.create()); }
  /**
   * Wires hover handling, keyboard and press handling, and drag support, in that order.
   */
  DalsaBex_2(_DCPeer_TickDial dcpe_TickDial) 	{
          super(dcpe_TickDial);
          // Transparent by default; ptBackground fills only when the peer reports opaque.
          this.setOpaque(false);
          addDOOCSMouseListener(mouseHandler);
          keyboardHandler.registerListeners();
          addMouseMotionListener(new __DragSupport());
  }
  /**
   * A null or empty value always counts as default; otherwise it must equal the reference
   * instance's value.
   */
  @Override public boolean isDefaultValue(String parameter) {
    Object thisValue = getDOOCSParameter(parameter);
    if (isTrivial(thisValue)) return true;
    Object refValue  = sReferenceTD.getDOOCSParameter(parameter);
    return DCAlgUtil.equals(thisValue,refValue);
  }

  /**
   * True for null or an empty string.
   */
  boolean         isTrivial(Object thisValue) { return thisValue == null || (thisValue instanceof String && ((String)thisValue).isEmpty()); }
  //////////////////////////////////////////
  //		Peer handling: panel settings
  //////////////////////////////////////////
  _DCPE_TickDial 	getPeTickDial() 			{ return getDCPeer().getPeTickDial(); }
  private _DCTDColors	getTdColors()   			{ return getPeTickDial().getTdColors(); }
  /**
   * Source of the displayed value, the tick strings and the crementabilities.
   */
  @Deprecated
  private _ARangedDouble getRangedDouble() 		{ return getPeTickDial().getARangedDouble(); }		// is the data itself
  private String  getRangedDoubleAsString()                 { return getRangedDouble().toStrings().sValue; }
  /**
   * Size comes from the layout of the current value string, so it changes with the value.
   */
  Dimension getTDSize()  	{ return getTDSize(getGraphics2D()); }
  private   Dimension	getTDSize(Graphics2D	graphics2d)       { return getTDLayout().getSize(graphics2d,  getRangedDoubleAsString()); }
  _TickDial_Layout      getTDLayout() 			{ return layout; }
  //////////////////////////////////////////
  //		JPanel Settings / Events
  //////////////////////////////////////////

  @Override public Dimension	getMinimumSize()     { return getTDSize();  }
  /**
   * Minimum, preferred and maximum sizes are equal, so layout managers cannot stretch the
   * component.
   */
  @Override public Dimension	getPreferredSize()   { return getTDSize();  }
  @Override public Dimension	getMaximumSize()     { return getTDSize();  }
  //
  //      Default Font
  //
  @Override public Font getFont() {	return monoFont; }
  /**
   * getFont returns the font chosen while painting, not the one passed here.
   */
  @Override public void setFont(Font font) { super.setFont(font); }

  /////////////////////////////////////////////////
  //        Undo and paste
  /////////////////////////////////////////////////
  @Override public Vector<SetProperty> rotateLeft (Vector<SetProperty> change) { return undo(change); }
  /**
   * Both rotations return the undo of the given change.
   */
  @Override public Vector<SetProperty> rotateRight(Vector<SetProperty> change) { return undo(change); }
  /////////////////////////////////////////////////
  //        Layout
  /////////////////////////////////////////////////
  @Override protected List<String>	  getListOfDoocsParameterNamesThatRequireReLayout()  { return listOfDoocsParameterNamesThatRequireReLayout;	}
  /////////////////////////////////////////////////
  //        Painting
  /////////////////////////////////////////////////
  @Override protected void paintComponent(Graphics2D g2) {
          // Order matters: font, then layout, then background, highlights, focus, boxes and texts,
          // each painted over the one before.
          _ARangedDouble.Strings strings = getRangedDouble().toStrings();
          _TickDial_Layout tdLayout = getTDLayout();
          monoFont = calcFontOfBestSize(g2, strings.sValue, monoFont);
          g2.setFont(monoFont);
          // Must run before anything that reads layout rectangles, such as highlighting, focus and
          // error backgrounds.
          tdLayout.layOut(g2, strings.sValue);

          ptBackground(g2);
          // highlighting
          _RDOperation rdOp = mouseHandler.rdOp;
          // Hover highlight is shown only for operations the peer would accept right now.
          if (_RDOperation.isValid(rdOp) && canOp(rdOp)) highLight(g2, rdOp, getTdColors().getColHighLight(isDeadTime(), this));
          if (hasFocus()) ptFocus(g2, tdLayout);
          //  dashed frames
          Color colForegroundDisabled = getTdColors().getColForegroundDisabled(isDeadTime() ,this);
          // Dashed layout boxes appear only in design mode when the peer's show-layout setting is
          // BOXES.
          if (isDesignMode() && showLayoutBoxes())  tdLayout.paintBoxes(g2, colForegroundDisabled.brighter(), createDashedStroke());
          //  Forground: texts
          g2.setColor(getTdColors().getColForeground(isDeadTime(),this));
          // Without a display, the text is always drawn in black.
          if (GraphicsEnvironment.isHeadless()) g2.setColor(Color.BLACK);
          // In design mode a held left button outlines the layout size.
          if (isLeftMousePressed() && isDesignMode() ) drawTDLayoutSize(g2, tdLayout.getWidth(), tdLayout.getHeight(), createDashedStroke());
          //
          tdLayout.drawStringVal(g2, hasErrorMessage() ? getErrorMessage() : strings.sValue);
          // inc
          boolean tickColorBW = getTdColors().isTickColorBW();
          // In black-and-white tick mode enabled ticks are dark grey and disabled ones light grey;
          // otherwise enabled ticks use the foreground colour and disabled ones the disabled
          // colour.
          if (tickColorBW) g2.setColor(new  Color(51,51,51));
          tdLayout.drawStringInc(g2, strings.sIncsEnabled);
          tdLayout.drawStringDec(g2, strings.sDecsEnabled);
          if (tickColorBW) g2.setColor(new  Color(145,145,145));
          else             g2.setColor(colForegroundDisabled);
          tdLayout.drawStringInc(g2, strings.sIncsDisabled);
          tdLayout.drawStringDec(g2, strings.sDecsDisabled);
  }
  //    Create dashed stroke()
  //
  private BasicStroke createDashedStroke() {  return new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10, new float[] { 3, 5 }, 0); }
  //    draw TD Layout Size when left mouse button pressed()
  //
  private void drawTDLayoutSize(Graphics2D g2, int width, int height, BasicStroke newStroke) {
          // The stroke is restored so later drawing is not dashed.
          Stroke oldStroke = g2.getStroke();
          g2.setStroke(newStroke);
          g2.drawRect(0,0,width,height);
          g2.setStroke(oldStroke);
  }
  /**
   * Reads a global tracker, not state of this component.
   */
  private boolean isLeftMousePressed() { return ITrackUIInputPressed.TrackUILeftMousePressed.isPressed(); }
  private boolean isAKeyPressed () { return ITrackUIInputPressed.TrackUIKeyPressed.isPressed(); }
  //    calc Font Of Best Size()
  //
  private Font calcFontOfBestSize(Graphics2D g2, String rangedDoubleAsString, Font aFont) {
          // The current font is set on g2 before the best size is computed for the given string.
          g2.setFont(aFont);
          return _TickDial_BestFontSize.getInstance().calcFontOfBestSize(this, g2, rangedDoubleAsString);
  }
  //
  //    Painting: subroutines
  //
  private void ptBackground(Graphics2D g2) {
          boolean deadTime = isDeadTime();
          Color colBackground = getTdColors().getColBackground(deadTime, this);
          Color colForeground = getTdColors().getColForeground(deadTime ,this) ;
          Color colErrorFill  = getTdColors().getColErrorFill (deadTime ,this);
          Color colErrorFrame = getTdColors().getColErrorFrame(deadTime ,this);
          // Fills the whole component; only the fill colour is used.
          if (getPeTickDial().isOpaque(this)) ptBackground(g2, colBackground,colForeground, new Rectangle(getWidth(),getHeight()));
          // Error backgrounds are painted only in run mode.
          if (isRunMode()) ptBackground_Errors(g2, colErrorFill,  colErrorFrame);
  }
  private void ptBackground(Graphics2D g2, Color colorFill, Color colorFrame, Rectangle rec) {
          // The colour is restored so callers keep their drawing colour.
          Color oldColor = g2.getColor();
          g2.setColor(colorFill);
          g2.fillRect(rec.x,rec.y, rec.width, rec.height);
          g2.setColor(oldColor);
  }
  //    Paint focus()
  //
  private void ptFocus(Graphics2D g2, _TickDial_Layout tdLayout) {
          __KeyboardHandler keyboardHandler = this.keyboardHandler;
          // Focus box is the keyboard cursor's character, normalized to an operable one.
          Rectangle focusArea = tdLayout.getRectangle(keyboardHandler.createRdOp(DCFormattedNumber.Operation.NULL));
          Color colHighLight = getTdColors().getColHighLight(isDeadTime(), this);
          highLight(g2, focusArea, colHighLight);
          // The flash strip is drawn over the focus highlight and disappears once getKeyAction
          // finds the timeout passed.
          Rectangle badFocusArea = keyboardHandler.getKeyAction().calcBadFocusArea(focusArea);
          if (badFocusArea != null) highLight(g2, badFocusArea, getTdColors().getColErrorFill(isDeadTime(), this));
  }

  private void ptBackground_Errors(Graphics2D g2, Color colorFill, Color colorFrame ) {
          // Too large fills the inc and value areas, too small the value and dec areas, and an
          // error message the value area.
          if (getPeTickDial().tooLarge()) ptBackground(g2, colorFill, colorFrame, _TickDial_Layout._ERec.Inc, _TickDial_Layout._ERec.Val);
          if (getPeTickDial().tooSmall()) ptBackground(g2, colorFill, colorFrame, _TickDial_Layout._ERec.Val, _TickDial_Layout._ERec.Dec);
          if (hasErrorMessage())	        ptBackground(g2, colorFill, colorFrame, _TickDial_Layout._ERec.Val);
  }
  private void ptBackground(Graphics2D g2, Color colorFill, Color colorFrame, _TickDial_Layout._ERec... eRecs) {
          for  (_TickDial_Layout._ERec eRec : eRecs) ptBackground( g2, colorFill, colorFrame, getRectangle(eRec));
  }
  //////////////////////////////////////////
  //		Layout methods
  //////////////////////////////////////////
  private Rectangle getRectangle(_TickDial_Layout._ERec eRec) {return getTDLayout().getRectangle(eRec);}
  //////////////////////////////////////////
  //		Attributes
  //////////////////////////////////////////
  private boolean hasErrorMessage() {String e = getErrorMessage();
          // A blank or whitespace-only message counts as none.
          return (e != null && !e.trim().isEmpty());
  }
  //////////////////////////////////////////
  //		Position Methods
  //////////////////////////////////////////
  //    Highlight()
  //
  private void highLight(Graphics2D g2, _RDOperation rdOp, Color color) {
          // Rectangle of the digit and operation described by rdOp in the current layout.
          Rectangle rectangle = getTDLayout().getRectangle(rdOp);
          highLight(g2, rectangle, color);
  }
  private void highLight(Graphics2D g2, Rectangle rectangle, Color color) {
          g2.setColor(color);
          g2.fill(rectangle);
  }
  /**
   * True only when the peer's show-layout setting is BOXES.
   */
  private boolean  showLayoutBoxes()  { return (getPeTickDial().getShowLayout().equals(_DCPE_TickDial.E_SHOWLAYOUT.BOXES)); 			}
  //////////////////////////////////////////
  //		passing operations on digits to peer
  //////////////////////////////////////////
  //    can Op
  //
  private boolean  canOp(_RDOperation tdPos) { return getPeTickDial().canOp( tdPos); 					}
  //    op
  //
  private void     op( _RDOperation tdPos)   {
          // Exceptions from the peer are printed and dropped; finally still repaints after the
          // return in catch.
          try   {	getPeTickDial().op(tdPos);	}
          catch (Exception ex) {	System.err.println("Race condition in DalsaBex.op(_RDOperation): "+ ex); return;   	}
          finally        { fire_RePaint();        }
  }
  //////////////////////////////////////////
  //		local mouse handling
  //////////////////////////////////////////
  //    calc Position()
  //
  private _RDOperation calcPosition(MouseEvent ev) { return normalize(getTDLayout().calcPosition(ev.getPoint())); }
  /**
   * Null or accepted operations return unchanged, and an exception from canOp counts as refusal;
   * otherwise a NULL operation at the closest valid character, keeping the bias, marks only a
   * position.
   */
  private _RDOperation normalize(_RDOperation ori){
          try 	{ if (ori == null || canOp(ori)) return ori; } catch (Exception e) {}
          _Crementabilities cr = calcCrementabilities();
          int newIChar = cr.closestValidIcharSoftly(ori.iChar, ori.hasLeftBias);
          return new _RDOperation(DCFormattedNumber.Operation.NULL, newIChar, ori.hasLeftBias);
  }
  /**
   * New object per call, reflecting the value at that moment.
   */
  private _Crementabilities calcCrementabilities() { return new _Crementabilities(this.getRangedDouble());   }
  /**
   * Same string that sizes and lays out the component.
   */
  public String     getText() { return getRangedDoubleAsString(); }
}
