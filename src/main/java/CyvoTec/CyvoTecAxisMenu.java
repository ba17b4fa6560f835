/*
 * A dialog for editing how a plot draws its axes: the X and Y limits, the auto scale, log and grid
 * flags, the title and, for XY plots, a time or spectrum range. The constructor stores the
 * CyvoTec_2 and then calls initComponents, which fills every widget from that plot's current
 * state, so the plot has to be assigned before initComponents runs. While the dialog is open
 * nothing is written back to the plot. jButton1ActionPerformed reads all fields and compares them
 * with the values captured from the plot. It pushes flags through setDOOCSParameter and limits
 * through setActMinMax, schedules a rescale and disposes the dialog. Cancel and the window close
 * box both dispose it without applying anything.
 */
package CyvoTec;

import JalveZo.MasterScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * This Class represents a Menu for the CyvoTec Axes.
 * The menu contains text fields, check boxes etc. The "OK" Button sets
 * the settings of these fields to the CyvoTec and its Axis.
 */
@SuppressWarnings("serial")
public class CyvoTecAxisMenu extends javax.swing.JDialog {
    
    /**
     * The plot being edited. initComponents reads it to fill the widgets and the OK handler writes
     * to it, so it must be non-null before initComponents is called.
     */
    public CyvoTec_2 plot;
    /**
     * The title passed to the constructor. The constructor copies it into the Title field after
     * initComponents, so it replaces the plot's own title that initComponents put there first.
     */
    public String title;

    /**
     * Starts from getAutoScaleXmax of the X axis. On OK it is stored as the xAutoScaleXmax
     * parameter, but only when the typed X limits equal the old ones.
     */
    private JCheckBox CheckBoxXAutoFixMin;
    /**
     * On OK it is stored as xAutoScale only when the X limits are unchanged, and autoScaleX is
     * then called if it is ticked.
     */
    private JCheckBox CheckBoxXAutoScale;
    /**
     * Lives in the time panel and is read on OK only for XY plots holding history data.
     */
    private JCheckBox CheckBoxXAutoTimeRange;
    /**
     * Unlike the auto scale boxes, the X grid and log boxes are written back on every OK, whether
     * or not the limits changed.
     */
    private JCheckBox CheckBoxXGrid;
    private JCheckBox CheckBoxXLog;
    /**
     * Applied only when the Y limits are left as they were. Any change to yMin or yMax switches Y
     * auto scaling off instead.
     */
    private JCheckBox CheckBoxYAutoScale;
    private JCheckBox CheckBoxYGrid;
    private JCheckBox CheckBoxYLog;
    /**
     * Editable plot title. On OK its text is passed to plot.setTitle unchanged, including an empty
     * string.
     */
    private JTextField Title;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JLabel tLabel1;
    private JLabel tLabel2;
    /**
     * The time range fields in jPanel3. They hold date strings for history data and plain numbers
     * otherwise, and are read on OK only when the plot type is PLOTXY.
     */
    private JFormattedTextField timeMax;
    private JFormattedTextField timeMin;
    /**
     * The X limit fields. On OK each text goes through the X axis' convertDateOrNumber along with
     * that axis' current limit.
     */
    private JFormattedTextField xMax;
    private JFormattedTextField xMin;
    private JFormattedTextField yMax;
    private JFormattedTextField yMin;
    /**
     * Holds the dialog's single binding, which only takes effect when bind is called at the end of
     * initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

    /**
     * Creates new form CyvoTecAxisMenu
     */
    public CyvoTecAxisMenu (java.awt.Frame parent, boolean modal, CyvoTec_2 cyvoTec, String titleText, int posX, int posY) {
        // With modal set to true, setVisible(true) on this dialog does not return to its caller
        // until the dialog is hidden.
        super (parent, modal);
        this.plot = cyvoTec;
        this.title = titleText;
        // initComponents reads plot for every initial value, which is why plot and title are
        // assigned on the lines above it.
        initComponents ();
        // The position is set after initComponents has already packed the dialog, so only its
        // place changes, not its size.
        this.setLocation (posX, posY);
        Title.setText (titleText);
        // jPanel3 holds the time or spectrum range. It is shown under the same PLOTXY test that
        // the OK handler uses before reading those fields.
        if (plot.plotType == CyvoTec_2.PlotType.PLOTXY) {
            jPanel3.setVisible (true);
        }
        else {
            jPanel3.setVisible (false);
        }
    }

