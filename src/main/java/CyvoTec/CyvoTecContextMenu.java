/*
 * Builds a settings dialog for one plot and pushes each edit straight back into that plot, so
 * there is no apply or cancel step. The constructor reads the plot's current values to fill the
 * widgets. After that, the listeners send a string key and a string value to
 * plot.setDOOCSParameter on each key release in a text field or each toggle of a wired check box.
 * Text fields use their component name as the key, and check boxes use fixed keys in their
 * handlers. The data table is shared with the plot's address list, and Save Data writes out the
 * data of each visible row's channel.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

import CyvoTec.utils.FileLoadStore;
import CyvoTec.utils.PlotDataTable;
import CyvoTec.utils.PlotDataTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for editing the settings of a plot.
 */
public class CyvoTecContextMenu extends JDialog {
    /**
     * The plot whose parameters fill the widgets when the dialog is built, and which receives
     * every value the handlers send.
     */
    public CyvoTec_2 plot;
    /**
     * Created once per dialog and handed to plot.doocsAdrList in the constructor. The same object
     * is shown on screen as jTable1, so the rows the address list puts in are the rows the user
     * sees and saves.
     */
    public PlotDataTable table;
    /**
     * The table's own model, cast to PlotDataTableModel. saveAllData uses it for the row count,
     * row visibility and each row's channel.
     */
    private PlotDataTableModel tableModel;
    private JCheckBox CheckBoxShowTitle;
    private JCheckBox CheckBoxTitleVisible;
    private JCheckBox CheckBoxXAutoScale;
    private JCheckBox CheckBoxXGrid;
    private JCheckBox CheckBoxXLog;
    private JCheckBox CheckBoxYAutoScale;
    private JCheckBox CheckBoxYGrid;
    private JCheckBox CheckBoxYLog;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButtonSave;
    private JCheckBox jCheckBoxDataTip;
    private JCheckBox jCheckBoxShowLegend;
    private JCheckBox jCheckBoxShowSelection;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JTextField sysMask;
    private JButton titleColor;
    private JButton titleFont;
    private JTextField titleText;
    /**
     * These formatted fields are built with no formatter, and only their text is read. Their
     * component name set in initComponents is the parameter key that keyReleasedHandler sends.
     */
    private JFormattedTextField xDefaultMax;
    private JFormattedTextField xDefaultMin;
    private JFormattedTextField xLimitMax;
    private JFormattedTextField xLimitMin;
    private JFormattedTextField xMax;
    private JFormattedTextField xMin;
    private JFormattedTextField yDefaultMax;
    private JFormattedTextField yDefaultMin;
    private JFormattedTextField yLimitMax;
    private JFormattedTextField yLimitMin;
    private JFormattedTextField yMax;
    private JFormattedTextField yMin;

    /**
     * Builds the whole dialog, including its table, from the plot's current state; the plot must
     * already be able to answer each getDOOCSParameter call made during setup.
     */
    public CyvoTecContextMenu(CyvoTec_2 plot, String title) {
        // The owner frame is looked up from the plot, so the dialog is attached to the window that
        // holds the plot.
        super(DOOCSParameter.getParentFrame(plot), title);
        this.plot = plot;
        this.table = new PlotDataTable();
        // The cast needs PlotDataTable to return a PlotDataTableModel; any other model type throws
        // ClassCastException here, before any widget exists.
        this.tableModel = (PlotDataTableModel) table.getModel();
        // The table is registered with the address list before initComponents, so the list can
        // fill it while the dialog is being built.
        plot.doocsAdrList.setDataTable(table);
        // Must run after table and tableModel are set, because initComponents shows this.table and
        // reads tableModel.
        initComponents();
    }

