package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

/**
 * Slider on a number property: in run mode it shows the value read and writes the value it is
 * moved to. The JSlider counts in steps of 10^-precision; a click in its track moves it by
 * stepSize, a right click opens the step size dialog (DOOCSSliderUI).
 */
public class DOOCSSlider extends JPanel implements DOOCSComponent, EqCallback {

    private final JSlider slider = new JSlider();
    private final DOOCSSliderUI ui;
    /** set while a value read is shown, so that it is not written back */
    private boolean updating = false;

    // parameters
    private String doocsAddress = null;
    private String fullDoocsAddress = null;
    private float doocsUpdateTime = 1.0f;
    private int doocsPrecision = 0;
    private float doocsMinimum = 0.0f;
    private float doocsMaximum = 100.0f;
    private String doocsToolTipText = null;
    private String doocsLayer = "NONE";
    private boolean doocsScale = true;
    private boolean doocsRunMode = false;
    private Rectangle m_initialBounds;
    private String errorMessage = null;

    // DOOCS client access
    private final EqCall eq = new EqCall();
    private final EqData ed = new EqData();
    private final EqData dataMon = new EqData();
    private int adrDataId = 0;

    public DOOCSSlider() {
        super(new BorderLayout());
        ui = new DOOCSSliderUI(slider);
        slider.setUI(ui);
        ui.stepSize = 1.0;
        slider.setEnabled(false);
        add(slider, BorderLayout.CENTER);
        updateRange();
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (doocsRunMode && !updating) {
                    writeValue();
                }
            }
        });
        setSize(150, 30);
    }

    private double factor() {
        return Math.pow(10, doocsPrecision);
    }

    private void updateRange() {
        slider.setMinimum((int) Math.round(doocsMinimum * factor()));
        slider.setMaximum((int) Math.round(doocsMaximum * factor()));
    }

    /**
     * Writes the slider's value to the address.
     */
    private void writeValue() {
        EqData in = new EqData();
        in.set((float) (slider.getValue() / factor()));
        EqData out = new EqData();
        if (eq.set(new EqAdr(fullDoocsAddress), in, out) != 0) {
            errorMessage = out.get_string();
            System.out.println(DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + errorMessage);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setDoocsAddress(String address) {
        doocsAddress = address;
    }

    public String getDoocsAddress() {
        return doocsAddress;
    }

    /**
     * A new address takes effect at once in run mode.
     */
    public void setFullDoocsAddress(String address) {
        fullDoocsAddress = address;
        reconnect();
    }

    public String getFullDoocsAddress() {
        return fullDoocsAddress;
    }

    /**
     * Zero (monitor on change) is kept; any other value below 0.1 becomes 0.1.
     */
    public void setDoocsUpdateTime(float time) {
        if (time != 0 && time < 0.1) {
            time = 0.1f;
        }
        doocsUpdateTime = time;
    }

    public float getDoocsUpdateTime() {
        return doocsUpdateTime;
    }

    /**
     * Number of decimals the slider moves in.
     */
    public void setDoocsPrecision(int precision) {
        doocsPrecision = precision;
        ui.precision = precision;
        updateRange();
    }

    public int getDoocsPrecision() {
        return doocsPrecision;
    }

    public void setDoocsMinimum(float min) {
        doocsMinimum = min;
        updateRange();
    }

    public float getDoocsMinimum() {
        return doocsMinimum;
    }

    public void setDoocsMaximum(float max) {
        doocsMaximum = max;
        updateRange();
    }

    public float getDoocsMaximum() {
        return doocsMaximum;
    }

    /**
     * How far a click in the track moves the slider; the step size dialog changes it too.
     */
    public void setDoocsStepSize(double step) {
        ui.stepSize = step;
    }

    public double getDoocsStepSize() {
        return ui.stepSize;
    }

    public void setDoocsToolTipText(String ttt) {
        doocsToolTipText = ttt;
    }

    public String getDoocsToolTipText() {
        return doocsToolTipText;
    }

    public void setDoocsScale(boolean scale) {
        doocsScale = scale;
    }

    public boolean getDoocsScale() {
        return doocsScale;
    }

    public void setDoocsLayer(String layer) {
        doocsLayer = layer;
    }

    public String getDoocsLayer() {
        return doocsLayer;
    }

    public void setInitialBounds(Rectangle bounds) {
        m_initialBounds = bounds;
    }

    public Rectangle getInitialBounds() {
        return m_initialBounds;
    }

    public void setDnDText(String text) {
    }

    public String getDnDText() {
        return fullDoocsAddress;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String toString() {
        return getName();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Run mode enables the slider and starts a monitor on the address: update time 0 reads on
     * each change, any other reads every updateTime seconds.
     */
    public void setRunMode(boolean bRun) {
        doocsRunMode = bRun;
        slider.setEnabled(bRun);
        if (adrDataId != 0) {
            eq.clear_monitor(adrDataId);
            adrDataId = 0;
        }
        if (bRun && fullDoocsAddress != null) {
            adrDataId = eq.get_monitor(new EqAdr(fullDoocsAddress), ed, dataMon, doocsUpdateTime == 0.0 ? 1 : 3,
                    doocsUpdateTime, this, null);
        }
    }

    public boolean isRunMode() {
        return doocsRunMode;
    }

    public void reconnect() {
        if (doocsRunMode) {
            setRunMode(true);
        }
    }

    public void dispose() {
        ed.free();
        dataMon.free();
    }

    /**
     * Moves the slider to the value read; a read error hides the thumb.
     */
    public void dataCallback(EqData dataOut, Object userData) {
        final boolean error = dataOut.error() != 0;
        errorMessage = error ? dataOut.get_string() : null;
        final int value = (int) Math.round(dataOut.get_double() * factor());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ui.error = error;
                if (!error) {
                    updating = true;
                    slider.setValue(value);
                    updating = false;
                    ui.updateToolTip();
                }
                slider.repaint();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////

    public DOOCSParameter[] getDOOCSParameterList() {
        DOOCSParameter dp[] = {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("precision", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("minimum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("maximum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("stepSize", jddd.ParameterTypes.DOUBLE, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
            new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
            new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)};
        return dp;
    }

    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        return null;
    }

    public StringBuffer getDOOCSXmlStructure() {
        return DOOCSParameter.getXmlStructure(this);
    }

    public void setDOOCSParameter(String parameter, String value) {
        if (parameter.equalsIgnoreCase("name")) {
            setName(value);
        } else if (parameter.equalsIgnoreCase("adr")) {
            setDoocsAddress(value);
        } else if (parameter.equalsIgnoreCase("updateTime")) {
            setDoocsUpdateTime(Float.parseFloat(value));
        } else if (parameter.equalsIgnoreCase("precision")) {
            setDoocsPrecision(IntegerParser.parseInt(value));
        } else if (parameter.equalsIgnoreCase("minimum")) {
            setDoocsMinimum(Float.parseFloat(value));
        } else if (parameter.equalsIgnoreCase("maximum")) {
            setDoocsMaximum(Float.parseFloat(value));
        } else if (parameter.equalsIgnoreCase("stepSize")) {
            setDoocsStepSize(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("toolTipText")) {
            setDoocsToolTipText(value);
        } else if (parameter.equalsIgnoreCase("layer")) {
            setDoocsLayer(value);
        } else if (parameter.equalsIgnoreCase("scale")) {
            setDoocsScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("bounds")) {
            setBounds(DOOCSParameter.convertToBounds(value));
        } else {
            System.out.println("DOOCSSlider.setDOOCSParameter: wrong parameter " + parameter);
        }
        repaint();
    }

    public Object getDOOCSParameter(String parameter) {
        if (parameter.equalsIgnoreCase("name")) return getName();
        else if (parameter.equalsIgnoreCase("adr")) return getDoocsAddress();
        else if (parameter.equalsIgnoreCase("updateTime")) return getDoocsUpdateTime();
        else if (parameter.equalsIgnoreCase("precision")) return getDoocsPrecision();
        else if (parameter.equalsIgnoreCase("minimum")) return getDoocsMinimum();
        else if (parameter.equalsIgnoreCase("maximum")) return getDoocsMaximum();
        else if (parameter.equalsIgnoreCase("stepSize")) return getDoocsStepSize();
        else if (parameter.equalsIgnoreCase("toolTipText")) return getDoocsToolTipText();
        else if (parameter.equalsIgnoreCase("layer")) return getDoocsLayer();
        else if (parameter.equalsIgnoreCase("scale")) return getDoocsScale();
        else if (parameter.equalsIgnoreCase("bounds")) return DOOCSParameter.getDoocsBounds(getBounds());
        else return null;
    }

    /**
     * The slider covers the component, so it gets the listener too.
     */
    public void addDOOCSMouseListener(MouseInputListener ml) {
        addMouseListener(ml);
        addMouseMotionListener(ml);
        slider.addMouseListener(ml);
        slider.addMouseMotionListener(ml);
    }

    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
        return change;
    }
}
