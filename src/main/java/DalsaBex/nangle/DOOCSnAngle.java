/*
 * Draws a regular polygon with a configurable number of corners inside a Swing component, with
 * optional fill and outline, and exposes its settings to an editor as named string parameters.
 * setDOOCSParameter sends each name to a typed setter that clamps or normalizes the value, then
 * repaints; getDOOCSParameter and getDOOCSXmlStructure read the values back. paintComponent builds
 * the start angle from the stored offset plus an offset that depends on the corner count. It then
 * places the corners either on the ellipse inside the component edges or stretched to span the
 * full width and height. Flip and rotate operations only change the offset angle and add an
 * old/new SetProperty record to the vector they receive.
 */
package DalsaBex.nangle;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import DalsaBex.dcutil.DCAlgUtil;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

public class DOOCSnAngle extends JComponent implements DOOCSComponent
{
    /**
     * Parameter names; PAR_OFFSET_DEGREES is the property key written into undo records by
     * setOffsetDegrees.
     */
    public static final String PAR_N_ANGLE="nAngle";
    public static final String PAR_OFFSET_DEGREES="offsetDegrees";
    public static final String PAR_FILL_ENSCRIBED="fillEnscribed";
    /**
     * The only two fill-mode values the setter accepts; paintComponent treats anything but
     * "ellipse" as the rectangle-stretched layout.
     */
    public static final String VAL_FILL_ENSCRIBED_SQUARE="square";
    public static final String VAL_FILL_ENSCRIBED_ELLIPSE="ellipse";
    //------------------------------------
    private static final double TWOPI=2*Math.PI;
    /**
     * Kept in the range [0, 360) by setDoocsOffsetDegrees, so every offset change should go
     * through that setter.
     */
    private double doocsOffsetDegrees=0;
    /**
     * The constructors and setDOOCSParameter go through the setter, which raises this to at least
     * 3.
     */
    private int doocsNAngle=6;
    private String doocsFillEnscibed= VAL_FILL_ENSCRIBED_SQUARE;
    private Color doocsLineColor=Color.BLACK;
    /**
     * Line width in pixels, handed to BasicStroke when the outline is drawn.
     */
    private int doocsStrokeSize=1;
    private Color doocsFillColor=Color.WHITE;
    private boolean doocsLineTransparent=false;
    private boolean doocsFillTransparent=false;
    private String doocsToolTipText=null;
    private boolean doocsScale=true;
    private String doocsLayer="NONE";
    private boolean doocsRunMode=false;
    /**
     * Only stored and returned here; painting does not read it.
     */
    private Rectangle m_initialBounds;

    /***************************************************************/
    // constructor
    public DOOCSnAngle(){
        // The no-argument form produces a hexagon.
        this(6);
    }
    public DOOCSnAngle(int nAngle){
        // Calls the setter so that a count below 3 is raised to 3.
        setDoocsNAngle(nAngle);

        setPreferredSize(new Dimension(50, 50));
        setSize(new Dimension(50, 50));
    }
    /***************************************************************/

    /***************************************************************/
    // DOOCSComponent unrelated methods
    @Override
    public void setDnDText(String text){
    }
    @Override
    public String getDnDText(){
        return null;
    }
    @Override
    public String toString(){
        // Returns the component name, which is null until setName or the "name" parameter sets it.
        return getName();
    }
    /***************************************************************/

    /***************************************************************/
    // specific DOOCS methods
    public double getDoocsOffsetDegrees() {
        return doocsOffsetDegrees;
    }
    public int getDoocsNAngle() {
        return doocsNAngle;
    }

    public String getDoocsFillEnscibed() {
        return doocsFillEnscibed;
    }
    public boolean isEllipseEnscribed() {
        // The constant is compared first, so a null mode string gives false instead of an
        // exception.
        return VAL_FILL_ENSCRIBED_ELLIPSE.equals(getDoocsFillEnscibed());
    }
    public void setDoocsOffsetDegrees(double doocsOffsetDegrees) {
        // Example: -450 gives |-1.25| with ceiling 2, so -450 + 720 = 270; the recursive call then
        // lands in the non-negative branch.
        if(doocsOffsetDegrees<0){
            // assure that mod(360) works also for negative numbers, since Java's mod suboptimal for negative numbers
            setDoocsOffsetDegrees(doocsOffsetDegrees+360*Math.ceil(Math.abs(doocsOffsetDegrees/360)));
        }
        else{
            // Java's % keeps the sign of the dividend, which is why negative values are shifted
            // first; e.g. 450 becomes 90 and 360 becomes 0.
            this.doocsOffsetDegrees = doocsOffsetDegrees%360;
        }
    }
    public void setDoocsNAngle(int doocsNPoints) {
        // Example: 2 or -5 becomes 3, so drawPolygon always gets at least three corners.
        this.doocsNAngle = Math.max(3,doocsNPoints);
    }

