package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Implementation of graphical triangle for DOOCS library
 *
 */
public class DOOCSTriangle extends javax.swing.JComponent implements DOOCSComponent{

    /**
     * Field for propertie "orientation"
     */
    private String doocsOrientation="NORTH";
    /**
     * Field for propertie "lineColor"
     */
    private java.awt.Color doocsLineColor=java.awt.Color.BLACK;
    /**
     * Field for propertie "strokeSize"
     */
    private int doocsStrokeSize=1;
    /**
     * Field for propertie "fillColor"
     */
    private java.awt.Color doocsFillColor=java.awt.Color.WHITE;
    /**
     * Field for propertie "lineTransparent"
     */
    private boolean doocsLineTransparent=false;
    /**
     * Field for propertie "fillTransparent"
     */
    private boolean doocsFillTransparent=false;
    /**
     * Field for propertie "toolTipText"
     */
    private String doocsToolTipText=null;
    /**
     * Field for propertie "scale"
     */
    private boolean doocsScale=true;
    /**
     * Field for propertie "layer"
     */
    private String doocsLayer="NONE";
    /**
     * Field it is true if component execute in RUN mode.
     */
    private boolean doocsRunMode=false;
    /**
     * Field for the initial bounds value
     */
    private java.awt.Rectangle m_initialBounds;
    /**
     * Field for initial line width
     */
    private int m_initialStrokeSize=1;
    
    /** 
     * Creates a new instance of DOOCSTriangle
     */
    public DOOCSTriangle (){
        // everything by default
        this.setPreferredSize(new java.awt.Dimension(50, 50));
        // Sets both the preferred size and the actual size, so the component has a 50 x 50 size
        // before any bounds are applied.
        this.setSize(new java.awt.Dimension(50, 50));        
    }

    /**
     * Sets the drag-and-drop text (ignored).
     * @param String name
     */
    public void setDnDText(String name){
    }

    /**
     * Returns the drag-and-drop text.
     * @return always null
     */
    public String getDnDText(){
        return null;
    }
    
    /** 
     * Returns the user object name.
     * @return String name
     */
    public String toString(){
        // Returns the component name, which is null until setName is called.
        return this.getName();
    }
    
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the "orientation" property.
     * @param java.lang.String orientation
     */
    public void setDoocsOrientation(java.lang.String orientation){
        doocsOrientation=orientation;
    }
            
    /**
     * Returns the "orientation" property.
     * @return java.lang.String orientation
     */
    public java.lang.String getDoocsOrientation(){
        return doocsOrientation;
    }

    /**
     * Sets the "doocsLineColor" property.
     * @param java.awt.Color lineColor
     */
    public void setDoocsLineColor(java.awt.Color lineColor){
        doocsLineColor=lineColor;
    }
            
    /**
     * Returns the "lineColor" property.
     * @return java.awt.Color lineColor
     */
    public java.awt.Color getDoocsLineColor(){
        return doocsLineColor;
    }

    /**
     * Sets the "lineTransparent" property.
     * @param java.lang.Boolean lineTransparent
     */
    public void setDoocsLineTransparent(java.lang.Boolean lineTransparent){
        // The Boolean is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        doocsLineTransparent=lineTransparent;
    }
            
    /**
     * Returns the "lineTransparent" property.
     * @return java.lang.Boolean lineTransparent
     */
    public java.lang.Boolean getDoocsLineTransparent(){
        return doocsLineTransparent;
    }

    /**
     * Sets the "strokeSize" property.
     * @param int strokeSize
     */
    public void setDoocsStrokeSize(int strokeSize){
        doocsStrokeSize=strokeSize;
    }
            
    /**
     * Returns the "strokeSize" property.
     * @return int strokeSize
     */
    public int getDoocsStrokeSize(){
        return doocsStrokeSize;
    }

    /**
     * Sets the "fillColor" property.
     * @param java.awt.Color fillColor
     */
    public void setDoocsFillColor(java.awt.Color fillColor){
        doocsFillColor=fillColor;
    }
            
