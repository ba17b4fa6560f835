package editor;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import editor.dialogs.BoundsEditor;
import editor.dialogs.DoocsAddrEditor;
import editor.dialogs.GridSizeEditor;
import editor.dialogs.PointsEditor;
import editor.undo.SetProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import xmlparser.DOOCSParser;

/**
 * The property sheet of the main window: a row for each parameter of the selected component (of
 * the panel when nothing is selected), as far as the chosen level reaches (NORMAL, with EXPERT
 * also the expert rows, with SCALE all). Each row's editor follows the parameter's type, its help
 * is the row's tool tip. An edit is a SetProperty, handed to the undo manager as an
 * UndoableSetProperty, and set with setDOOCSParameter.
 */
public class PropertySheet extends JPanel {
    private final JComboBox<jddd.Levels> level = new JComboBox<jddd.Levels>(jddd.Levels.values());
    private final JPanel rows = new JPanel(new GridBagLayout());
    private EditorPanel epanel = null;

    public PropertySheet() {
        super(new BorderLayout());
        level.setToolTipText("NORMAL shows the usual parameters, EXPERT also the expert ones, SCALE all");
        level.addActionListener(e -> refresh());
        add(level, BorderLayout.NORTH);
        JPanel top = new JPanel(new BorderLayout());
        top.add(rows, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
    }

    /**
     * Shows the parameters of the canvas's selection.
     */
    public void show(EditorPanel ep) {
        epanel = ep;
        refresh();
    }

    /**
     * @return the component whose parameters are shown, or null
     */
    public DOOCSComponent shown() {
        if (epanel == null) {
            return null;
        }
        return (DOOCSComponent) (epanel.selectionComponent != null ? epanel.selectionComponent : epanel.getPanel());
    }

    /**
     * Builds the rows anew from the component's parameters.
     */
    public void refresh() {
        rows.removeAll();
        DOOCSComponent comp = shown();
        int y = 0;
        // With no canvas the sheet is left empty.
        for (DOOCSParameter p : comp == null ? new DOOCSParameter[0] : comp.getDOOCSParameterList()) {
            // Levels are compared by ordinal: NORMAL shows only NORMAL rows, EXPERT adds the
            // expert ones, SCALE shows every row.
            if (p.level.ordinal() > ((jddd.Levels) level.getSelectedItem()).ordinal()) {
                continue;
            }
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = y++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new java.awt.Insets(1, 3, 1, 3);
            JLabel label = new JLabel(p.parameter);
            label.setToolTipText(p.help);
            rows.add(label, c);
            // GridBagLayout copies the constraints on add, so weightx set after the label gives
            // the spare width to the editor column only.
            c.weightx = 1;
            JComponent editor = editor(comp, p);
            editor.setToolTipText(p.help);
            editor.setName(p.parameter);
            rows.add(editor, c);
        }
        rows.revalidate();
        rows.repaint();
    }

    private static String valueOf(DOOCSComponent comp, String parameter) {
        Object v = comp.getDOOCSParameter(parameter);
        return v == null ? "" : v.toString();
    }

    /**
     * Changes a parameter: the change is handed on for undo, then set.
     */
    public void set(DOOCSComponent comp, String parameter, String value) {
        Object old = comp.getDOOCSParameter(parameter);
        // An unchanged value makes no undo step, with null counted as the empty text, so Enter
        // followed by focus loss records one change, not two.
        if (value.equals(old == null ? "" : old.toString())) {
            return;
        }
        Vector<SetProperty> change = new Vector<SetProperty>();
        // The old value is taken before the new one is set, so undo can restore it.
        change.add(new SetProperty(comp, parameter, old == null ? null : old.toString(), value));
        comp.setDOOCSParameter(parameter, value);
        // A bounds parameter also sets the component's initial bounds from the text.
        if (parameter.equalsIgnoreCase("bounds")) {
            comp.setInitialBounds(DOOCSParameter.convertToBounds(value));
        }
        // Values are passed down from the panel again so that the children follow the change.
        DOOCSParser.inherit(epanel.getPanel());
        epanel.addSetPropertyEdit(change);
        epanel.setSelection(epanel.getSelection());
    }

    private JComponent editor(DOOCSComponent comp, DOOCSParameter p) {
        String value = valueOf(comp, p.parameter);
        switch (p.type) {
            case CHOICE:
                String[] allowed = comp.getDOOCSPropertyAllowedValues(p.parameter);
                // A parameter without allowed values gets an empty box.
                JComboBox<String> box = new JComboBox<String>(allowed == null ? new String[0] : allowed);
                box.setSelectedItem(value);
                // The listener is added after the initial selection, so filling the box sets
                // nothing.
                box.addActionListener(e -> set(comp, p.parameter, String.valueOf(box.getSelectedItem())));
                return box;
            case BOOLEAN:
                // Any text but "true", in any case, shows unchecked.
                JCheckBox check = new JCheckBox("", Boolean.parseBoolean(value));
                check.addActionListener(e -> set(comp, p.parameter, String.valueOf(check.isSelected())));
                return check;
            case COLOR:
                return button(comp, p, value, () -> {
                    Color c = JColorChooser.showDialog(this, p.parameter, DOOCSParameter.convertToColor(value));
                    // A cancelled chooser gives null and leaves the value as it is.
                    return c == null ? null : DOOCSParameter.getDoocsColor(c);
                });
            case FONT:
                return button(comp, p, value, () -> chooseFont(p.parameter, value));
            case BOUNDS:
                BoundsEditor bounds = BoundsEditor.getInstance();
                // The dialogs are shared instances; ask loads the current value into them each
                // time.
                return button(comp, p, value, () -> ask(bounds::setText, bounds::showDialog, bounds::getText, value, "x,y,width,height"));
            case POINTS:
                PointsEditor points = PointsEditor.getInstance();
                return button(comp, p, value, () -> ask(points::setText, points::showDialog, points::getText, value, "x1,y1,x2,y2"));
            case GRID:
                GridSizeEditor grid = GridSizeEditor.getInstance();
                return button(comp, p, value, () -> {
                    String g = ask(grid::setText, grid::showDialog, grid::getText, value, "x,y");
                    if (g != null) {
                        // A new grid size is also kept in the start parameters, besides the
                        // parameter itself.
                        StartParameters.getInstance().setGridXY(g);
                    }
                    return g;
                });
            case DOOCSADDRESS:
                JPanel both = new JPanel(new BorderLayout());
                both.add(textField(comp, p, value), BorderLayout.CENTER);
                both.add(button(comp, p, "...", () -> {
                    DoocsAddrEditor addr = DoocsAddrEditor.getInstance();
                    // after the tree is filled, which the dialog's first showing waits for
                    SwingUtilities.invokeLater(() -> addr.setAddr(comp.getFullDoocsAddress()));
                    // Only OK sets the value; any other answer leaves it unchanged.
                    return addr.showDialog(this) == DoocsAddrEditor.OK_OPTION ? addr.getTextFieldAddr() : null;
                }), BorderLayout.EAST);
                return both;
            default:
                return textField(comp, p, value);
        }
    }

    /**
     * A text field that sets the parameter on Enter and when it loses the focus.
     */
    private JTextField textField(DOOCSComponent comp, DOOCSParameter p, String value) {
        JTextField field = new JTextField(value, 12);
        field.addActionListener(e -> set(comp, p.parameter, field.getText()));
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A component no longer in a container has no parent; losing focus then changes
                // nothing.
                if (((Component) comp).getParent() != null) {
                    set(comp, p.parameter, field.getText());
                }
            }
        });
        return field;
    }

    /**
     * A button showing the value that asks for a new one (null: unchanged).
     */
    private JButton button(DOOCSComponent comp, DOOCSParameter p, String text, Supplier<String> ask) {
        // An empty value still gets a blank label, so the button keeps the height of a text line.
        JButton button = new JButton(text.length() == 0 ? " " : text);
        button.setHorizontalAlignment(JButton.LEFT);
        button.addActionListener(e -> {
            String v = ask.get();
            if (v != null) {
                set(comp, p.parameter, v);
            }
        });
        return button;
    }

    /**
     * Shows a dialog of the bounds, points or grid editors; a text it refuses is reported.
     *
     * @return the text entered, or null
     */
    private String ask(Consumer<String> setText, Function<Component, Integer> show, Supplier<String> getText, String value, String form) {
        setText.accept(value);
        // BoundsEditor.OK_OPTION serves as the OK answer for all three editors.
        if (show.apply(this) != BoundsEditor.OK_OPTION) {
            return null;
        }
        String text = getText.get();
        // A refused text is null: it is reported and null is returned, so the value stays.
        if (text == null) {
            JOptionPane.showMessageDialog(this, "Refused: the values must be numbers, " + form, "Property", JOptionPane.ERROR_MESSAGE);
        }
        return text;
    }

    /**
     * Asks for a font's family, style and size.
     *
     * @return "name,style,size", or null
     */
    private String chooseFont(String title, String value) {
        // An empty value starts from the sheet's own font.
        Font f = value.length() == 0 ? getFont() : DOOCSParameter.convertToFont(value);
        JComboBox<String> family = new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // a font not installed here is kept by its name
        family.setEditable(true);
        family.setSelectedItem(f.getName());
        JComboBox<String> style = new JComboBox<String>(new String[] { "plain", "bold", "italic", "bold italic" });
        // The list follows Font's style constants (PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3), so
        // the index is the style.
        style.setSelectedIndex(f.getStyle());
        // Sizes run from 1 to 500; SpinnerNumberModel throws for a font size outside that range.
        JSpinner size = new JSpinner(new SpinnerNumberModel(f.getSize(), 1, 500, 1));
        if (JOptionPane.showConfirmDialog(this, new Object[] { "Family", family, "Style", style, "Size", size }, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        // Example: family Dialog, bold, size 12 gives "Dialog,1,12".
        return family.getSelectedItem() + "," + style.getSelectedIndex() + "," + size.getValue();
    }
}
