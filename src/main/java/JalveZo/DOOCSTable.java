package JalveZo;

import editor.jddd;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

/**
 * Table of an array property: a row per element, a column per number of an element (two for x/y
 * data). The cells can be filled from a colour map between minimum and maximum; in run mode a
 * right click opens DOOCSTablePopup.
 */
public class DOOCSTable extends JScrollPane implements DOOCSControl
{

    /** The colour maps offered by the "colorMap" parameter. */
    private static final String[] COLOR_MAPS = { "Jet", "Hot", "Gray" };

    /** A colour map: table[0] for the minimum up to table[max_colors - 1] for the maximum. */
    public static class ColorMap
    {
        /**
         * The table is sized from max_colors when the map is created; changing max_colors later
         * does not resize it.
         */
        public int max_colors = 256;
        public Color[] table = new Color[max_colors];
    }

    /** The shape of the data shown: dims[0] rows, dims[1] columns. */
    public static class MultiDimArray
    {
        /**
         * Zero by zero until the first data arrives.
         */
        public int[] dims = { 0, 0 };
    }

    public final JTable propertiesTable;
    /** null for an unknown colour map name: the filled table then shows colour stripes */
    public ColorMap myColorMap;
    public final MultiDimArray mda = new MultiDimArray();

    private final DOOCSTableModel model = new DOOCSTableModel();
    private final DOOCSTableRowHeader rowHeader;
    private DOOCSTablePopup activePopup = null;

    // parameters
    private final Values values = new Values();
    private int doocsFloatPrecision = 2;
    private String doocsRowLabels = "";
    private int doocsColorStripes = 0;
    private boolean doocsFillWithColorMap = false;
    private String doocsColorMap = "Jet";
    private boolean doocsAutoRange = true;
    private float doocsMinimum = 0.0f;
    private float doocsMaximum = 1.0f;
    private boolean doocsHideValues = false;