    /**
     * Returns the "fillColor" property.
     * @return java.awt.Color fillColor
     */
    public java.awt.Color getDoocsFillColor(){
        return doocsFillColor;
    }

    /**
     * Sets the "fillTransparent" property.
     * @param java.lang.Boolean fillTransparent
     */
    public void setDoocsFillTransparent(java.lang.Boolean fillTransparent){
        // The Boolean is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        doocsFillTransparent=fillTransparent;
    }
            
    /**
     * Returns the "fillTransparent" property.
     * @return java.lang.Boolean fillTransparent
     */
    public java.lang.Boolean getDoocsFillTransparent(){
        return doocsFillTransparent;
    }

    /**
     * Sets the "doocsToolTipText" property.
     * @param java.lang.String toolTipText
     */
    public void setDoocsToolTipText(java.lang.String ttt){
        doocsToolTipText=ttt;
    }
            
    /**
     * Returns the "toolTipText" property.
     * @return java.lang.String toolTipText
     */
    public java.lang.String getDoocsToolTipText(){
        return doocsToolTipText;
    }

    /**
     * Sets the "scale" property.
     * @param boolean scale
     */
    public void setDoocsScale(boolean scale){
            doocsScale=scale;
    }
            
    /**
     * Returns the "scale" property.
     * @return boolean scale.
     */
    public boolean getDoocsScale(){
            return doocsScale;
    }

    /**
     * Sets the "layer" property.
     * @param java.lang.String layer
     */
    public void setDoocsLayer(java.lang.String layer){
        doocsLayer=layer;
    }
            
    /**
     * Returns the "layer" property.
     * @return java.lang.String layer
     */
    public java.lang.String getDoocsLayer(){
        return doocsLayer;
    }

    /**
     * Sets the "runMode" property.
     * @param boolean bRun
     */
    public void setRunMode(boolean bRun){
        doocsRunMode=bRun;
    }
            
    /**
     * Returns the "runMode" property.
     * @return boolean
     */
    public boolean isRunMode(){
        return doocsRunMode;
    }

    /**
     * Sets the "initialBounds" property.
     * @param Rectangle bounds
     */
    public void setInitialBounds(Rectangle bounds){
        m_initialBounds=bounds;
    }
            
    /**
     * Returns the "initialBounds" property.
     * @return Rectangle bounds
     */
    public Rectangle getInitialBounds(){
        return m_initialBounds;
    }
    
    /**
     * Sets the "initialStrokeSize" property.
     * @param int iss
     */
    public void setInitialStrokeSize(int iss){
        m_initialStrokeSize=iss;
    }
            
