package DalsaBex;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;

import DalsaBex.dcpeers.DCPeer_Basic;

import editor.undo.SetProperty;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputListener;

/**
 * Base Swing component whose DOOCS behaviour is delegated to a peer of type P; subclasses supply
 * the painting and the parameters that need a relayout.
 */
public abstract class ADOOCS_JComponent<P extends DCPeer_Basic> extends JComponent implements DOOCSComponent {


        
    private final P dcPeer;

    
    
    public ADOOCS_JComponent(P peer) {
        super();
        // The field must be set before setDCPeer, because getDCPeer reads it.
        this.dcPeer=peer;
        getDCPeer().setDCPeer(this);
        
        // setToolTipText below does not call super, which is what normally registers with the
        // manager, so registration happens here; without it getToolTipText is never asked.
        ToolTipManager.sharedInstance().registerComponent(this);
    }
    
    @Override
    protected void finalize() throws Throwable {
        ToolTipManager.sharedInstance().unregisterComponent(this);
    }
    /**
     * Unregisters this component from the tool tip manager.
     */    
    @Override
    public void dispose() {
        try {
            // Any Throwable from finalize is discarded.
            finalize();
        } catch (Throwable e) {
        }
        
    }

    
    /**
     * standard way to get the DOOCS peer for this component.
     * 
     * @return the DOOCS peer
     */
    public final P getDCPeer() {
        return dcPeer;
    }
    

    
    
    
    /**
     * set a DOOCS tool tip text.
     * <p>
     * @param text
     */
    @Override
    public void setToolTipText(String text ){
        
        // The text goes to the peer's tooltip manager, not to JComponent.
        getDCPeer().getDCToolTipManager().putSetToolTipTextRelict(text);
    }
    
    /**
     * get the DOOCS tool tip text. This is automatically formated for the current connection status.
     * <p>
     */
    @Override
    public String getToolTipText() {
        
        // Returning null suppresses the tooltip. One is shown only in run mode and when the
        // enclosing layered pane is absent or has showToolTip set.
        return showToolTip() ? getDCPeer().getDCToolTipManager().calcTooltip(this.isDeadTime()) : null;
    }
    
    private boolean showToolTip(){
        return isRunMode() && showToolTip(DOOCSParameter.getParentLayeredPane(this));
    }
    
    private boolean showToolTip(final DOOCSLayeredPane lp){
        return (lp == null || lp.showToolTip);
    }
    
    
    /**
     * delegates to the version that really has a Graphics2D, instead of a Graphics object
     * 
     * @param g
     * 
     */
    @Override
    final protected void paintComponent(final Graphics g) {
        // The cast throws ClassCastException if the Graphics passed is not a Graphics2D.
        super.paintComponent(g);
        paintComponent((Graphics2D) g);
    }
    
    /**
     * Must be implemented by a subclass. should paint the Component, corresponding to the current state and caches
     * 
     * @param g2d
     */
    protected abstract void paintComponent(Graphics2D g2d);
    
    
    protected abstract List<String> getListOfDoocsParameterNamesThatRequireReLayout();

    
    
    public void fire_RePaint() {
        repaint();
    }
    
    public void fire_ReLayout() {
        // invalidate marks the component for a new layout before the repaint.
        invalidate();
        repaint();
    }
    
    /**
     * Entries are changed in place, and the same vector is returned.
     */
    protected Vector<SetProperty> undo(Vector<SetProperty> change) {
        for (SetProperty pty : change) {
            undo(pty);
        }
        
        return change;
        
    }
    
    /**
     * Restores the old value on pty.comp and sets newValue to it. For "bounds", the initial bounds
     * follow this component's current bounds.
     */
    private void undo(SetProperty pty) {
        pty.comp.setDOOCSParameter(pty.property, pty.oldValue);
        pty.newValue = pty.oldValue;
        
        if ("bounds".equals(pty.property)) {
            setInitialBounds(getBounds());
        }
        
    }
    
    
    /**
     * Returnes true, if the DOOCSParameter in this Element have the DefaultValue (needed by the editor to know, if it should be treaded as
     * default, and therefor written to the XML-File)
     * 
     * @param nameOfDefaultVaule the name of the DOOCSParameter 
     * 
     * @return true, if the DOOCSParameter in this Element have the DefaultValue
     */
    public abstract boolean isDefaultValue(String nameOfDefaultVaule);

    @Override
    public DOOCSParameter[] getDOOCSParameterList() {
        return dcPeer.getDOOCSParameterList();
    }

    /**
     * Get the DOOCS Parameter value.
     * <p>
     * 
     * @param parameter
     */
    @Override
    public Object getDOOCSParameter(String parameter) {
        return dcPeer.getDOOCSParameter(parameter, this);
        
    }

