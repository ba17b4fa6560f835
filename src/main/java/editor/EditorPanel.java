package editor;

import JalveZo.DOOCSLayeredPane;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * The editor's canvas for one open panel file: it holds the panel's DOOCSLayeredPane.
 */
public class EditorPanel extends JComponent {
    /** what was cut or copied last, for paste */
    public Component cutComponent = null;
    /** the selected component (with several selected, the first) */
    public Component selectionComponent = null;

    private final DOOCSLayeredPane panel;

    public EditorPanel(DOOCSLayeredPane panel) {
        this.panel = panel;
        setLayout(null);
        add(panel);
        panel.setLocation(0, 0);
        setSize(panel.getSize());
    }

    public DOOCSLayeredPane getPanel() {
        return panel;
    }

    @Override
    public Dimension getPreferredSize() {
        return panel.getSize();
    }
}