    public DOOCSTable()
    {
        propertiesTable = new JTable(model);
        model.setEditable(false);
        propertiesTable.setFillsViewportHeight(true);
        setViewportView(propertiesTable);
        // the renderer keeps the background it finds now for cells without colour map fill
        setBackground(Color.WHITE);
        DOOCSTableCellRenderer renderer = new DOOCSTableCellRenderer(this);
        renderer.defaultfg = Color.BLACK;
        propertiesTable.setDefaultRenderer(Object.class, renderer);
        rowHeader = new DOOCSTableRowHeader(propertiesTable, this);
        setRowHeader(rowHeader);
        // Every new table starts with the Jet map.
        setDoocsColorMap(doocsColorMap);
        setDoocsHideValues(false);
        setSize(200, 150);
        // the popup is built anew on each right click, so it shows the table's settings of now;
        // the viewport shows beside a table narrower than it (hidden values)
        MouseAdapter popupListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (isRunMode() && SwingUtilities.isRightMouseButton(e))
                {
                    activePopup = new DOOCSTablePopup(DOOCSTable.this);
                    // not shown on screen when the panel is only rendered (runtime.jddd_HTML5)
                    if (e.getComponent().isShowing())
                    {
                        activePopup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        };
        propertiesTable.addMouseListener(popupListener);
        getViewport().addMouseListener(popupListener);
    }

    /**
     * @return the popup of the last right click in run mode, or null
     */
    public DOOCSTablePopup getVisiblePopup()
    {
        return activePopup;
    }

    /**
     * @return the colour map of that name (case ignored), or null for an unknown name
     */
    static ColorMap createColorMap(String name)
    {
        ColorMap map = new ColorMap();
        for (int i = 0; i < map.max_colors; i++)
        {
            // x runs from 0 to 1 over the table: i = 0 gives 0, i = 255 gives 1, i = 128 gives
            // about 0.502.
            float x = i / (float) (map.max_colors - 1);
            if (name.equalsIgnoreCase("Jet"))
            { // blue, cyan, yellow, red
                // Each channel is a triangle peaking at 1.5 and clipped to 1: red at x = 3/4,
                // green at 1/2, blue at 1/4. At x = 0 this gives (0, 0, 0.5), dark blue; at x = 1,
                // (0.5, 0, 0), dark red.
                map.table[i] = new Color(ramp(1.5f - Math.abs(4 * x - 3)), ramp(1.5f - Math.abs(4 * x - 2)),
                        ramp(1.5f - Math.abs(4 * x - 1)));
            }
            else if (name.equalsIgnoreCase("Hot"))
            { // black, red, yellow, white
                // Red rises over the first third, green over the second, blue over the last: x =
                // 0.5 gives (1, 0.5, 0).
                map.table[i] = new Color(ramp(3 * x), ramp(3 * x - 1), ramp(3 * x - 2));
            }
            else if (name.equalsIgnoreCase("Gray"))
            {
                map.table[i] = new Color(x, x, x);
            }
            else
            {
                // The name is tested at i = 0, so an unknown name returns null before any colour
                // is made.
                return null;
            }
        }
        return map;
    }

    private static float ramp(float x)
    {
        // Clamps to 0..1, the range in which Color's float constructor accepts a channel; outside
        // it that constructor throws IllegalArgumentException.
        return Math.max(0.0f, Math.min(1.0f, x));
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public Values values()
    {
        return values;
    }

    /**
     * Zero (monitor on change) is kept; any other value below 0.1 becomes 0.1.
     */
    public void setDoocsUpdateTime(float time)
    {
        // Negative times also become 0.1: 0.05 and -1 both give 0.1; only exactly 0 stays.
        if (time != 0 && time < 0.1)
        {
            time = 0.1f;
        }
        values.doocsUpdateTime = time;
    }

    public float getDoocsUpdateTime()
    {
        return values.doocsUpdateTime;
    }

    public void setDoocsFloatPrecision(int precision)
    {
        doocsFloatPrecision = precision;
    }

    public int getDoocsFloatPrecision()
    {
        return doocsFloatPrecision;
    }

    /**
     * Row labels separated by semicolons, e.g. "A;B;C"; rows without a label show their number.
     */
    public void setDoocsRowLabels(String labels)
    {
        // Null is kept as "", so the labels are never null.
        doocsRowLabels = labels == null ? "" : labels;
        rowHeader.setText(doocsRowLabels);
        rowHeader.repaint();
    }

    public String getDoocsRowLabels()
    {
        return doocsRowLabels;
    }

    public void setDoocsColorStripes(int rows)
    {
        doocsColorStripes = rows;
    }

    public int getColorStripes()
    {
        return doocsColorStripes;
    }

    public void setDoocsFillWithColorMap(boolean fill)
    {
        doocsFillWithColorMap = fill;
        propertiesTable.repaint();
    }

    public boolean getDoocsFillWithColorMap()
    {
        return doocsFillWithColorMap;
    }

    public void setDoocsColorMap(String name)
    {
        doocsColorMap = name;
        // An unknown name leaves myColorMap null while the name itself is kept and saved.
        myColorMap = createColorMap(name);
    }

    public String getDoocsColorMap()
    {
        return doocsColorMap;
    }

    /**
     * With auto range, minimum and maximum follow the smallest and largest value of each update.
     */
    public void setDoocsAutoRange(boolean auto)
    {
        doocsAutoRange = auto;
    }

    public boolean getDoocsAutoRange()
    {
        return doocsAutoRange;
    }

    public void setDoocsMinimum(float min)
    {
        doocsMinimum = min;
    }

    public float getDoocsMinimum()
    {
        return doocsMinimum;
    }

    public void setDoocsMaximum(float max)
    {
        doocsMaximum = max;
    }

    public float getDoocsMaximum()
    {
        return doocsMaximum;
    }

    /**
     * Hidden values give square cells of the colour alone; otherwise the columns share the width.
     */
    public void setDoocsHideValues(boolean hide)
    {
        doocsHideValues = hide;
        // With resizing off, the columns keep the preferred width showValues gives them (the row
        // height).
        propertiesTable.setAutoResizeMode(hide ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    public boolean getDoocsHideValues()
    {
        return doocsHideValues;
    }

    @Override
    public void setDoocsToolTipText(String ttt)
    {
        DOOCSControl.super.setDoocsToolTipText(ttt);
        propertiesTable.setToolTipText(ttt);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Run mode starts a monitor on the address: update time 0 reads on each change, any other
     * reads every updateTime seconds. Restarted by reconnect, so that update time, precision and
     * auto range apply.
     */
    @Override
    public void connect()
    {
        // Disconnecting first leaves at most one monitor however often connect runs.
        disconnect();
        if (values.doocsRunMode && values.fullDoocsAddress != null)
        {
            // The test with 0 is exact; setDoocsUpdateTime keeps only an exact 0.
            values.monitorId = values.eq.get_monitor(new EqAdr(values.fullDoocsAddress), new EqData(), new EqData(),
                    values.doocsUpdateTime == 0.0 ? 1 : 3, values.doocsUpdateTime, this, null);
        }
    }

    /**
     * Copies the monitor's data; the table is filled on the event thread.
     */
    @Override
    public void dataCallback(EqData dataOut, Object userData)
    {
        final int rows;
        final int cols = dataOut.get_numberOfCols();
        if (dataOut.error() != 0)
        {
            // An error is printed only when the previous update had none; each good update clears
            // the message, so a run of errors logs once.
            if (values.errorMessage == null)
            {
                System.out.println(DOOCSParameter.getFullName(this) + ": " + values.fullDoocsAddress + ": " + dataOut.get_string());
            }
            values.errorMessage = dataOut.get_string();
            // No rows on error, so the table is emptied and no element is read.
            rows = 0;
        }
        else
        {
            values.errorMessage = null;
            rows = dataOut.length();
        }
        // From here on "values" is this array, not the Values field used above.
        final float[] values = new float[rows * cols];
        for (int i = 0; i < values.length; i++)
        {
            // Row by row: with 2 columns, element 5 is row 2, column 1. With 0 columns the array
            // is empty, so the loop never divides by zero.
            values[i] = dataOut.get_float_2D(i / cols, i % cols);
        }
        // The model and the table are changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                showValues(rows, cols, values);
            }
        });
    }

    /**
     * Shows rows x cols values (row by row) in the table's text form and, with auto range, takes
     * their smallest and largest value as minimum and maximum.
     */
    void showValues(int rows, int cols, float[] values)
    {
        mda.dims = new int[] { rows, cols };
        // Empty data keeps the previous minimum and maximum.
        if (doocsAutoRange && values.length > 0)
        {
            // The range starts from the first value, not the old range, so it can shrink: {3, -1,
            // 2} gives -1 and 3.
            doocsMinimum = doocsMaximum = values[0];
            for (float v : values)
            {
                doocsMinimum = Math.min(doocsMinimum, v);
                doocsMaximum = Math.max(doocsMaximum, v);
            }
        }
        // Preferred widths are set only when the column count changes.
        if (model.getColumnCount() != cols)
        {
            model.setColumnCount(cols);
            for (int i = 0; doocsHideValues && i < cols; i++)
            {
                // A width equal to the row height makes the hidden-value cells square.
                propertiesTable.getColumnModel().getColumn(i).setPreferredWidth(propertiesTable.getRowHeight());
            }
        }
        model.setRowCount(rows);
        for (int i = 0; i < values.length; i++)
        {
            // Locale.US gives a decimal point whatever the default locale: precision 2 shows
            // 3.14159 as "3.14".
            model.setValueAt(String.format(Locale.US, "%." + doocsFloatPrecision + "f", values[i]), i / cols, i % cols);
        }
        rowHeader.repaint();
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        DOOCSParameter dp[] =
        {
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("floatPrecision", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("rowLabels", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL, "labels of the rows, separated by ';'"),
            new DOOCSParameter("colorStripes", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL, "rows per stripe when no colour map applies"),
            new DOOCSParameter("fillWithColorMap", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("colorMap", jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
            new DOOCSParameter("autoRange", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("minimum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("maximum", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
            new DOOCSParameter("hideValues", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL)
        };
        return dp;
    }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        if (parameter.equalsIgnoreCase("colorMap"))
        {
            // A copy, so a caller can't change the list offered to others.
            return COLOR_MAPS.clone();
        }
        return null;
    }

    /**
     * The update time is kept as setDoocsUpdateTime keeps it.
     */
    @Override
    public void setDOOCSParameter(String parameter, String value)
    {
        DOOCSControl.super.setDOOCSParameter(parameter, value);
        // Every parameter set runs the stored update time through setDoocsUpdateTime again, so the
        // 0.1 floor holds however the generic setter stored it.
        setDoocsUpdateTime(values.doocsUpdateTime);
    }

    /**
     * An empty precision is the default 2.
     */
    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("floatPrecision"))
        {
            // Null or "" gives 2; any other text goes to IntegerParser.
            setDoocsFloatPrecision(value == null || value.isEmpty() ? 2 : IntegerParser.parseInt(value));
        }
        else if (parameter.equalsIgnoreCase("rowLabels"))
        {
            setDoocsRowLabels(value);
        }
        else if (parameter.equalsIgnoreCase("colorStripes"))
        {
            setDoocsColorStripes(IntegerParser.parseInt(value));
        }
        else if (parameter.equalsIgnoreCase("fillWithColorMap"))
        {
            setDoocsFillWithColorMap(Boolean.parseBoolean(value));
        }
        else if (parameter.equalsIgnoreCase("colorMap"))
        {
            setDoocsColorMap(value);
        }
        else if (parameter.equalsIgnoreCase("autoRange"))
        {
            setDoocsAutoRange(Boolean.parseBoolean(value));
        }
        else if (parameter.equalsIgnoreCase("minimum"))
        {
            setDoocsMinimum(Float.parseFloat(value));
        }
        else if (parameter.equalsIgnoreCase("maximum"))
        {
            setDoocsMaximum(Float.parseFloat(value));
        }
        else if (parameter.equalsIgnoreCase("hideValues"))
        {
            setDoocsHideValues(Boolean.parseBoolean(value));
        }
        else
        {
            // False leaves the parameter to the generic handling of DOOCSControl.
            return false;
        }
        return true;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("floatPrecision")) return getDoocsFloatPrecision();
        else if (parameter.equalsIgnoreCase("rowLabels")) return getDoocsRowLabels();
        else if (parameter.equalsIgnoreCase("colorStripes")) return getColorStripes();
        else if (parameter.equalsIgnoreCase("fillWithColorMap")) return getDoocsFillWithColorMap();
        else if (parameter.equalsIgnoreCase("colorMap")) return getDoocsColorMap();
        else if (parameter.equalsIgnoreCase("autoRange")) return getDoocsAutoRange();
        else if (parameter.equalsIgnoreCase("minimum")) return getDoocsMinimum();
        else if (parameter.equalsIgnoreCase("maximum")) return getDoocsMaximum();
        else if (parameter.equalsIgnoreCase("hideValues")) return getDoocsHideValues();
        else return null;
    }

    /**
     * The table covers the component, so it gets the listener too.
     */
    @Override
    public void addDOOCSMouseListener(MouseInputListener ml)
    {
        DOOCSControl.super.addDOOCSMouseListener(ml);
        propertiesTable.addMouseListener(ml);
        propertiesTable.addMouseMotionListener(ml);
    }
}
