package JalveZo;

import editor.jddd;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

/**
 * Slider on a number property: in run mode it shows the value read and writes the value it is
 * moved to. The JSlider counts in steps of 10^-precision; a click in its track moves it by
 * stepSize, a right click opens the step size dialog (DOOCSSliderUI).
 */
public class DOOCSSlider extends JPanel implements DOOCSControl {

    private final JSlider slider = new JSlider();
    private final DOOCSSliderUI ui;
    /** set while a value read is shown, so that it is not written back */
    private boolean updating = false;

    // parameters
    private final Values values = new Values();
    private int doocsPrecision = 0;
    private float doocsMinimum = 0.0f;
    private float doocsMaximum = 100.0f;

    public DOOCSSlider() {
        super(new BorderLayout());
        ui = new DOOCSSliderUI(slider);
        slider.setUI(ui);
        // A click in the track moves the slider by one unit until stepSize is set.
        ui.stepSize = 1.0;
        // The slider stays disabled until run mode.
        slider.setEnabled(false);
        add(slider, BorderLayout.CENTER);
        updateRange();
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only user moves are written: run mode, and not while a read value is being
                // shown.
                if (isRunMode() && !updating) {
                    writeValue();
                }
            }
        });
        setSize(150, 30);
    }

    private double factor() {
        // Example: precision 2 gives 100, so 12.34 is slider position 1234.
        return Math.pow(10, doocsPrecision);
    }

    private void updateRange() {
        // The integer bounds scale with the precision, so every setter of precision, minimum or
        // maximum calls this.
        slider.setMinimum((int) Math.round(doocsMinimum * factor()));
        slider.setMaximum((int) Math.round(doocsMaximum * factor()));
    }

    /**
     * Writes the slider's value to the address.
     */
    private void writeValue() {
        EqData in = new EqData();
        // Example: position 1234 at precision 2 writes 12.34.
        in.set((float) (slider.getValue() / factor()));
        EqData out = new EqData();
        if (values.eq.set(new EqAdr(values.fullDoocsAddress), in, out) != 0) {
            values.errorMessage = out.get_string();
            System.out.println(DOOCSParameter.getFullName(this) + ": " + values.fullDoocsAddress + ": " + values.errorMessage);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public Values values() {
        return values;
    }

    /**
     * Zero update time (monitor on change) is kept; any other below 0.1 becomes 0.1.
     */
    public void setDOOCSParameter(String parameter, String value) {
        DOOCSControl.super.setDOOCSParameter(parameter, value);
        // Example: 0.05 becomes 0.1, and 0 stays 0.
        if (values.doocsUpdateTime != 0 && values.doocsUpdateTime < 0.1) {
            values.doocsUpdateTime = 0.1f;
        }
    }

    /**
     * Number of decimals the slider moves in.
     */
    public void setDoocsPrecision(int precision) {
        doocsPrecision = precision;
        ui.precision = precision;
        // The bounds are rescaled for the new precision.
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

    public String toString() {
        return getName();
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setRunMode(boolean bRun) {
        // The slider is enabled first, so it can be moved as soon as run mode starts.
        slider.setEnabled(bRun);
        DOOCSControl.super.setRunMode(bRun);
    }

    /**
     * Run mode starts a monitor on the address: update time 0 reads on each change, any other
     * reads every updateTime seconds.
     */
    public void connect() {
        disconnect();
        if (values.doocsRunMode && values.fullDoocsAddress != null) {
            // Mode 1 with update time 0, mode 3 otherwise.
            values.monitorId = values.eq.get_monitor(new EqAdr(values.fullDoocsAddress), new EqData(), new EqData(),
                    values.doocsUpdateTime == 0.0 ? 1 : 3, values.doocsUpdateTime, this, null);
        }
    }

    /**
     * Moves the slider to the value read; a read error hides the thumb.
     */
    public void dataCallback(EqData dataOut, Object userData) {
        final boolean error = !received(dataOut);
        // The position is computed here and applied on the event thread; on an error it is not
        // used.
        final int value = (int) Math.round(dataOut.get_double() * factor());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ui.error = error;
                if (!error) {
                    // setValue fires the change listener right away; without the flag the read
                    // value would be written back.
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

    public DOOCSParameter[] getOwnParameterList() {
        DOOCSParameter dp[] = {
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("precision", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("minimum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("maximum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("stepSize", jddd.ParameterTypes.DOUBLE, jddd.Levels.NORMAL)};
        return dp;
    }

    public boolean setOwnParameter(String parameter, String value) {
        if (parameter.equalsIgnoreCase("precision")) {
            // A value that does not parse throws, and the parameter keeps its old value.
            setDoocsPrecision(IntegerParser.parseInt(value));
        } else if (parameter.equalsIgnoreCase("minimum")) {
            setDoocsMinimum(Float.parseFloat(value));
        } else if (parameter.equalsIgnoreCase("maximum")) {
            setDoocsMaximum(Float.parseFloat(value));
        } else if (parameter.equalsIgnoreCase("stepSize")) {
            setDoocsStepSize(Double.parseDouble(value));
        } else {
            return false;
        }
        return true;
    }

    public Object getOwnParameter(String parameter) {
        if (parameter.equalsIgnoreCase("precision")) return getDoocsPrecision();
        else if (parameter.equalsIgnoreCase("minimum")) return getDoocsMinimum();
        else if (parameter.equalsIgnoreCase("maximum")) return getDoocsMaximum();
        else if (parameter.equalsIgnoreCase("stepSize")) return getDoocsStepSize();
        else return null;
    }

    /**
     * The slider covers the component, so it gets the listener too.
     */
    public void addDOOCSMouseListener(MouseInputListener ml) {
        DOOCSControl.super.addDOOCSMouseListener(ml);
        slider.addMouseListener(ml);
        slider.addMouseMotionListener(ml);
    }
}