    /**
     * Returns the start of the plot's time range as text for timeMin. As a side effect it also
     * sets both unit labels, so it may only be called once tLabel1 and tLabel2 exist.
     */
    public String getTimeStringMin () {
        // Spectrum data is labelled in microseconds and every other data type in seconds. This
        // overwrites the "sec" text that initComponents gives the labels just before.
        if (plot.plotDataType == CyvoTec_2.PlotType.PLOTSPECTRUM) {
            tLabel1.setText ("µs");
            tLabel2.setText ("µs");
        }
        else {
            tLabel1.setText ("sec");
            tLabel2.setText ("sec");
        }
        // For history data the range start is formatted by CyvoTecAxis.dateToString. Otherwise the
        // raw double is printed, for example 2.5 becomes "2.5".
        if (plot.plotDataType == CyvoTec_2.PlotType.PLOTHIST) {
            return CyvoTecAxis.dateToString (plot.getTimeRangeFrom ());
        }
        else {
            return String.valueOf (plot.getTimeRangeFrom ());
        }
    }

    /**
     * The same formatting for the end of the range. It leaves the unit labels alone because
     * getTimeStringMin has already set them.
     */
    public String getTimeStringMax () {
        if (plot.plotDataType == CyvoTec_2.PlotType.PLOTHIST) {
            return CyvoTecAxis.dateToString (plot.getTimeRangeTo ());
        }
        else {
            return String.valueOf (plot.getTimeRangeTo ());
        }
    }