    public void setDoocsFillEnscibed(String doocsFillEnscibed) {
        // An unknown value keeps the previous mode and only prints a message.
        if (VAL_FILL_ENSCRIBED_SQUARE.equals(doocsFillEnscibed) || VAL_FILL_ENSCRIBED_ELLIPSE.equals(doocsFillEnscibed)) {
            this.doocsFillEnscibed = doocsFillEnscibed;
        } else {
            System.out.println("DOOCS_nAngle.setDoocsFillEnscibed: wrong parameter " + doocsFillEnscibed);
        }
    }

    public void setDoocsLineColor(Color lineColor) {
        this.doocsLineColor=lineColor;
    }
    public Color getDoocsLineColor(){
        return doocsLineColor;
    }
    public void setDoocsLineTransparent(Boolean lineTransparent) {
        this.doocsLineTransparent=lineTransparent;
    }
    public Boolean getDoocsLineTransparent(){
        return doocsLineTransparent;
    }
    public void setDoocsStrokeSize(int strokeSize) {
        this.doocsStrokeSize=strokeSize;
    }
    public int getDoocsStrokeSize(){
        return doocsStrokeSize;
    }
    public void setDoocsFillColor(Color fillColor) {
        this.doocsFillColor=fillColor;
    }
    public Color getDoocsFillColor(){
        return doocsFillColor;
    }
    public void setDoocsFillTransparent(Boolean fillTransparent) {
        this.doocsFillTransparent=fillTransparent;
    }
    public Boolean getDoocsFillTransparent(){
        return doocsFillTransparent;
    }
    /********** standard attributes we found in all/most objects ***********/
    @Override
    public void setDoocsScale(boolean scale) {
        this.doocsScale=scale;
    }
    @Override
    public boolean getDoocsScale(){
        return doocsScale;
    }
    @Override
    public void setDoocsLayer(String layer) {
        this.doocsLayer=layer;
    }
    @Override
    public String getDoocsLayer(){
        return doocsLayer;
    }
    @Override
    public void setRunMode(boolean bRun){
        doocsRunMode=bRun;
    }
    @Override
    public boolean isRunMode(){
        return doocsRunMode;
    }
    @Override
    public void setInitialBounds(Rectangle bounds){
        this.m_initialBounds=bounds;
    }
    @Override
    public Rectangle getInitialBounds(){
        return m_initialBounds;
    }
    @Override
    public void setFullDoocsAddress(String adr){
    }
    @Override
    public String getFullDoocsAddress(){
        return null;
    }
    @Override
    public void setDoocsToolTipText(String ttt) {
        this.doocsToolTipText=ttt;
    }
    @Override
    public String getDoocsToolTipText(){
        return doocsToolTipText;
    }
    /***************************************************************/