    /**
     * Set a DOOCS Parameter. This method converts the String to the right parameter type
     * corresponding to the name of the parameter.
     * <p>
     * 
     * @param parameter
     * @param value
     */
    @Override
    public void setDOOCSParameter(String parameter, String value) {
        dcPeer.setDOOCSParameter(parameter, value, this);
        
        // Only names listed by the subclass trigger a relayout here.
        if (getListOfDoocsParameterNamesThatRequireReLayout().contains(parameter)) {
            fire_ReLayout();
        }
        
    }
    
    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        return dcPeer.getDOOCSPropertyAllowedValues(parameter);
    }
    
    
    @Override
    public StringBuffer getDOOCSXmlStructure() {
        
        // The XML element name is the simple class name of the concrete subclass, so renaming a
        // subclass changes the XML written.
        return dcPeer.getDOOCSXmlStructure(this.getClass().getSimpleName(), getName(), this);
    }
    
    
    
    @Override
    public String getErrorMessage(){
        
        return dcPeer.getErrorMessage();
    }

    /**
     * Flip the component horizontally.
     *  
     * @return the undo property changes
     */
    @Override
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {

        return dcPeer.flipHorizontal(change);
    }

    /**
     * Flip the component vertical.
     */
    @Override
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {

        return dcPeer.flipVertical(change);
    }

    /**
     * Rotate the component left.  
     */
    @Override
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {

        return dcPeer.rotateLeft(change);
    }

    /**
     * Rotate the component right.  
     */
    @Override
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {

        return dcPeer.rotateRight(change);
    }
    
    /**
     * set the original size of the component.
     * The initial bounds are a memory how the panel has been displaied the last time in run mode. 
     * <p>
     * This bounds will be kept untill you set new bounds.
     * <p>
     * @param initialBounds
     */
    @Override
    public void setInitialBounds(Rectangle initialBounds) {
        
        dcPeer.setInitialBounds(initialBounds);
    }

    /**
     * get the original size of the component.
     * @return
     */
    @Override
    public Rectangle getInitialBounds() {
        
        return dcPeer.getInitialBounds();
    }
    
    @Override
    public void setDoocsLayer(String str) {
        dcPeer.setDoocsLayer(str);
    }



    @Override
    public String getDoocsLayer() {
        return dcPeer.getDoocsLayer();
    }



    @Override
    public void setDoocsScale(boolean scale) {
        dcPeer.setDoocsScale(scale);
        
    }

    @Override
    public boolean getDoocsScale() {
        return dcPeer.getDoocsScale();
    }

    
    @Override
    public void setRunMode(boolean bRun) {
        final boolean oldRunMode = dcPeer.isRunMode();
        // Setting the same mode again is a no-op; only entering run mode forces a relayout.
        if (oldRunMode == bRun) {
            return;
        }

        dcPeer.setRunMode(bRun);
        
            if (bRun){
                fire_ReLayout();
            }
                
    }

    @Override
    public boolean isRunMode() {
        return dcPeer.isRunMode();
    }

    @Override
    public void reconnect() {
        dcPeer.reconnect();
    }
    
    
    @Override
    public void setDnDText(String str) {
        dcPeer.setDnDText(str);

    }

    @Override
    public String getDnDText() {
        return dcPeer.getDnDText();
    }

    @Override
    public void setFullDoocsAddress(String address) {
        dcPeer.setFullDoocsAddress(address);

    }
    
    @Override
    public String getFullDoocsAddress() {
        return dcPeer.getFullDoocsAddress();
    }

    @Override
    public void setDoocsToolTipText(String ttt) {
        dcPeer.setDoocsToolTipText(ttt);
    }

    @Override
    public String getDoocsToolTipText() {
        return dcPeer.getDoocsToolTipText();
    }
    
    @Override
    public void addDOOCSMouseListener(MouseInputListener ml){
        // The listener receives both button and motion events.
        addMouseListener(ml);
        addMouseMotionListener(ml);
    }

    /**
     * Returns the component name, not the DOOCS address; use getFullDoocsAddress() for that.
     */
    @Override
    public final String toString() {
        // Returns null when no name was set.
        return getName();
    }

    
    
    
    
    
    
	protected boolean isDeadTime() {
	    // Dead time comes from the peer's data connection and changes the tooltip text.
	    return getDCPeer().getPeDataCon().isDeadTime();
	}


	protected boolean isDesignMode(){
        return !isRunMode();
    }    
    
    /**
     * shortcut, getting a Graphics2D from the object, fast if it really is a graphics2D allways fine if we are in paint,
     * 
     * does always return a graphics2D. one may use it to get font metrics, whatever. Of course should be used only in
     * dire emergency. 
     * @return never null
     */
    public Graphics2D getGraphics2D() {
        final Graphics g = getGraphics();
        // getGraphics returns null while the component is not displayable; an off-screen graphics
        // is used then.
        return (g instanceof Graphics2D) ? (Graphics2D) g : createGraphics2D();
    }

    
    private Graphics2D createGraphics2D() {
        // This is an off-screen 500x100 grayscale image carrying the component font, usable for
        // font metrics; anything drawn here is never shown.
        final Graphics g = new BufferedImage(500, 100, BufferedImage.TYPE_BYTE_GRAY).getGraphics();
        g.setFont(getFont());
        return (Graphics2D) g;
    }

    protected void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

}