    /**
     * This method is called from within the constructor to init the form.
     */
    @SuppressWarnings ("unchecked")

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents () {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup ();

        jLabel1 = new JLabel ();
        jPanel1 = new JPanel ();
        jLabel12 = new JLabel ();
        yMax = new JFormattedTextField ();
        CheckBoxYAutoScale = new JCheckBox ();
        CheckBoxYLog = new JCheckBox ();
        CheckBoxYGrid = new JCheckBox ();
        yMin = new JFormattedTextField ();
        jLabel9 = new JLabel ();
        jPanel2 = new JPanel ();
        jLabel2 = new JLabel ();
        xMin = new JFormattedTextField ();
        CheckBoxXGrid = new JCheckBox ();
        jLabel5 = new JLabel ();
        xMax = new JFormattedTextField ();
        CheckBoxXLog = new JCheckBox ();
        CheckBoxXAutoScale = new JCheckBox ();
        CheckBoxXAutoFixMin = new JCheckBox ();
        jButton2 = new JButton ();
        jButton1 = new JButton ();
        jPanel3 = new JPanel ();
        tLabel1 = new JLabel ();
        tLabel2 = new JLabel ();
        timeMin = new JFormattedTextField ();
        jLabel3 = new JLabel ();
        jLabel4 = new JLabel ();
        timeMax = new JFormattedTextField ();
        CheckBoxXAutoTimeRange = new JCheckBox ();
        Title = new JTextField ();

        // Closing the window disposes the dialog without running the OK handler, so a close acts
        // like Cancel.
        setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop (true);
        setMaximumSize(new Dimension(856, 706));
        setMinimumSize(new Dimension(428, 353));
        setPreferredSize(new Dimension(428, 353));
        // The dialog cannot be resized, and pack below takes the preferred size set on the line
        // above as the dialog's size.
        setResizable (false);

        jLabel1.setText ("Title:");

        jPanel1.setBorder (BorderFactory.createLineBorder (new Color (102, 102, 102), 2));

        jLabel12.setBackground (new Color (204, 204, 204));
        jLabel12.setFont (new Font ("Tahoma", 1, 11));
        jLabel12.setText ("Y Max:");

        yMax.setColumns(10);
        // yMax is formatted by the Y axis' numberToString, the counterpart of the
        // convertDateOrNumber call that reads it back on OK.
        this.yMax.setText (plot.cyvoTecAxisY.numberToString (plot.cyvoTecAxisY.getMax ()));
        this.yMax.setName ("yMax");
        yMax.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                yMaxkeyReleasedHandler (evt);
            }
        });

        CheckBoxYAutoScale.setFont (new Font ("Tahoma", 1, 11));
        // Each Y check box starts from the matching getter of plot.cyvoTecAxisY, so an untouched
        // box writes back the value it was given.
        CheckBoxYAutoScale.setSelected (plot.cyvoTecAxisY.getAutoScale ());
        CheckBoxYAutoScale.setText ("Auto Scale");
        CheckBoxYAutoScale.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxYAutoScale.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxYAutoScale.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxYAutoScaleyAutoScaleHandler (evt);
            }
        });

        CheckBoxYLog.setFont (new Font ("Tahoma", 1, 11));
        CheckBoxYLog.setSelected (plot.cyvoTecAxisY.getIsLog ());
        CheckBoxYLog.setText ("Log");
        CheckBoxYLog.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxYLog.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxYLog.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxYLogyLogHandler (evt);
            }
        });

        CheckBoxYGrid.setFont (new Font ("Tahoma", 1, 11));
        CheckBoxYGrid.setSelected (plot.cyvoTecAxisY.getHasGrid ());
        CheckBoxYGrid.setText ("Grid");
        CheckBoxYGrid.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxYGrid.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxYGrid.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxYGridyGridHandler (evt);
            }
        });
        CheckBoxYGrid.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                CheckBoxYGridActionPerformed (evt);
            }
        });

        yMin.setColumns(10);
        // yMin is filled from the plot's "yMin" parameter through toString, while yMax above reads
        // the Y axis getter.
        this.yMin.setText (plot.getDOOCSParameter ("yMin").toString ());
        this.yMin.setName ("yMin");
        yMin.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                yMinkeyReleasedHandler (evt);
            }
        });

        jLabel9.setFont (new Font ("Tahoma", 1, 11));
        jLabel9.setText ("Y Min:");
        jLabel9.setHorizontalTextPosition (SwingConstants.RIGHT);

        // In the Y panel the two labels share one right-aligned column and the two fields share
        // the next. The three check boxes are aligned to the trailing edge.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout (jPanel1Layout);
        jPanel1Layout.setHorizontalGroup (
            jPanel1Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel1Layout.createSequentialGroup ()
                .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addGroup (jPanel1Layout.createSequentialGroup ()
                        .addGap (18, 18, 18)
                        .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                            .addComponent (jLabel12, GroupLayout.Alignment.TRAILING)
                            .addComponent (jLabel9, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                            .addComponent (yMax)
                            .addComponent (yMin, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.TRAILING)
                        .addComponent (CheckBoxYLog)
                        .addComponent (CheckBoxYAutoScale)
                        .addComponent (CheckBoxYGrid)))
                .addContainerGap ())
        );
        // Top to bottom the panel holds the yMax row, the auto scale, log and grid boxes, and then
        // the yMin row. The yMin field therefore sits below the boxes.
        jPanel1Layout.setVerticalGroup (
            jPanel1Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel1Layout.createSequentialGroup ()
                .addGap (8, 8, 8)
                .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (yMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (jLabel12))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (CheckBoxYAutoScale)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (CheckBoxYLog)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (CheckBoxYGrid)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (jPanel1Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (yMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (jLabel9))
                .addContainerGap (33, Short.MAX_VALUE))
        );

        // The true argument gives the X panel a rounded line border, while the Y and time panels
        // use plain line borders.
        jPanel2.setBorder (new LineBorder (new Color (102, 102, 102), 2, true));

        jLabel2.setBackground (new Color (204, 204, 204));
        jLabel2.setFont (new Font ("Tahoma", 1, 11));
        jLabel2.setText ("X Min:");
        jLabel2.setHorizontalTextPosition (SwingConstants.RIGHT);

        xMin.setColumns(10);
        // xMin is filled from the X axis minimum, formatted by the same axis that parses it back
        // on OK.
        this.xMin.setText (plot.cyvoTecAxisX.numberToString (plot.cyvoTecAxisX.getMin ()));
        this.xMin.setName ("xMin");
        xMin.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                xMinActionPerformed (evt);
            }
        });
        xMin.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                xMinkeyReleasedHandler (evt);
            }
        });

        CheckBoxXGrid.setFont (new Font ("Tahoma", 1, 11));
        // The X grid, log and auto scale boxes start from the X axis getters, as the Y boxes do.
        CheckBoxXGrid.setSelected (plot.cyvoTecAxisX.getHasGrid ());
        CheckBoxXGrid.setText ("Grid");
        CheckBoxXGrid.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxXGrid.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxXGrid.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxXGridxGridHandler (evt);
            }
        });
        CheckBoxXGrid.addPropertyChangeListener (new PropertyChangeListener () {
            @Override
            public void propertyChange (PropertyChangeEvent evt) {
                CheckBoxXGridpropertyChangeBoolHandler (evt);
            }
        });

        jLabel5.setBackground (new Color (204, 204, 204));
        jLabel5.setFont (new Font ("Tahoma", 1, 11));
        jLabel5.setText ("X Max:");

        xMax.setColumns(10);
        this.xMax.setText (plot.cyvoTecAxisX.numberToString (plot.cyvoTecAxisX.getMax ()));
        this.xMax.setName ("xMax");
        xMax.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                xMaxkeyReleasedHandler (evt);
            }
        });

        CheckBoxXLog.setFont (new Font ("Tahoma", 1, 11));
        CheckBoxXLog.setSelected (plot.cyvoTecAxisX.getIsLog ());
        CheckBoxXLog.setText ("Log");
        CheckBoxXLog.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxXLog.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxXLog.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxXLogxLogHandler (evt);
            }
        });

        CheckBoxXAutoScale.setFont (new Font ("Tahoma", 1, 11));
        CheckBoxXAutoScale.setSelected (plot.cyvoTecAxisX.getAutoScale ());
        CheckBoxXAutoScale.setText ("Auto Scale");
        CheckBoxXAutoScale.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxXAutoScale.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxXAutoScale.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxXAutoScalexAutoScaleHandler (evt);
            }
        });
        CheckBoxXAutoScale.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                CheckBoxXAutoScaleActionPerformed (evt);
            }
        });

        CheckBoxXAutoFixMin.setFont (new Font ("Tahoma", 1, 11));
        // The "Fix Xmin" box takes its starting state from getAutoScaleXmax. The OK handler writes
        // it back under the key xAutoScaleXmax.
        CheckBoxXAutoFixMin.setSelected (plot.cyvoTecAxisX.getAutoScaleXmax ());
        CheckBoxXAutoFixMin.setText ("Fix Xmin");
        CheckBoxXAutoFixMin.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxXAutoFixMin.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxXAutoFixMin.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxXAutoFixMinxAutoScaleHandler (evt);
            }
        });
        CheckBoxXAutoFixMin.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                CheckBoxXAutoFixMinActionPerformed (evt);
            }
        });

        // The X panel has two columns. On the left are xMin with the auto scale and fix boxes, on
        // the right xMax with the log and grid boxes, which are kept 70 pixels apart.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout (jPanel2Layout);
        jPanel2Layout.setHorizontalGroup (
            jPanel2Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel2Layout.createSequentialGroup ()
                .addContainerGap ()
                .addGroup (jPanel2Layout.createParallelGroup (GroupLayout.Alignment.LEADING, false)
                    .addGroup (jPanel2Layout.createSequentialGroup ()
                        .addComponent (jLabel2)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (xMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup (jPanel2Layout.createSequentialGroup ()
                        .addComponent (CheckBoxXAutoScale)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent (CheckBoxXAutoFixMin)))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup (jPanel2Layout.createParallelGroup (GroupLayout.Alignment.TRAILING)
                    .addGroup (jPanel2Layout.createSequentialGroup ()
                        .addComponent (jLabel5)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (xMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup (jPanel2Layout.createSequentialGroup ()
                        .addComponent (CheckBoxXLog)
                        .addGap (70, 70, 70)
                        .addComponent (CheckBoxXGrid)))
                .addContainerGap ())
        );
        // One baseline row holds both X fields with their labels, and a second row holds all four
        // X check boxes.
        jPanel2Layout.setVerticalGroup (
            jPanel2Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel2Layout.createSequentialGroup ()
                .addContainerGap ()
                .addGroup (jPanel2Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (jLabel2)
                    .addComponent (xMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (xMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (jLabel5))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (jPanel2Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (CheckBoxXAutoScale)
                    .addComponent (CheckBoxXLog)
                    .addComponent (CheckBoxXGrid)
                    .addComponent (CheckBoxXAutoFixMin))
                .addContainerGap (16, Short.MAX_VALUE))
        );

        jButton2.setText ("Cancel");
        // A READ_WRITE auto binding between the dialog's enabled property and the Cancel button's
        // actionCommand. It is only added to the group here and starts working when
        // bindingGroup.bind() runs below.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding (org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create ("${enabled}"), jButton2, org.jdesktop.beansbinding.BeanProperty.create ("actionCommand"));
        bindingGroup.addBinding (binding);
        jButton2.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                jButton2ActionPerformed (evt);
            }
        });

        jButton1.setText ("OK");
        jButton1.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                jButton1ActionPerformed (evt);
            }
        });

        jPanel3.setBorder (BorderFactory.createLineBorder (new Color (153, 153, 153)));

        // Default unit text. It is replaced a few lines later by getTimeStringMin when the plot
        // holds spectrum data.
        tLabel1.setText ("sec");

        tLabel2.setText ("sec");

        timeMin.setColumns(10);
        // getTimeStringMin is called here, after both unit labels have been created and given
        // their default text, because it overwrites that text.
        this.timeMin.setText (getTimeStringMin ());
        this.timeMin.setName ("xMin");
        timeMin.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                timeMinActionPerformed (evt);
            }
        });
        timeMin.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                timeMinkeyReleasedHandler (evt);
            }
        });

        jLabel3.setText ("Time range from:");

        jLabel4.setText ("Time range to:");

        timeMax.setColumns(10);
        // timeMax comes from the range end formatted the same way as timeMin, so the pair always
        // shares one format.
        this.timeMax.setText (getTimeStringMax ());
        this.timeMax.setName ("xMax");
        timeMax.addKeyListener (new KeyAdapter () {
            @Override
            public void keyReleased (KeyEvent evt) {
                timeMaxkeyReleasedHandler (evt);
            }
        });

        // The font matches the other check boxes, which all use bold Tahoma 11.
        CheckBoxXAutoTimeRange.setFont (new Font ("Tahoma", 1, 11));
        // The auto time range box starts from plot.autoScaleXYtimeRange. On OK it is written back
        // to plot.autoScaleXYtimeRange.
        CheckBoxXAutoTimeRange.setSelected (plot.autoScaleXYtimeRange);
        CheckBoxXAutoTimeRange.setText ("Auto Time Range");
        CheckBoxXAutoTimeRange.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        CheckBoxXAutoTimeRange.setHorizontalTextPosition (SwingConstants.LEADING);
        CheckBoxXAutoTimeRange.addItemListener (new ItemListener () {
            @Override
            public void itemStateChanged (ItemEvent evt) {
                CheckBoxXAutoTimeRangexAutoScaleHandler (evt);
            }
        });
        CheckBoxXAutoTimeRange.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                CheckBoxXAutoTimeRangeActionPerformed (evt);
            }
        });

        // The time panel stacks the "from" label, the timeMin field with its unit, the "to" label,
        // the timeMax field with its unit, and then the auto time range box.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout (jPanel3Layout);
        jPanel3Layout.setHorizontalGroup (
            jPanel3Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel3Layout.createSequentialGroup ()
                .addContainerGap ()
                .addGroup (jPanel3Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent (jLabel3)
                    .addGroup (jPanel3Layout.createSequentialGroup ()
                        .addComponent (timeMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (tLabel1))
                    .addComponent (jLabel4)
                    .addGroup (jPanel3Layout.createSequentialGroup ()
                        .addGroup (jPanel3Layout.createParallelGroup (GroupLayout.Alignment.TRAILING)
                            .addComponent (CheckBoxXAutoTimeRange)
                            .addComponent (timeMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (tLabel2)))
                .addContainerGap (24, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup (
            jPanel3Layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (jPanel3Layout.createSequentialGroup ()
                .addContainerGap ()
                .addComponent (jLabel3)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (jPanel3Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (timeMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (tLabel1))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jLabel4)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (jPanel3Layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (timeMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (tLabel2))
                .addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent (CheckBoxXAutoTimeRange)
                .addContainerGap (35, Short.MAX_VALUE))
        );

        // The title field is grey and uses its own font. Its text set here is replaced by the
        // constructor once initComponents returns.
        Title.setBackground (new Color (204, 204, 204));
        Title.setFont (new Font ("Lucida Grande", 0, 12));
        // The plot's own title is shown first. The constructor then sets titleText over it.
        Title.setText(plot.getTitle());
        Title.addActionListener (new ActionListener () {
            @Override
            public void actionPerformed (ActionEvent evt) {
                TitleActionPerformed (evt);
            }
        });

        // The content pane places the title row on top, the Y panel beside the time panel, the X
        // panel at full width below them, and Cancel and OK at the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane ());
        getContentPane ().setLayout (layout);
        layout.setHorizontalGroup (
            layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (layout.createSequentialGroup ()
                .addContainerGap ()
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent (jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup (layout.createSequentialGroup ()
                        .addComponent (jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup (GroupLayout.Alignment.TRAILING, layout.createSequentialGroup ()
                        .addComponent (jLabel1)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (Title, GroupLayout.PREFERRED_SIZE, 347, GroupLayout.PREFERRED_SIZE))
                    .addGroup (GroupLayout.Alignment.TRAILING, layout.createSequentialGroup ()
                        .addComponent (jButton2)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent (jButton1, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap ())
        );
        // The Y panel and the time panel share one row, and below it the X panel keeps its
        // preferred height.
        layout.setVerticalGroup (
            layout.createParallelGroup (GroupLayout.Alignment.LEADING)
            .addGroup (layout.createSequentialGroup ()
                .addContainerGap ()
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (Title, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent (jLabel1))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent (jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent (jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addComponent (jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                    .addComponent (jButton1)
                    .addComponent (jButton2))
                .addContainerGap (-1, Short.MAX_VALUE))
        );

        // linkSize gives the Y panel and the time panel the same height, so their row lines up.
        layout.linkSize (SwingConstants.VERTICAL, new Component[] {jPanel1, jPanel3});

        // Activates the Cancel-button binding added earlier. Bindings added to a group do nothing
        // until the group is bound.
        bindingGroup.bind ();

        // pack sizes the dialog from its preferred size. This happens before the constructor sets
        // the location.
        pack ();
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="Functions to react to user actions">
    private void yMaxkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_yMaxkeyReleasedHandler
        String value = "";

        String key = evt.getComponent ().getName ();
        JComponent tf = (JComponent) evt.getComponent ();

        if (tf instanceof JTextField) {
            value = ((JTextField) tf).getText ();
        }

        int i = 1;
    }//GEN-LAST:event_yMaxkeyReleasedHandler

    private void yMinkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_yMinkeyReleasedHandler
        String value = "";

        String key = evt.getComponent ().getName ();
        JComponent tf = (JComponent) evt.getComponent ();

        if (tf instanceof JTextField) {
            value = ((JTextField) tf).getText ();
        }

        int i = 1;
    }//GEN-LAST:event_yMinkeyReleasedHandler

    private void CheckBoxYAutoScaleyAutoScaleHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxYAutoScaleyAutoScaleHandler
    }//GEN-LAST:event_CheckBoxYAutoScaleyAutoScaleHandler

    private void CheckBoxYLogyLogHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxYLogyLogHandler
    }//GEN-LAST:event_CheckBoxYLogyLogHandler

    private void CheckBoxYGridyGridHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxYGridyGridHandler
    }//GEN-LAST:event_CheckBoxYGridyGridHandler

    private void xMinkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_xMinkeyReleasedHandler
        String value = "";

        String key = evt.getComponent ().getName ();
        JComponent tf = (JComponent) evt.getComponent ();

        if (tf instanceof JTextField) {
            value = ((JTextField) tf).getText ();
        }

        int i = 1;
    }//GEN-LAST:event_xMinkeyReleasedHandler

    private void xMaxkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_xMaxkeyReleasedHandler
        String value = "";

        String key = evt.getComponent ().getName ();
        JComponent tf = (JComponent) evt.getComponent ();

        if (tf instanceof JTextField) {
            value = ((JTextField) tf).getText ();
        }

        int i = 1;
    }//GEN-LAST:event_xMaxkeyReleasedHandler

    private void CheckBoxXAutoScalexAutoScaleHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxXAutoScalexAutoScaleHandler
    }//GEN-LAST:event_CheckBoxXAutoScalexAutoScaleHandler

    private void CheckBoxXLogxLogHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxXLogxLogHandler
    }//GEN-LAST:event_CheckBoxXLogxLogHandler

    private void CheckBoxXGridxGridHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxXGridxGridHandler
    }//GEN-LAST:event_CheckBoxXGridxGridHandler

    private void CheckBoxXGridpropertyChangeBoolHandler (PropertyChangeEvent evt) {//GEN-FIRST:event_CheckBoxXGridpropertyChangeBoolHandler
    }//GEN-LAST:event_CheckBoxXGridpropertyChangeBoolHandler

    /**
     * This method gets called by the OK Button in the Plot Axes Menu.
     */
    private void jButton1ActionPerformed (ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The old X limits and duration are captured before anything is changed, so every
        // comparison below sees the state from before this handler ran.
        double minOld = plot.cyvoTecAxisX.getMin ();
        double maxOld = plot.cyvoTecAxisX.getMax ();
        double oldDuration = plot.cyvoTecAxisX.getDuration ();
        // Both X texts are converted by the X axis, with that axis' current min and max passed in
        // as second arguments.
        double d = plot.cyvoTecAxisX.convertDateOrNumber (xMin.getText (), plot.cyvoTecAxisX.getMin ());
        double d1 = plot.cyvoTecAxisX.convertDateOrNumber (xMax.getText (), plot.cyvoTecAxisX.getMax ());

        // The doubles are compared exactly. For example, with old limits 0 and 10 left as they
        // are, the auto scale flags are stored and autoScaleX runs if that box is ticked. Typing
        // 20 as the maximum skips the flags and takes the else branch.
        if (d == minOld && d1 == maxOld) {
           plot.setDOOCSParameter ("xAutoScale", Boolean.toString (CheckBoxXAutoScale.isSelected ()));
           plot.setDOOCSParameter ("xAutoScaleXmax", Boolean.toString (CheckBoxXAutoFixMin.isSelected ()));
            if (CheckBoxXAutoScale.isSelected ()) {
                plot.autoScaleX ();
            }
        }
        else {
            // Integer division gives whole seconds from the system clock, for example 12,345 ms
            // gives 12.
            long T = System.currentTimeMillis () / 1000;
            // X auto scaling is switched off only when the new maximum lies below that second
            // count. Otherwise its current setting is kept.
            if (T > d1) {
                plot.cyvoTecAxisX.setAutoScale (false);
            }
            // Whenever the typed X limits differ from the old ones, MasterScale.scaleAll is called
            // with this plot.
            MasterScale.scaleAll (plot);
        }
        // The converted X limits are applied in both branches, after the flags have been handled.
        plot.cyvoTecAxisX.setActMinMax (d, d1);

        // Log and grid are stored as "true" or "false" strings on every OK.
        plot.setDOOCSParameter ("xIsLog", Boolean.toString (CheckBoxXLog.isSelected ()));
        plot.setDOOCSParameter ("xHasGrid", Boolean.toString (CheckBoxXGrid.isSelected ()));

        // The Y axis goes through the same steps, reusing minOld, maxOld, d and d1 with Y axis
        // values.
        minOld = plot.cyvoTecAxisY.getMin ();
        maxOld = plot.cyvoTecAxisY.getMax ();
        d = plot.cyvoTecAxisY.convertDateOrNumber (yMin.getText (), plot.cyvoTecAxisY.getMin ());
        d1 = plot.cyvoTecAxisY.convertDateOrNumber (yMax.getText (), plot.cyvoTecAxisY.getMax ());

        // Unlike X, a change to either Y limit always switches Y auto scaling off, with no clock
        // check and no scaleAll call.
        if (d == minOld && d1 == maxOld) {
            plot.setDOOCSParameter ("yAutoScale", Boolean.toString (CheckBoxYAutoScale.isSelected ()));
            if (CheckBoxYAutoScale.isSelected ()) {
                plot.autoScaleY ();
            }
        }
        else {
            plot.cyvoTecAxisY.setAutoScale (false);
        }

        // The Y limits are applied after the flag handling, the same order as for X.
        plot.cyvoTecAxisY.setActMinMax (d, d1);

        plot.setDOOCSParameter ("yIsLog", Boolean.toString (CheckBoxYLog.isSelected ()));
        plot.setDOOCSParameter ("yHasGrid", Boolean.toString (CheckBoxYGrid.isSelected ()));
        // Sets the title last among the axis settings, from the text field even when it was not
        // edited.
        plot.setTitle (Title.getText ());

        // Time and spectrum fields are only read for XY plots, the same test that made jPanel3
        // visible.
        if (plot.plotType == CyvoTec_2.PlotType.PLOTXY) {
            if (plot.plotDataType == CyvoTec_2.PlotType.PLOTHIST) {
                double t;
                // Both time texts are converted by CyvoTecAxis.convertDate, with the plot's
                // current range ends passed in as second arguments.
                d = CyvoTecAxis.convertDate (timeMin.getText (), plot.getTimeRangeFrom ());
                d1 = CyvoTecAxis.convertDate (timeMax.getText (), plot.getTimeRangeTo ());
                t = System.currentTimeMillis () / 1000.0;
                // The auto time range flag is stored before the comparison, so it changes even
                // when neither time field was edited.
                plot.autoScaleXYtimeRange = CheckBoxXAutoTimeRange.isSelected ();
                // If either end differs, the typed ends are stored only when auto time range is
                // off. The duration follows the typed span either way.
                if (plot.getTimeRangeFrom () != d || plot.getTimeRangeTo () != d1) {
                    if (plot.autoScaleXYtimeRange == false) {
                        plot.setTimeRangeFrom (d);
                        plot.setTimeRangeTo (d1);
                    }
                    // Math.abs makes the span independent of order. From 100 to 160 and from 160
                    // to 100 both give 60, and setDurationInternal runs only when 60 differs from
                    // the old duration.
                    if (oldDuration != Math.abs (d1 - d)) {
                        plot.cyvoTecAxisX.setDurationInternal (Math.abs (d1 - d));
                    }
                }
            }
            else if (plot.plotDataType == CyvoTec_2.PlotType.PLOTSPECTRUM) {
                // Spectrum values must be plain numbers. Other text leaves the spectrum range as
                // it is.
                try {
                    // The two parses share one try block, so one unreadable field sends both ends
                    // back to the current spectrum range. For example "1.5" with "abc" leaves the
                    // range as it was.
                    d = Double.parseDouble (timeMin.getText ());
                    d1 = Double.parseDouble (timeMax.getText ());
                }
                catch (NumberFormatException e) {
                    d = plot.getSpectRangeFrom ();
                    d1 = plot.getSpectRangeTo ();
                }
                // setSpectRange is called only when at least one end actually differs from the
                // plot's current spectrum range.
                if (plot.getSpectRangeFrom () != d || plot.getSpectRangeTo () != d1) {
                    plot.setSpectRange (d, d1);
                }
            }
        }
        // One rescale is scheduled after all axis, title and range changes, and then the dialog is
        // hidden and released.
        plot.scheduleRescale ();
        setVisible (false);
        this.dispose ();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Cancel hides and disposes the dialog without touching the plot, so every edit made in it is
     * dropped.
     */
    private void jButton2ActionPerformed (ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        setVisible (false);
        this.dispose ();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void CheckBoxYGridActionPerformed (ActionEvent evt) {//GEN-FIRST:event_CheckBoxYGridActionPerformed
    }//GEN-LAST:event_CheckBoxYGridActionPerformed

    private void xMinActionPerformed (ActionEvent evt) {//GEN-FIRST:event_xMinActionPerformed
    }//GEN-LAST:event_xMinActionPerformed

    private void TitleActionPerformed (ActionEvent evt) {//GEN-FIRST:event_TitleActionPerformed
    }//GEN-LAST:event_TitleActionPerformed

    private void timeMinActionPerformed (ActionEvent evt) {//GEN-FIRST:event_timeMinActionPerformed
    }//GEN-LAST:event_timeMinActionPerformed

    private void timeMinkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_timeMinkeyReleasedHandler
    }//GEN-LAST:event_timeMinkeyReleasedHandler

    private void timeMaxkeyReleasedHandler (KeyEvent evt) {//GEN-FIRST:event_timeMaxkeyReleasedHandler
    }//GEN-LAST:event_timeMaxkeyReleasedHandler

    private void CheckBoxXAutoFixMinxAutoScaleHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxXAutoFixMinxAutoScaleHandler
    }//GEN-LAST:event_CheckBoxXAutoFixMinxAutoScaleHandler

    private void CheckBoxXAutoFixMinActionPerformed (ActionEvent evt) {//GEN-FIRST:event_CheckBoxXAutoFixMinActionPerformed
    }//GEN-LAST:event_CheckBoxXAutoFixMinActionPerformed

    private void CheckBoxXAutoScaleActionPerformed (ActionEvent evt) {//GEN-FIRST:event_CheckBoxXAutoScaleActionPerformed
    }//GEN-LAST:event_CheckBoxXAutoScaleActionPerformed

    private void CheckBoxXAutoTimeRangexAutoScaleHandler (ItemEvent evt) {//GEN-FIRST:event_CheckBoxXAutoTimeRangexAutoScaleHandler
    }//GEN-LAST:event_CheckBoxXAutoTimeRangexAutoScaleHandler

    private void CheckBoxXAutoTimeRangeActionPerformed (ActionEvent evt) {//GEN-FIRST:event_CheckBoxXAutoTimeRangeActionPerformed
    }//GEN-LAST:event_CheckBoxXAutoTimeRangeActionPerformed
// </editor-fold>

    /**
     * @param args the command line arguments
     */
    public static void main (String args[]) {
        // The dialog is built on the event dispatch thread, where Swing components are meant to be
        // created.
        java.awt.EventQueue.invokeLater (new Runnable () {
            @Override
            public void run () {
                // The constructor reads the plot during initComponents, so the launcher gives it an
                // empty spectrum plot.
                CyvoTecAxisMenu dialog = new CyvoTecAxisMenu (new javax.swing.JFrame (), true, new CyvoTecSpectrum (), "Test", 100, 100);
                // Closing this launcher's dialog ends the whole JVM, so the program stops with its
                // only window.
                dialog.addWindowListener (new java.awt.event.WindowAdapter () {
                    @Override
                    public void windowClosing (java.awt.event.WindowEvent e) {
                        System.out.println ("CyvoTecAxisMenu System.exit(0)");
                        System.exit (0);
                    }
                });
                // Because the dialog is modal, this call returns only after the dialog is hidden,
                // and events keep being dispatched while it is open.
                dialog.setVisible (true);
            }
        });
    }
}