    /**
     * Returns the "initialStrokeSize" property.
     * @return int strokeSize
     */
    public int getInitialStrokeSize(){
        return m_initialStrokeSize;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the full DOOCS address of property (ignored).
     * @param String sFull 
     */
    public void setFullDoocsAddress(String sFull){
    }
    
    /**
     * Gets the full DOOCS address of property.
     * @return always null
     */
    public String getFullDoocsAddress(){
        return null;
    }
    
    /**
     * Returns the DOOCS properties for choosing.
     * @result DOOCSParameter[] - set properties
     */
    public DOOCSParameter[] getDOOCSParameterList(){
        // Builds a new array on each call. The order of entries sets the order of the child
        // elements in getDOOCSXmlStructure.
        DOOCSParameter dp[] = {
            new DOOCSParameter("name",jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("orientation",jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
            new DOOCSParameter("lineColor",jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("lineTransparent",jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("strokeSize",jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("fillColor",jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("fillTransparent",jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText",jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("layer",jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
            new DOOCSParameter("scale",jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
            new DOOCSParameter("bounds",jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)};
        return dp;
    }

    /**
     * Returns a set of allowed values for the give parameter type CHOICE
     * @param parameter a name of parameter 
     * @return String[] with values
     */
    public String[] getDOOCSPropertyAllowedValues(String parameter){
        if (parameter.equalsIgnoreCase("orientation")) {
            // Each value here must match a branch in paintComponent, or that orientation draws
            // nothing.
            String[] allowedValues = { "NORTH","EAST","SOUTH","WEST","NORTHWEST","NORTHEAST","SOUTHWEST","SOUTHEAST"};
            return allowedValues;
        } else return null;
    }
    
    /**
     * Returns the DOOCS XML-structure of this control.
     * @result StringBuffer - XML-structure of control
     */
    public StringBuffer getDOOCSXmlStructure(){
        // Writes the XML element. Name and bounds are attributes of the opening tag, and every
        // other listed parameter becomes a child element, in the order of getDOOCSParameterList,
        // unless its value is null or equals the field's default.
        StringBuffer xmlStructure = new StringBuffer("<DOOCSTriangle ");
        xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
        xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(getBounds())).append("\">");
        DOOCSParameter[] param = getDOOCSParameterList();
        for (int i = 0; i < param.length; i++) { // шагаем по списку параметров
            // Name and bounds are already written as attributes of the opening tag, so they are
            // skipped here to avoid writing them twice.
            if (param[i].parameter.equalsIgnoreCase("name") ||
                param[i].parameter.equalsIgnoreCase("bounds")) continue;
            Object paramValue = getDOOCSParameter(param[i].parameter);
            // A null tool tip is left out here, so only a tool tip that was actually set gets
            // written.
            if (paramValue == null) continue; // несуществующие параметры
            // пропускаем значения по умолчанию
            if (
                (param[i].parameter.equalsIgnoreCase("orientation") && 
                 paramValue.toString().equalsIgnoreCase("NORTH")) ||
                (param[i].parameter.equalsIgnoreCase("lineColor") && 
                 paramValue.toString().equalsIgnoreCase("0,0,0")) ||
                (param[i].parameter.equalsIgnoreCase("lineTransparent") && 
                 paramValue.toString().equalsIgnoreCase("false")) ||
                (param[i].parameter.equalsIgnoreCase("strokeSize") && 
                 paramValue.toString().equalsIgnoreCase("1")) ||
                (param[i].parameter.equalsIgnoreCase("fillColor") && 
                 paramValue.toString().equalsIgnoreCase("255,255,255")) ||
                (param[i].parameter.equalsIgnoreCase("fillTransparent") && 
                 paramValue.toString().equalsIgnoreCase("false")) ||
                (param[i].parameter.equalsIgnoreCase("toolTipText") && 
                 paramValue.toString().equalsIgnoreCase("0")) ||
                (param[i].parameter.equalsIgnoreCase("layer") && 
                 paramValue.toString().equalsIgnoreCase("NONE")) ||
                (param[i].parameter.equalsIgnoreCase("scale") && 
                 paramValue.toString().equalsIgnoreCase("true")))
                continue;
            // A value is skipped only when its string form equals the default the field starts
            // with. On reload, a missing element leaves the constructor default in place, so each
            // default here has to match its field initializer or a change to one breaks the round
            // trip.
            xmlStructure.append("<").append(param[i].parameter).append(">");
            // The value is passed through DOOCSParameter.correct, the same as the name attribute.
            xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
            xmlStructure.append("</").append(param[i].parameter).append(">");
        }
        xmlStructure.append("</DOOCSTriangle>\n");
        return xmlStructure;
    }
    
    /**
     * Changes the value of one of the DOOCS properties of a component.
     * @param parameter a name of parameter 
     * @param value a value for assignment 
     */
    public void setDOOCSParameter(String  parameter, String value){
        if (parameter.equalsIgnoreCase("name")) { //name
            this.setName(value);
        }else if (parameter.equalsIgnoreCase("orientation")) { //orientation
            this.setDoocsOrientation(value);
        }else if (parameter.equalsIgnoreCase("lineColor")) { //lineColor
            this.setDoocsLineColor(DOOCSParameter.convertToColor(value));
        }else if (parameter.equalsIgnoreCase("lineTransparent")) { //lineTransparent
            // Boolean.parseBoolean gives true only for "true" in any case. Null, empty or any
            // other text gives false.
            this.setDoocsLineTransparent(Boolean.parseBoolean(value));
        }else if (parameter.equalsIgnoreCase("strokeSize")) { //strokeSize
            // Null or empty means a stroke of 1. The value is parsed as a float and rounded, so
            // "2.5" gives 3 and "2.4" gives 2. Text that is not a number throws
            // NumberFormatException from Float.parseFloat.
            if (value!=null && value.length()>0 )
                this.setDoocsStrokeSize( Math.round(Float.parseFloat(value)) );
            else this.setDoocsStrokeSize(1);
        }else if (parameter.equalsIgnoreCase("fillColor")) { //fillColor
            this.setDoocsFillColor(DOOCSParameter.convertToColor(value));
        }else if (parameter.equalsIgnoreCase("fillTransparent")) { //fillTransparent
            this.setDoocsFillTransparent(Boolean.parseBoolean(value));
        }else if (parameter.equalsIgnoreCase("toolTipText")) { //toolTipText
            this.setDoocsToolTipText(value);
        }else if (parameter.equalsIgnoreCase("layer")) { //layer
            this.setDoocsLayer(value);
        }else if (parameter.equalsIgnoreCase("scale")) { //scale
            this.setDoocsScale(Boolean.parseBoolean(value));
        }else if (parameter.equalsIgnoreCase("bounds")) { //bounds
            // Size and runMode are accepted here and by getDOOCSParameter, but are not in
            // getDOOCSParameterList, so they are never written to XML.
            this.setBounds(DOOCSParameter.convertToBounds(value));
        }else if (parameter.equalsIgnoreCase("size")) { //size
            this.setSize(DOOCSParameter.convertToSize(value));
        }else if (parameter.equalsIgnoreCase("runMode")) { //runMode
            this.setRunMode(Boolean.parseBoolean(value));
        }else 
            System.out.println("DOOCSTriangle.setDOOCSParameter: wrong parameter "+parameter);
        // Repaints after every call, also for name, runMode and unknown parameters that do not
        // change the drawing.
        this.repaint();
    }

    /**
     * Returns the values of one of DOOCS properties of a component.
     * @param parameter a name of parameter 
     * @result Object - object value
     */
    public Object getDOOCSParameter(String  parameter){
        if (parameter.equalsIgnoreCase("name")) return this.getName();
        else if (parameter.equalsIgnoreCase("orientation")) return this.getDoocsOrientation();
        else if (parameter.equalsIgnoreCase("lineColor")) return DOOCSParameter.getDoocsColor(this.getDoocsLineColor());
        else if (parameter.equalsIgnoreCase("lineTransparent")) return this.getDoocsLineTransparent();
        else if (parameter.equalsIgnoreCase("strokeSize")) return this.getDoocsStrokeSize();
        else if (parameter.equalsIgnoreCase("fillColor")) return DOOCSParameter.getDoocsColor(this.getDoocsFillColor());
        else if (parameter.equalsIgnoreCase("fillTransparent")) return this.getDoocsFillTransparent();
        else if (parameter.equalsIgnoreCase("toolTipText")) return this.getDoocsToolTipText();
        else if (parameter.equalsIgnoreCase("layer")) return this.getDoocsLayer();
        else if (parameter.equalsIgnoreCase("scale")) return this.getDoocsScale();
        else if (parameter.equalsIgnoreCase("bounds")) return DOOCSParameter.getDoocsBounds(this.getBounds());
        else if (parameter.equalsIgnoreCase("size")) return DOOCSParameter.getDoocsSize(this.getSize());
        else if (parameter.equalsIgnoreCase("runMode")) return this.isRunMode();
        else if (parameter.equalsIgnoreCase("adr")) return null;
        else return null;
    }
    
    /**
     * Adds MouseListener and MouseMotionListener to the JComponent.
     * @param ml MouseInputListener listener
     */
    public void addDOOCSMouseListener(javax.swing.event.MouseInputListener ml){
        // A MouseInputListener handles both press/click and motion events, so it is registered for
        // both kinds.
        addMouseListener(ml);
        addMouseMotionListener(ml);
    }
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Paints component
     * @param g Graphics
     */
    public void paintComponent(java.awt.Graphics g){
        java.awt.Graphics2D g2d = (java.awt.Graphics2D )g;
        java.awt.Polygon poli = new java.awt.Polygon();
        // One is subtracted so the right and bottom vertices fall on the last pixel inside the
        // component. For a 50 x 50 component the corners are at 49, and the NORTH apex is at 49/2
        // = 24.
        int width = this.getSize().width-1;
        int height = this.getSize().height-1;
        // NORTH, EAST, SOUTH and WEST name the side the apex points to. The four corner names name
        // the corner that holds the right angle, e.g. NORTHWEST puts it at (0,0).
        if (doocsOrientation.equalsIgnoreCase("NORTH")){
            poli.addPoint(width/2,0);
            poli.addPoint(0,height);
            poli.addPoint(width,height);
        }else if (doocsOrientation.equalsIgnoreCase("EAST")){
            poli.addPoint(0,0);
            poli.addPoint(0,height);
            poli.addPoint(width,height/2);
        }else if (doocsOrientation.equalsIgnoreCase("SOUTH")){
            poli.addPoint(0,0);
            poli.addPoint(width,0);
            poli.addPoint(width/2,height);
        }else if (doocsOrientation.equalsIgnoreCase("WEST")){
            poli.addPoint(width,0);
            poli.addPoint(width,height);
            poli.addPoint(0,height/2);
        }else if (doocsOrientation.equalsIgnoreCase("NORTHWEST")){
            poli.addPoint(0,0);
            poli.addPoint(width,0);
            poli.addPoint(0,height);
        }else if (doocsOrientation.equalsIgnoreCase("NORTHEAST")){
            poli.addPoint(0,0);
            poli.addPoint(width,0);
            poli.addPoint(width,height);
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHWEST")){
            poli.addPoint(0,0);
            poli.addPoint(0,height);
            poli.addPoint(width,height);
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHEAST")){
            poli.addPoint(0,height);
            poli.addPoint(width,height);
            poli.addPoint(width,0);
        }else return;
        // оболочка фигуры
        g2d.setColor(doocsFillColor);
        if (!doocsFillTransparent) g2d.fillPolygon(poli);
        // стиль
        java.awt.Stroke myStroke = new java.awt.BasicStroke(doocsStrokeSize);
        g2d.setStroke(myStroke);
        // границы фигуры
        g2d.setColor(doocsLineColor);
        if (!doocsLineTransparent) g2d.drawPolygon(poli);
    }

    //--------------------------------------------------------------------------
    
    /**
     * Flip the component horizontal
     * @param change
     * @return 
     */
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change){
        String oldValue = this.getDoocsOrientation();
        // An undo entry is added only when the orientation really changed. NORTH and SOUTH are
        // mirror-symmetric across a vertical axis and so stay as they are.
        doFlipHorizontal();
        if (!oldValue.equalsIgnoreCase(this.getDoocsOrientation())){
            change.add(new SetProperty(this, "orientation", 
                oldValue, this.getDoocsOrientation()));
        }
        return change;
    }

    /**
     * Flip the component vertical
     * @param change
     * @return 
     */
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change){
        String oldValue = this.getDoocsOrientation();
        // EAST and WEST are symmetric across a horizontal axis and stay as they are, so no undo
        // entry is added for them.
        doFlipVertical();
        if (!oldValue.equalsIgnoreCase(this.getDoocsOrientation())){
            change.add(new SetProperty(this, "orientation", 
                oldValue, this.getDoocsOrientation()));
        }
        return change;
    }
     
    /**
     * Flip Vertical
     */
    private void doFlipVertical(){
        // Any other value, including NORTH written in another case, stays unchanged apart from the
        // matched pairs below, which are written back in upper case.
        if (doocsOrientation.equalsIgnoreCase("NORTH")){
            doocsOrientation="SOUTH";
        }else 
        if (doocsOrientation.equalsIgnoreCase("SOUTH")){
            doocsOrientation="NORTH";
        }else
        if (doocsOrientation.equalsIgnoreCase("NORTHWEST")){
            doocsOrientation="SOUTHWEST";
        }else
        if (doocsOrientation.equalsIgnoreCase("NORTHEAST")){
            doocsOrientation="SOUTHEAST";
        }else
        if (doocsOrientation.equalsIgnoreCase("SOUTHWEST")){
            doocsOrientation="NORTHWEST";
        }else 
        if (doocsOrientation.equalsIgnoreCase("SOUTHEAST")){
            doocsOrientation="NORTHEAST";
        }
    }

    /**
     * Flip Horizontal
     */
    private void doFlipHorizontal(){
        if (doocsOrientation.equalsIgnoreCase("EAST")){
            doocsOrientation="WEST";
        }else if (doocsOrientation.equalsIgnoreCase("WEST")){
            doocsOrientation="EAST";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHWEST")){
            doocsOrientation="NORTHEAST";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHEAST")){
            doocsOrientation="NORTHWEST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHWEST")){
            doocsOrientation="SOUTHEAST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHEAST")){
            doocsOrientation="SOUTHWEST";
        }
    }
    
    /**
     * Rotate left
     * @param change
     * @return 
     */
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change){
        String oldValue = this.getDoocsOrientation();
        // left
        if (doocsOrientation.equalsIgnoreCase("NORTH")){
            doocsOrientation="WEST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTH")){
            doocsOrientation="EAST";
        }else if (doocsOrientation.equalsIgnoreCase("EAST")){
            doocsOrientation="NORTH";
        }else if (doocsOrientation.equalsIgnoreCase("WEST")){
            doocsOrientation="SOUTH";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHWEST")){
            doocsOrientation="SOUTHWEST";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHEAST")){
            doocsOrientation="NORTHWEST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHWEST")){
            doocsOrientation="SOUTHEAST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHEAST")){
            doocsOrientation="NORTHEAST";
        }else return change;
        change.add(new SetProperty(this, "orientation", 
            oldValue, this.getDoocsOrientation()));
        return change;
    }