    /******************* DOOCS Standard Connector Implementation ************************/
    @Override
    public DOOCSParameter[] getDOOCSParameterList(){
        // This order sets the order of child elements in the XML output; layer is shown only at
        // EXPERT level, and scale and bounds at SCALE level.
        DOOCSParameter[] parameters = {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("nAngle", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("fillEnscribed", jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
            new DOOCSParameter("offsetDegrees", jddd.ParameterTypes.DOUBLE, jddd.Levels.NORMAL),
            new DOOCSParameter("lineColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("lineTransparent", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("strokeSize", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("fillColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("fillTransparent", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
            new DOOCSParameter("scale",jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
            new DOOCSParameter("bounds",jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)
        };
        return parameters;
    }
    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter){
        // fillEnscribed is the only CHOICE parameter; for every other name, null means no fixed
        // list of values. Matching ignores case.
        if(parameter.equalsIgnoreCase("fillEnscribed")){
            return new String[] {VAL_FILL_ENSCRIBED_SQUARE, VAL_FILL_ENSCRIBED_ELLIPSE};
        }
        return null;
    }
    @Override
    public StringBuffer getDOOCSXmlStructure(){
        StringBuffer xmlStructure = new StringBuffer("<DOOCS_nAngle ");

        // first real attributes
        xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
        // The bounds attribute closes the opening tag, so the parameter elements that follow
        // become its children.
        xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(getBounds()) + "\">");

        DOOCSParameter[] param=getDOOCSParameterList();
        // Walks the same list the editor sees, skipping name and bounds because they were already
        // written as attributes.
        for(int i=0;i<param.length;i++){
            // parameters that are also attributes already added
            if( ! param[i].parameter.equalsIgnoreCase("name")
                    && !param[i].parameter.equalsIgnoreCase("bounds")
            ){
                xmlStructure.append("<" + param[i].parameter + ">");
                // A null value still produces an empty element pair, so each listed parameter
                // always appears in the XML.
                if(getDOOCSParameter(param[i].parameter) != null){
                    xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
                }
                xmlStructure.append("</" + param[i].parameter + ">");
            }
        }
        xmlStructure.append("</DOOCS_nAngle>\n");
        return xmlStructure;
    }
    @Override
    public void setDOOCSParameter(String parameter, String value){
        // Matching ignores case. "size" and "runMode" are also accepted here, although they are
        // absent from getDOOCSParameterList.
        if(parameter.equalsIgnoreCase("name")){
            setName(value);
        }
        else if(parameter.equalsIgnoreCase("nAngle")){
            // Integer.parseInt throws NumberFormatException for text like "6.0"; a count below 3
            // is raised to 3 by the setter.
            setDoocsNAngle(Integer.parseInt(value));
        }
        else if(parameter.equalsIgnoreCase("offsetDegrees")){
            setDoocsOffsetDegrees(DCAlgUtil.toDouble(value));
        }
        else if(parameter.equalsIgnoreCase("fillEnscribed")){
            setDoocsFillEnscibed(value);
        }
        else if(parameter.equalsIgnoreCase("lineColor")){
            setDoocsLineColor(DOOCSParameter.convertToColor(value));
        }
        else if(parameter.equalsIgnoreCase("lineTransparent")){
            setDoocsLineTransparent(Boolean.parseBoolean(value));
        }
        else if(parameter.equalsIgnoreCase("strokeSize")){
            // because of round problem, like "2" -> "2.0000000"
            if(value!=null && value.length()>0){
                // Example: "2.0000000" parses to 2.0f and rounds to 2, and "2.6" rounds to 3. An
                // empty or null value falls back to a width of 1.
                setDoocsStrokeSize(Math.round(Float.parseFloat(value)));
            }
            else{
                setDoocsStrokeSize(1);
            }
        }
        else if(parameter.equalsIgnoreCase("fillColor")){
            setDoocsFillColor(DOOCSParameter.convertToColor(value));
        }
        else if(parameter.equalsIgnoreCase("fillTransparent")){
            setDoocsFillTransparent(Boolean.parseBoolean(value));
        }
        /********** standard attributes we found in all/most objects ***********/
        else if(parameter.equalsIgnoreCase("toolTipText")){
            setDoocsToolTipText(value);
        }
        else if(parameter.equalsIgnoreCase("layer")){
            setDoocsLayer(value);
        }
        else if(parameter.equalsIgnoreCase("scale")){
            setDoocsScale(Boolean.parseBoolean(value));
        }
        else if(parameter.equalsIgnoreCase("bounds")){
            setBounds(DOOCSParameter.convertToBounds(value));
        }
        else if(parameter.equalsIgnoreCase("size")){
            setSize(DOOCSParameter.convertToSize(value));
        }
        else if(parameter.equalsIgnoreCase("runMode")){
            setRunMode(Boolean.parseBoolean(value));
        }
        /***************************************************************/
        else{
            // An unknown name only prints a message, and the repaint below still runs.
            System.out.println("DOOCS_nAngle.setDOOCSParameter: wrong parameter " + parameter);
        }
        // Repaints after every parameter change so the polygon is drawn with the new values.
        this.repaint();
    }
    @Override
    public Object getDOOCSParameter(String parameter){
        if(parameter.equalsIgnoreCase("name")){
            return this.getName();
        }
        else if(parameter.equalsIgnoreCase("nAngle")){
            // Numeric values come back as strings, while booleans and strokeSize come back boxed;
            // the XML writer calls toString on either.
            return ""+getDoocsNAngle();
        }
        else if(parameter.equalsIgnoreCase("offsetDegrees")){
            return ""+getDoocsOffsetDegrees();
        }
        else if(parameter.equalsIgnoreCase("fillEnscribed")){
            return getDoocsFillEnscibed();
        }
        else if(parameter.equalsIgnoreCase("lineColor")){
            return DOOCSParameter.getDoocsColor(getDoocsLineColor());
        }
        else if(parameter.equalsIgnoreCase("lineTransparent")){
            return getDoocsLineTransparent();
        }
        else if(parameter.equalsIgnoreCase("strokeSize")){
            return getDoocsStrokeSize();
        }
        else if(parameter.equalsIgnoreCase("fillColor")){
            return DOOCSParameter.getDoocsColor(getDoocsFillColor());
        }
        else if(parameter.equalsIgnoreCase("fillTransparent")){
            return getDoocsFillTransparent();
        }
        /********** standard attributes we found in all/most objects ***********/
        else if(parameter.equalsIgnoreCase("toolTipText")){
            return getDoocsToolTipText();
        }
        else if(parameter.equalsIgnoreCase("layer")){
            return getDoocsLayer();
        }
        else if(parameter.equalsIgnoreCase("scale")){
            return getDoocsScale();
        }
        else if(parameter.equalsIgnoreCase("bounds")){
            return DOOCSParameter.getDoocsBounds(getBounds());
        }
        else if(parameter.equalsIgnoreCase("size")){
            return DOOCSParameter.getDoocsSize(getSize());
        }
        else if(parameter.equalsIgnoreCase("runMode")){
            return isRunMode();
        }
        /***************************************************************/
        /********** wrong parameters ***********/
        else if(parameter.equalsIgnoreCase("adr")){
            // "adr" returns null without the message that other unknown names print.
            return null;
        }
        else{
            System.out.println("DOOCS_nAngle.getDOOCSParameter: wrong parameter " + parameter);
            return null;
        }
    }
    @Override
    public void reconnect(){
    }
    @Override
    public String getErrorMessage(){
        return null;
    }
    @Override
    public void dispose(){
    }
    /*************************************************************/
    
    @Override
    public void addDOOCSMouseListener(MouseInputListener ml){
        // MouseInputListener extends both MouseListener and MouseMotionListener, so one object is
        // registered for clicks and for movement.
        addMouseListener(ml);
        addMouseMotionListener(ml);
    }

    @Override
    public void paintComponent(Graphics g) {
        // The first corner lies at angle -phi0, because corner i uses 2πi/n - phi0.
        double phi0 = calcPhi0(); // rotate ("scroll") create polygon start point
        boolean ellipseEnscribed = isEllipseEnscribed();
        Polygon poli = ellipseEnscribed? createPolygonEllipseEnscribed(phi0) : createPolygonRectangleEnscribed(phi0);

        Graphics2D g2d = (Graphics2D) g;
        // The fill colour is set before filling, and the line colour replaces it afterwards, so
        // each shape gets its own colour.
        g2d.setColor(doocsFillColor);
        if(!doocsFillTransparent){
            g2d.fillPolygon(poli);
        }

        // A new stroke is built on each paint so stroke-size changes take effect at once.
        Stroke myStroke = new BasicStroke(doocsStrokeSize);
        g2d.setStroke(myStroke);
        g2d.setColor(doocsLineColor);
        if(!doocsLineTransparent) {
            g2d.drawPolygon(poli);  // requires minimum of 3 points
        }
        if(ellipseEnscribed && !isRunMode()){
            // outside run mode: dashed outline of the enclosing ellipse and a line from the centre along the start angle
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.setStroke(createDashedStroke(1.0f));
            g2d.draw(new Ellipse2D.Float(1, 1, getWidth()-2, getHeight()-2));

            // The marker line starts at half the inner size and points at angle -phi0, the same
            // direction as corner 0 of the polygon.
            double wHalf = (getWidth()-2)*0.5;
            double hHalf = (getHeight()-2)*0.5;

            g2d.drawLine((int)wHalf, (int)hHalf, (int)(wHalf*(1+Math.cos(-phi0))), (int)(hHalf*(1+Math.sin(-phi0))));
        }
    }

    /**
     * Create an offset angle to rotate the polygon corners around the centre point, with the first polygon point at phi0. Units: radians
     *
     * @return offset angle / radians
     */
    public double calcPhi0() {
        // Example: 3 corners with offset 0 give 60 - 90 = -30 degrees, so the corners sit at 30,
        // 150 and 270 degrees. With y pointing down, the 270-degree corner is at the top, so the
        // triangle points up with a flat bottom edge.
        return Math.toRadians(getDoocsOffsetDegrees()+ calcNSpecificRotOffset(getDoocsNAngle()));
    }

    private BasicStroke createDashedStroke(float width) {
        // Dashes are 3 pixels on and 5 pixels off, with square caps and a miter limit of 10.
        return new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {3.0f, 5.0f}, 0.0f);
    }

    /**
     * Center point of polygon represented by the center of the Canvas plus dimensions of the Polygon.
     * @param phi0 offset angle / radians
     * @return polygon with positions relative to centre set to maximal polygon dimension ("enscribed").
     */
    public Polygon createPolygonEllipseEnscribed(double phi0) {
        // One pixel is left free on each side so that the outline and the dashed ellipse are not
        // clipped.
        int width = getWidth()-2, height = getHeight()-2;
        // width/2 is integer division before the conversion to double; e.g. an inner width of 47
        // gives 23.0.
        double widthH = width/2, heightH=height/2;
        double xc = widthH + 1;
        double yc = heightH + 1;
        int npoints = getDoocsNAngle();
        int[] xpoints = new int[npoints];
        int[] ypoints = new int[npoints];
        for(int i=0;i<npoints;i++){
            // Corners are spaced evenly by 2π/n and shifted back by phi0, so the whole polygon
            // turns with the offset.
            double tau = TWOPI *i/npoints-phi0;
            // The (int) cast truncates toward zero instead of rounding.
            xpoints[i]=(int)(xc+widthH*Math.cos(tau));
            ypoints[i]=(int)(yc+heightH*Math.sin(tau));
        }
        return new Polygon(xpoints, ypoints, npoints);
    }

    /**
     * An N-angle polygon with points at maximum dimension ("circumscribed"). Using a large radius and minima, maxima and linear rescaling.
     * @param phi0 offset angle / radians
     * @return polygon with positions relative to centre set to maximal polygon dimension ("circumscribed").
     */
    public Polygon createPolygonRectangleEnscribed(double phi0) {
        // a large radius that follows the periodic polygon curve, thus minimum and maximum are the points.
        int npoints = getDoocsNAngle();
        int[] xpoints = new int[npoints];
        int[] ypoints = new int[npoints];
        // The large radius keeps the truncated corner coordinates precise before rescaling, and
        // 1e9 times a cosine stays below Integer.MAX_VALUE.
        int radius = 1000000000;
        // Unlike the ellipse mode, the corners are placed around the origin here and only
        // afterwards moved into the component.
        for(int i=0;i<npoints;i++){
            double tau = TWOPI *i/npoints-phi0;
            xpoints[i]=(int)(radius*Math.cos(tau));
            ypoints[i]=(int)(radius*Math.sin(tau));
        }
        // rescale by min / max
        DCAlgUtil.createLinearRangeMap(DCAlgUtil.minInts(xpoints), DCAlgUtil.maxInts(xpoints), 1, //
                getWidth()-2).applyToAll(xpoints);
        DCAlgUtil.createLinearRangeMap(DCAlgUtil.minInts(ypoints), DCAlgUtil.maxInts(ypoints), 1, //
                getHeight()-2).applyToAll(ypoints);
        return new Polygon(xpoints, ypoints, npoints);
    }

    /**
     * Rotation offset depending on the number of corners, added to the configured offset so that the
     * polygon's start point is placed relative to the "up" direction.
     *
     * @param npoints to calculate its symmetry
     * @return offset degrees: 180/npoints - 90
     */
    public double calcNSpecificRotOffset(int npoints) {
        // Example: 4 corners give 45 - 90 = -45 degrees, which puts the corners at 45, 135, 225
        // and 315 degrees, a square with edges parallel to the axes.
        return 180.0/npoints-90.0;
    }

    @Override
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
        // Mirrors the start angle about the vertical axis; e.g. an offset of 30 becomes 150.
        return setOffsetDegrees(change, 180-getDoocsOffsetDegrees());
    }

    @Override
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
        // Negates the offset, and the setter normalizes it; e.g. 30 becomes -30 and is stored as
        // 330.
        return setOffsetDegrees(change, -getDoocsOffsetDegrees());
    }

    private Vector<SetProperty> setOffsetDegrees(Vector<SetProperty> change, double newOffsetDegrees) {
        // The old value is read before the change, and the new value is read back after
        // normalization, so the undo record holds stored values, e.g. "30.0" instead of "390.0".
        double oldOffsetDegrees = getDoocsOffsetDegrees();
        setDoocsOffsetDegrees(newOffsetDegrees);
        change.add(new SetProperty(this, PAR_OFFSET_DEGREES, Double.toString(oldOffsetDegrees), Double.toString(getDoocsOffsetDegrees())));
        return change;
    }

    @Override
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
        // Example: 300 + 90 = 390 is stored as 30.
        return setOffsetDegrees(change, getDoocsOffsetDegrees()+90);
    }
    @Override
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
        // Example: 0 - 90 = -90 is stored as 270 by the negative branch of the setter.
        return setOffsetDegrees(change, getDoocsOffsetDegrees()-90);
    }
}
