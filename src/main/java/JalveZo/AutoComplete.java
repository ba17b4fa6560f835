package JalveZo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * An editable combo box that completes what is typed: its list holds the names starting with the
 * text typed, and the first of them stands in the field, the part not typed selected.
 */
public class AutoComplete extends JComboBox<String>
{
    private String[] names = new String[0];

    public AutoComplete()
    {
        setEditable(true);
        getEditor().getEditorComponent().addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Only letters, digits, '_' and '.' start a completion, so arrows, Backspace and
                // Delete leave the field as it is and a deleted tail is not filled in again.
                if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyChar() == '_' || e.getKeyChar() == '.')
                {
                    JTextComponent field = (JTextComponent) getEditor().getEditorComponent();
                    // The selected tail is the previous completion, so only the text before the
                    // selection counts as typed.
                    complete(field.getText().substring(0, field.getSelectionStart()));
                    // showPopup needs the box on screen.
                    if (isShowing())
                    {
                        showPopup();
                    }
                }
            }
        });
    }

    /**
     * The names to choose from; the list shows all of them.
     */
    public void setNames(String[] names)
    {
        this.names = names;
        setModel(new DefaultComboBoxModel<String>(names));
    }

    /**
     * Selects the entry at index; a step past either end stays on the end entry.
     */
    @Override
    public void setSelectedIndex(int index)
    {
        // Clamps to the ends, e.g. with 3 items 5 gives 2 and -1 gives 0. With no items both
        // bounds give -1, which clears the selection.
        super.setSelectedIndex(Math.min(Math.max(index, 0), getItemCount() - 1));
    }

    /**
     * @return the popup list of the names
     */
    public JPopupMenu getPopupMenu()
    {
        return (JPopupMenu) getUI().getAccessibleChild(this, 0);
    }

    /**
     * Fills the list with the names starting with the text (case ignored).
     *
     * @return ";name;start;end" for the first of them, the part from start to end not typed, or ""
     *         when no name starts with the text
     */
    public String complete(String text)
    {
        List<String> found = new ArrayList<String>();
        for (String name : names)
        {
            if (name.toUpperCase().startsWith(text.toUpperCase()))
            {
                found.add(name);
            }
        }
        // No match leaves an empty list.
        setModel(new DefaultComboBoxModel<String>(found.toArray(new String[0])));
        if (found.isEmpty())
        {
            // With no match the field keeps just the typed text.
            getEditor().setItem(text);
            return "";
        }
        JTextComponent field = (JTextComponent) getEditor().getEditorComponent();
        field.setText(found.get(0));
        // Typed "ab" with first match "Abcde" shows "Abcde" with 2 to 5 selected and returns
        // ";Abcde;2;5". The typed letters take the name's case.
        field.select(text.length(), found.get(0).length());
        return ";" + found.get(0) + ";" + text.length() + ";" + found.get(0).length();
    }
}