    /** Creates the components of the dialog and lays them out. */
    private void initComponents() {

        // Every component is created first and set up afterwards, so the layout code further down
        // can refer to any of them.
        jPanel7 = new JPanel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel14 = new JLabel();
        yLimitMax = new JFormattedTextField();
        yLimitMin = new JFormattedTextField();
        jLabel13 = new JLabel();
        yMax = new JFormattedTextField();
        jLabel12 = new JLabel();
        CheckBoxYAutoScale = new JCheckBox();
        CheckBoxYGrid = new JCheckBox();
        CheckBoxYLog = new JCheckBox();
        yMin = new JFormattedTextField();
        jLabel9 = new JLabel();
        yDefaultMax = new JFormattedTextField();
        jLabel11 = new JLabel();
        jLabel10 = new JLabel();
        yDefaultMin = new JFormattedTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        xMin = new JFormattedTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        xDefaultMin = new JFormattedTextField();
        xLimitMin = new JFormattedTextField();
        CheckBoxXAutoScale = new JCheckBox();
        CheckBoxXGrid = new JCheckBox();
        CheckBoxXLog = new JCheckBox();
        jLabel5 = new JLabel();
        xMax = new JFormattedTextField();
        xDefaultMax = new JFormattedTextField();
        xLimitMax = new JFormattedTextField();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        // jTable1 is an alias of the shared table, not a new one; pointing it elsewhere would show
        // a table the address list never fills.
        jTable1 = this.table;
        jButtonSave = new JButton();
        jButton3 = new JButton();
        jLabel1 = new JLabel();
        sysMask = new JTextField();
        jCheckBoxDataTip = new JCheckBox();
        jCheckBoxShowSelection = new JCheckBox();
        jPanel5 = new JPanel();
        CheckBoxShowTitle = new JCheckBox();
        CheckBoxTitleVisible = new JCheckBox();
        titleText = new JTextField();
        titleColor = new JButton();
        titleFont = new JButton();
        jPanel6 = new JPanel();
        jCheckBoxShowLegend = new JCheckBox();
        jButton2 = new JButton();

        jPanel7.setBackground(new Color(204, 204, 204));
        jPanel7.setBorder(BorderFactory.createTitledBorder(null, "Other", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 182, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 182, Short.MAX_VALUE)
        );

        // The dialog's minimum size matches the 1140-pixel width pinned on jPanel1 below, so the
        // content can't be squeezed narrower than its fixed layout.
        setMinimumSize(new java.awt.Dimension(1140, 388));
        jPanel1.setBackground(new Color(224, 224, 224));
        // Min and max width are both 1140, which fixes the main panel's width while its height may
        // still grow.
        jPanel1.setMaximumSize(new java.awt.Dimension(1140, 32767));
        jPanel1.setMinimumSize(new java.awt.Dimension(1140, 0));

        jPanel2.setBackground(new Color(204, 204, 204));
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Y Axis", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));
        jLabel14.setText("Limit Max:");

        // The Y-axis text fields are filled from getDOOCSParameter with the same key they later
        // send under, so a field's text matches the plot's value when the dialog opens. A null
        // return here would throw NullPointerException on toString.
        yLimitMax.setColumns(10);
        yLimitMax.setText(plot.getDOOCSParameter("yLimitMax").toString());
        yLimitMax.setToolTipText("lower limit of the x axis");
        // This name is the key keyReleasedHandler passes to the plot; renaming the component
        // changes which parameter the field writes.
        yLimitMax.setName("yLimitMax");
        // The text is sent on each released key, so typing "12" sends "1" and then "12", and each
        // partial value reaches the plot.
        yLimitMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        yLimitMin.setColumns(10);
        yLimitMin.setText(plot.getDOOCSParameter("yLimitMin").toString());
        yLimitMin.setName("yLimitMin");
        yLimitMin.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel13.setText("Default Max:");
        jLabel13.setToolTipText("default value of the x minimum");
        // The Default labels and fields are disabled, so the default rows are shown greyed out
        // beside the editable Min, Max and Limit rows.
        jLabel13.setEnabled(false);

        yMax.setColumns(10);
        yMax.setText(plot.getDOOCSParameter("yMax").toString());
        yMax.setName("yMax");
        yMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel12.setFont(new Font("Tahoma", 1, 11));
        jLabel12.setText("Y Max:");

        CheckBoxYAutoScale.setBackground(new Color(204, 204, 204));
        CheckBoxYAutoScale.setFont(new Font("Tahoma", 1, 11));
        // The box is checked before its listener is attached. Setting the starting state therefore
        // fires no ItemEvent back to the plot; attaching the listener first would echo the plot's
        // own value back as a write.
        CheckBoxYAutoScale.setSelected(plot.cyvoTecAxisY.getAutoScale());
        CheckBoxYAutoScale.setText("Auto Scale");
        CheckBoxYAutoScale.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxYAutoScale.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxYAutoScale.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                yAutoScaleHandler(evt);
            }
        });

        CheckBoxYGrid.setBackground(new Color(204, 204, 204));
        CheckBoxYGrid.setFont(new Font("Tahoma", 1, 11));
        CheckBoxYGrid.setSelected(plot.cyvoTecAxisY.getHasGrid());
        CheckBoxYGrid.setText("Grid");
        CheckBoxYGrid.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxYGrid.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxYGrid.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                yGridHandler(evt);
            }
        });

        CheckBoxYLog.setBackground(new Color(204, 204, 204));
        CheckBoxYLog.setFont(new Font("Tahoma", 1, 11));
        CheckBoxYLog.setSelected(plot.cyvoTecAxisY.getIsLog());
        CheckBoxYLog.setText("Log");
        CheckBoxYLog.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxYLog.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxYLog.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                yLogHandler(evt);
            }
        });

        yMin.setColumns(10);
        yMin.setText(plot.getDOOCSParameter("yMin").toString());
        yMin.setName("yMin");
        yMin.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel9.setFont(new Font("Tahoma", 1, 11));
        jLabel9.setText("Y Min:");
        jLabel9.setHorizontalTextPosition(SwingConstants.RIGHT);

        yDefaultMax.setColumns(10);
        yDefaultMax.setText(plot.getDOOCSParameter("yDefaultMax").toString());
        yDefaultMax.setToolTipText("lower limit of the x axis");
        // Default fields are disabled. A disabled component does not take keyboard focus, so its
        // key listener does not get typing from the user.
        yDefaultMax.setEnabled(false);
        yDefaultMax.setName("yDefaultMax");
        yDefaultMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel11.setText("Limit Min:");

        jLabel10.setText("Default Min:");
        jLabel10.setToolTipText("default value of the x minimum");
        jLabel10.setEnabled(false);

        yDefaultMin.setColumns(10);
        // yDefaultMin is made read-only as well as disabled, unlike yDefaultMax, which is only
        // disabled.
        yDefaultMin.setEditable(false);
        yDefaultMin.setText(plot.getDOOCSParameter("yDefaultMin").toString());
        yDefaultMin.setEnabled(false);
        yDefaultMin.setName("yDefaultMin");
        yDefaultMin.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        // The Y-axis panel is a grid of three rows (Min/Max, Default, Limit) in five columns:
        // labels, min fields, labels, max fields, check boxes.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The false flag on the min-field column makes it not resizable. The three min fields
        // share one width instead of stretching to the panel, and a fixed 20-pixel gap closes the
        // row.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jLabel9, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .add(GroupLayout.TRAILING, jLabel10)
                    .add(GroupLayout.TRAILING, jLabel11))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(yDefaultMin)
                    .add(yLimitMin)
                    .add(yMin))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jLabel13)
                    .add(GroupLayout.TRAILING, jLabel14)
                    .add(GroupLayout.TRAILING, jLabel12))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(yMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(yDefaultMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(yLimitMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, CheckBoxYAutoScale)
                    .add(GroupLayout.TRAILING, CheckBoxYLog)
                    .add(GroupLayout.TRAILING, CheckBoxYGrid))
                .add(20, 20, 20))
        );
        // Rows are centre-aligned, and the Default and Limit fields are held at 17 pixels high.
        // The trailing container gap absorbs any extra height, so rows stay packed at the top.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel9)
                    .add(yMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel12)
                    .add(yMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(CheckBoxYAutoScale))
                .add(5, 5, 5)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel10)
                    .add(yDefaultMin, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel13)
                    .add(yDefaultMax, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(CheckBoxYLog))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel11)
                    .add(yLimitMin, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel14)
                    .add(yLimitMax, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(CheckBoxYGrid))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The X-axis panel mirrors the Y panel but fills its fields from the axis object instead
        // of from getDOOCSParameter.
        jPanel3.setBackground(new Color(204, 204, 204));
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "X Axis", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));
        jLabel2.setFont(new Font("Tahoma", 1, 11));
        jLabel2.setText("X Min:");
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);

        xMin.setColumns(10);
        // Current min and max go through numberOrDateString, so a history plot shows a
        // date-and-time string here. Editing that text sends the date text, not seconds, under
        // xMin.
        xMin.setText(numberOrDateString(plot.cyvoTecAxisX.actMin));
        xMin.setName("xMin");
        xMin.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel3.setText("Default Min:");
        jLabel3.setToolTipText("default value of the x minimum");
        jLabel3.setEnabled(false);

        jLabel4.setText("Limit Min:");

        xDefaultMin.setColumns(10);
        // Defaults use Double.toString rather than numberOrDateString, so a history plot shows the
        // raw seconds here (for example 1.0E9), even where the Min field shows a date.
        xDefaultMin.setText(Double.toString(plot.cyvoTecAxisX.defaultMin));
        xDefaultMin.setEnabled(false);
        xDefaultMin.setName("xDefaultMin");
        xDefaultMin.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        xLimitMin.setColumns(10);
        // Limits share the date formatting of the current min and max, so both follow the plot
        // type.
        xLimitMin.setText(numberOrDateString(plot.cyvoTecAxisX.limitMin));
        xLimitMin.setToolTipText("lower limit of the x axis");
        xLimitMin.setName("xLimitMin");
        xLimitMin.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        // As on the Y axis, each X check box is filled before its item listener is added, so setup
        // sends nothing to the plot.
        CheckBoxXAutoScale.setBackground(new Color(204, 204, 204));
        CheckBoxXAutoScale.setFont(new Font("Tahoma", 1, 11));
        CheckBoxXAutoScale.setSelected(plot.cyvoTecAxisX.getAutoScale());
        CheckBoxXAutoScale.setText("Auto Scale");
        CheckBoxXAutoScale.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxXAutoScale.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxXAutoScale.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                xAutoScaleHandler(evt);
            }
        });

        CheckBoxXGrid.setBackground(new Color(204, 204, 204));
        CheckBoxXGrid.setFont(new Font("Tahoma", 1, 11));
        CheckBoxXGrid.setSelected(plot.cyvoTecAxisX.getHasGrid());
        CheckBoxXGrid.setText("Grid");
        CheckBoxXGrid.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxXGrid.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxXGrid.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                xGridHandler(evt);
            }
        });
        CheckBoxXGrid.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                propertyChangeBoolHandler(evt);
            }
        });

        CheckBoxXLog.setBackground(new Color(204, 204, 204));
        CheckBoxXLog.setFont(new Font("Tahoma", 1, 11));
        CheckBoxXLog.setSelected(plot.cyvoTecAxisX.getIsLog());
        CheckBoxXLog.setText("Log");
        CheckBoxXLog.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxXLog.setHorizontalTextPosition(SwingConstants.LEADING);
        CheckBoxXLog.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                xLogHandler(evt);
            }
        });

        jLabel5.setFont(new Font("Tahoma", 1, 11));
        jLabel5.setText("X Max:");

        xMax.setColumns(10);
        xMax.setText(numberOrDateString(plot.cyvoTecAxisX.actMax));
        xMax.setName("xMax");
        xMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        xDefaultMax.setColumns(10);
        xDefaultMax.setText(Double.toString(plot.cyvoTecAxisX.defaultMax));
        xDefaultMax.setEnabled(false);
        xDefaultMax.setName("xDefaultMax");
        xDefaultMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        xLimitMax.setColumns(10);
        xLimitMax.setText(numberOrDateString(plot.cyvoTecAxisX.limitMax));
        xLimitMax.setToolTipText("lower limit of the x axis");
        xLimitMax.setName("xLimitMax");
        xLimitMax.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        jLabel6.setText("Default Max:");
        jLabel6.setToolTipText("default value of the x minimum");
        jLabel6.setEnabled(false);

        jLabel7.setText("Limit Max:");

        // Unlike the Y panel, the X labels sit in a trailing-aligned column after a fixed 10-pixel
        // inset, with a fixed 4-pixel gap before the fields. The container gap at the end can grow
        // from 8 pixels to take extra width.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel2)
                    .add(jLabel3)
                    .add(jLabel4))
                .add(4, 4, 4)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(xMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(xDefaultMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(xLimitMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jLabel5)
                    .add(GroupLayout.TRAILING, jLabel6)
                    .add(GroupLayout.TRAILING, jLabel7))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(xMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(xLimitMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(xDefaultMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, CheckBoxXAutoScale)
                    .add(GroupLayout.TRAILING, CheckBoxXLog)
                    .add(GroupLayout.TRAILING, CheckBoxXGrid))
                .addContainerGap(8, Short.MAX_VALUE))
        );
        // The first row aligns the Max label, field and Auto Scale box on one baseline group and
        // the Min label and field on another. Both groups sit in one leading group, so the two
        // halves of the row start at the same top.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel5)
                        .add(xMax, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .add(CheckBoxXAutoScale))
                    .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabel2)
                        .add(xMin, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel3)
                    .add(xDefaultMin, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6)
                    .add(xDefaultMax, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(CheckBoxXLog))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel4)
                    .add(xLimitMin, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel7)
                    .add(xLimitMax, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(CheckBoxXGrid))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );


        // The data panel holds the shared channel table with a row of controls under it.
        jPanel4.setBackground(new Color(204, 204, 204));
        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Data", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));
        // With autoscrolls on, the scroll pane scrolls when the mouse is dragged past its edge.
        jScrollPane1.setAutoscrolls(true);

        jTable1.setModel(tableModel);
        // The table is placed in the scroll pane's viewport, which shows its column header and
        // lets long channel lists scroll.
        jScrollPane1.setViewportView(jTable1);

        jButtonSave.setText("Save Data");
        jButtonSave.setToolTipText("Save all selected (show) data into files");
        // Save Data runs saveAllData on click, which writes the data of each visible table row.
        jButtonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveAllData(evt);
            }
        });

        jButton3.setForeground(new Color(153, 153, 153));
        jButton3.setText("Save Table");
        jButton3.setToolTipText("Not yet implemented: save this table into a file");

        jLabel1.setText("System Mask:");

        // Eight columns gives a narrow field; the mask is read from the plot and sent back through
        // the shared key handler like the axis fields.
        sysMask.setColumns(8);
        // The name is the parameter key keyReleasedHandler sends to the plot.
        sysMask.setText(plot.getDOOCSParameter("sysMask").toString());
        sysMask.setName("sysMask");
        sysMask.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        // Toggling the data tip sends showDataTip as "true" or "false". The box is not filled from
        // the plot, so it opens unchecked.
        this.jCheckBoxDataTip.setBackground(new Color(204, 204, 204));
        this.jCheckBoxDataTip.setText("Show Data Tip");
        this.jCheckBoxDataTip.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.jCheckBoxDataTip.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                jCheckBoxDataTipItemStateChanged(evt);
            }
        });

        this.jCheckBoxShowSelection.setBackground(new Color(204, 204, 204));
        this.jCheckBoxShowSelection.setText("Show Selection");
        this.jCheckBoxShowSelection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);

        // Along the control row, a gap of at least 407 pixels pushes the two save buttons to the
        // right edge. The scroll pane gets a fixed 1110-pixel width on its own row.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sysMask, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(this.jCheckBoxDataTip)
                .add(28, 28, 28)
                .add(this.jCheckBoxShowSelection)
                .addPreferredGap(LayoutStyle.RELATED, 407, Short.MAX_VALUE)
                .add(jButtonSave)
                .add(18, 18, 18)
                .add(jButton3))
            .add(jPanel4Layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 1110, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The scroll pane starts at 125 pixels high and is the only part of the data panel that
        // grows, so extra dialog height goes to the table.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(sysMask, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jButton3)
                    .add(jButtonSave)
                    .add(this.jCheckBoxDataTip)
                    .add(this.jCheckBoxShowSelection)))
        );


        // The title panel holds the title text, two unwired buttons and two check boxes.
        jPanel5.setBackground(new Color(204, 204, 204));
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Title", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));
        CheckBoxShowTitle.setBackground(new Color(204, 204, 204));
        // Filled from plot.showTitle before listeners are added, so opening the dialog does not
        // write showTitle.
        CheckBoxShowTitle.setSelected(plot.showTitle);
        CheckBoxShowTitle.setText("Show Title");
        CheckBoxShowTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The item listener is the one that writes showTitle; the action listener added next calls
        // a handler with an empty body.
        CheckBoxShowTitle.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                CheckBoxShowTitletitleVisibleStateChanged(evt);
            }
        });
        CheckBoxShowTitle.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                CheckBoxShowTitleActionPerformed(evt);
            }
        });

        CheckBoxTitleVisible.setBackground(new Color(204, 204, 204));
        // Both title check boxes start from plot.showTitle and both write the same showTitle key.
        // The most recent toggle of either box decides the value, and the other box keeps its own
        // tick.
        CheckBoxTitleVisible.setSelected(plot.showTitle);
        CheckBoxTitleVisible.setText("Title row visible");
        CheckBoxTitleVisible.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CheckBoxTitleVisible.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                titleVisibleStateChanged(evt);
            }
        });

        // The title field is filled under the key titleText, which is also its component name, so
        // edits go back under the same key.
        titleText.setText(plot.getDOOCSParameter("titleText").toString());
        titleText.setName("titleText");
        titleText.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent evt) {
                titleTextComponentMoved(evt);
            }
        });
        titleText.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent evt) {
                titleTextComponentAdded(evt);
            }
        });
        titleText.addInputMethodListener(new InputMethodListener() {
            @Override
            public void caretPositionChanged(InputMethodEvent evt) {
            }
            @Override
            public void inputMethodTextChanged(InputMethodEvent evt) {
                titleTextInputMethodTextChanged(evt);
            }
        });
        // This key listener is what sends the title to the plot. The component, container and
        // input-method listeners above lead to handlers that change nothing.
        titleText.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent evt) {
                keyReleasedHandler(evt);
            }
        });

        titleColor.setText("Color");
        titleColor.setToolTipText("not yet implemented");

        titleFont.setText("Font");
        titleFont.setToolTipText("not yet implemented");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(titleText, GroupLayout.PREFERRED_SIZE, 249, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(titleColor)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(titleFont)
                .add(19, 19, 19)
                .add(CheckBoxShowTitle)
                .add(16, 16, 16)
                .add(CheckBoxTitleVisible)
                .addContainerGap(15, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(titleText, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(titleColor)
                    .add(titleFont)
                    .add(CheckBoxShowTitle)
                    .add(CheckBoxTitleVisible))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The legend panel holds the Show Legend box and a Font button with no action attached.
        jPanel6.setBackground(new Color(204, 204, 204));
        jPanel6.setBorder(BorderFactory.createTitledBorder(null, "Legend", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, new Font("Arial", 1, 12)));
        // Show Legend is not filled from the plot, so it opens unchecked whatever the plot shows.
        // Its first tick sends showLegend "true".
        jCheckBoxShowLegend.setBackground(new Color(204, 204, 204));
        jCheckBoxShowLegend.setText("Show Legend");
        jCheckBoxShowLegend.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBoxShowLegend.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                ShowLegendStateChanged(evt);
            }
        });

        jButton2.setText("Font");
        jButton2.setToolTipText("not yet implemented");

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // A flexible gap of at least 240 pixels keeps the Font button on the left and the check
        // box on the right.
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel6Layout.createSequentialGroup()
                .add(jButton2)
                .addPreferredGap(LayoutStyle.RELATED, 240, Short.MAX_VALUE)
                .add(jCheckBoxShowLegend)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jCheckBoxShowLegend)
                    .add(jButton2))
                .addContainerGap(7, Short.MAX_VALUE))
        );

        // The main panel stacks three rows: title beside legend, then the Y axis at a fixed 563
        // pixels beside an X axis that takes the remaining width, then the data panel across the
        // full width.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel2, GroupLayout.PREFERRED_SIZE, 563, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the title row and axis row keep their preferred heights, with a fixed 7-pixel
        // gap. The data panel takes any extra height, which the scroll pane inside it then
        // absorbs.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .add(7, 7, 7)
                .add(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The content pane holds only jPanel1 at its preferred width, while its height may stretch
        // down to a bottom container gap.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the dialog to the preferred sizes above, bounded below by the minimum size
        // set earlier.
        pack();
    }

    /**
     * Sends the Show Title box's new state under showTitle as the string "true" or "false".
     */
    private void CheckBoxShowTitletitleVisibleStateChanged(ItemEvent evt) {
        plot.setDOOCSParameter("showTitle",Boolean.toString(this.CheckBoxShowTitle.isSelected()));
    }

    private void titleTextComponentAdded(ContainerEvent evt) {
        int i = 0;
    }

    private void titleTextComponentMoved(ComponentEvent evt) {
    }

    private void titleTextInputMethodTextChanged(InputMethodEvent evt) {
    }

    /**
     * Sends the Title row visible box's state under the same showTitle key as the Show Title box.
     */
    private void titleVisibleStateChanged(ItemEvent evt) {
        plot.setDOOCSParameter("showTitle",Boolean.toString(this.CheckBoxTitleVisible.isSelected()));
    }

    /**
     * Boolean.toString turns the tick into "true" or "false", the string form setDOOCSParameter
     * takes for every value in this class.
     */
    private void yAutoScaleHandler(ItemEvent evt) {
        plot.setDOOCSParameter("yAutoScale", Boolean.toString(this.CheckBoxYAutoScale.isSelected()));
    }

    /**
     * The key is yHasGrid, not the field's name. These check-box keys are fixed strings, unlike
     * text fields, which send under their component name.
     */
    private void yGridHandler(ItemEvent evt) {
        plot.setDOOCSParameter("yHasGrid", Boolean.toString(this.CheckBoxYGrid.isSelected()));
    }

    /**
     * Reads the box's state when the event fires rather than using the event's own state; both
     * agree once the item event is delivered.
     */
    private void xAutoScaleHandler(ItemEvent evt) {
        plot.setDOOCSParameter("xAutoScale", Boolean.toString(this.CheckBoxXAutoScale.isSelected()));
    }

    /**
     * Log scale for the Y axis is sent under yIsLog.
     */
    private void yLogHandler(ItemEvent evt) {
        plot.setDOOCSParameter("yIsLog",Boolean.toString(this.CheckBoxYLog.isSelected()));
    }

    /**
     * Log scale for the X axis is sent under xIsLog.
     */
    private void xLogHandler(ItemEvent evt) {
        plot.setDOOCSParameter("xIsLog",Boolean.toString(this.CheckBoxXLog.isSelected()));
    }

    private void propertyChangeBoolHandler(PropertyChangeEvent evt) {
        plot.setDOOCSParameter(evt.getPropertyName(), Boolean.toString(this.CheckBoxXAutoScale.isSelected()));
    }

    /**
     * Shared by every text field: the field that raised the key event supplies both the parameter
     * key (its name) and the value (its whole current text). No parsing or range check happens
     * here, so the plot receives whatever text is present, including an empty string.
     */
    private void keyReleasedHandler(KeyEvent evt) {
        String value = "";
        String name = evt.getComponent().getName();
        // The cast to JComponent holds for every component wired here, since each of them is a
        // Swing text field.
        JComponent tf = (JComponent) evt.getComponent();
        // JFormattedTextField extends JTextField, so the axis fields, sysMask and titleText all
        // pass this test. A component that is not a text field sends nothing.
        if (tf instanceof JTextField) {
            value = ((JTextField)tf).getText();
            plot.setDOOCSParameter(name, value);
        }
        int i = 1;
   }

    /**
     * Grid for the X axis is sent under xHasGrid.
     */
    private void xGridHandler(ItemEvent evt) {
        plot.setDOOCSParameter("xHasGrid", Boolean.toString(this.CheckBoxXGrid.isSelected()));
    }

    /**
     * The data-tip key is showDataTip.
     */
    private void jCheckBoxDataTipItemStateChanged(ItemEvent evt) {
        plot.setDOOCSParameter("showDataTip", Boolean.toString(this.jCheckBoxDataTip.isSelected()));
    }

    /**
     * The legend key is showLegend.
     */
    private void ShowLegendStateChanged(ItemEvent evt) {
        plot.setDOOCSParameter("showLegend", Boolean.toString(this.jCheckBoxShowLegend.isSelected()));
    }

    private void CheckBoxShowTitleActionPerformed(ActionEvent evt) {
    }


    //The plot counts seconds since 1970 .. make date string
    private String numberOrDateString(double d) {
        // Chooses the X-axis text form by plot type: date and time for history plots, a general
        // number otherwise.
        String tmp;
        // Only a PLOTHIST plot takes the date branch; every other plot type gets the numeric form.
        if (plot.plotType == CyvoTec_2.PlotType.PLOTHIST) {
            // A new GregorianCalendar uses the default time zone, so the shown time is local time,
            // not UTC.
            Calendar cal1 = new GregorianCalendar();
            // The cast to long comes before the multiply, so fractional seconds are dropped. For
            // example, 12.5 becomes 12 and then 12000 ms, losing the half second.
            cal1.setTimeInMillis((long)d * 1000);
            // The pattern gives the day without a leading zero, a two-digit month, a two-digit
            // year and a 24-hour HH:MM time. Seconds are not shown, so two values a few seconds
            // apart look the same.
            tmp = String.format("%te.%tm.%ty %tR",cal1,cal1,cal1,cal1);
        } else {
            // "%g" gives six significant digits, with Locale.ENGLISH keeping a period as decimal
            // point. For example, 0.5 becomes "0.500000" and 1234567.0 becomes "1.23457e+06".
            tmp = String.format(Locale.ENGLISH, "%g",d);
        }
        return(tmp);
    }

    /**
     * Walks every row of the table model and hands each visible row's channel data to
     * FileLoadStore, passing this dialog as the second argument. An empty table saves nothing.
     */
    private void saveAllData(ActionEvent evt) {
        FileLoadStore fs;
        DOOCSChannel c;
        // Rows are read from tableModel, which is the same model the on-screen table shows, so the
        // rows saved are the rows listed.
        for (int i=0; i<tableModel.getRowCount(); i++) {
            // Only rows the model reports as visible are saved; hidden rows are skipped.
            if (tableModel.isVisible(i)) {
                fs = FileLoadStore.getInstance();
                c = tableModel.getChannel(i);
                // A row without a channel is skipped instead of failing. Each channel's
                // dataContainer is saved in a separate call, so several visible rows lead to
                // several saves.
                if (c != null) fs.saveDataToFile(c.dataContainer,this);
            }
        }
    }
}