    /**
     * Rotate right
     * @param change
     * @return 
     */
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change){
        // right
        String oldValue = this.getDoocsOrientation();
        // Turns 90 degrees clockwise, e.g. NORTHWEST (top left) becomes NORTHEAST (top right).
        // This is the exact inverse of rotateLeft.
        if (doocsOrientation.equalsIgnoreCase("NORTH")){
            doocsOrientation="EAST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTH")){
            doocsOrientation="WEST";
        }else if (doocsOrientation.equalsIgnoreCase("EAST")){
            doocsOrientation="SOUTH";
        }else if (doocsOrientation.equalsIgnoreCase("WEST")){
            doocsOrientation="NORTH";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHWEST")){
            doocsOrientation="NORTHEAST";
        }else if (doocsOrientation.equalsIgnoreCase("NORTHEAST")){
            doocsOrientation="SOUTHEAST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHWEST")){
            doocsOrientation="NORTHWEST";
        }else if (doocsOrientation.equalsIgnoreCase("SOUTHEAST")){
            doocsOrientation="SOUTHWEST";
        }else return change;
        change.add(new SetProperty(this, "orientation", 
            oldValue, this.getDoocsOrientation()));
        return change;
    }
    
    /**
     * Returns an error message of the component; this one has none.
     * @result 
     */
    public String getErrorMessage(){
        return null;
    }
    
    /**
     * Called when RUN mode is engaged; nothing to connect here.
     */
    public void reconnect(){}

    /**
     * DESIGN mode is engaged
     */
    public void dispose(){}
}
