package editor.undo;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;

import editor.events.DOOCSSelectEvent;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class extends AbstractUndoableEdit and adds the required functionality for remembering add-operations.
 */
public class UndoableAddComponent extends AbstractUndoableEdit {
    /**
     * the events informing listeners about a (un)do-operation
     */
    protected Vector<DOOCSSelectEvent> selectionListener = new Vector<DOOCSSelectEvent>();

    /**
     * the stored data for later undoing/redoing adding of a component
     */
    protected Vector<AddRemoveComp> m_change;

    /**
     * standard constructor setting stored data
     *
     * @param change the stored data to use for (un)doing
     */
    public UndoableAddComponent(Vector<AddRemoveComp> change) {
        // The vector is kept by reference, so later changes to it by the caller also change what
        // undo and redo act on.
        m_change = change;
    }

    @Override
    public String getPresentationName() {
        return "DOOCSComponent Addition";
    }

    @Override
    public void undo() {
        // super.undo() throws CannotUndoException if this edit cannot be undone, so nothing is
        // removed in that case.
        super.undo();
        // inform listener that nodes are removed
        for (int i = 0; i < m_change.size(); i++) {
            // A panel that is neither a DOOCSLayeredPane nor a DOOCSTabbedPane is skipped
            // silently.
            if (m_change.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_change.get(i).panel).remove(m_change.get(i).comp);
            if (m_change.get(i).panel instanceof DOOCSTabbedPane)
                ((DOOCSTabbedPane) m_change.get(i).panel).remove(m_change.get(i).comp);
        }
        // Listeners get an empty array because the added components are gone and nothing stays
        // selected.
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(new DOOCSComponent[0]);
    }

    @Override
    public void redo() {
        super.redo();
        // This cast assumes every stored comp is a DOOCSComponent; any other type throws
        // ClassCastException.
        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            array[i] = (DOOCSComponent) m_change.get(i).comp;
            if (m_change.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_change.get(i).panel).add(m_change.get(i).comp, m_change.get(i).constraints, 0);
            if (m_change.get(i).panel instanceof DOOCSTabbedPane) {
                ((DOOCSTabbedPane) m_change.get(i).panel).add(m_change.get(i).comp, m_change.get(i).constraints);
                // Resetting the title and icon to their own values re-applies them to the tab
                // after it is re-added.
                DOOCSTab tab = ((DOOCSTab) m_change.get(i).comp);
                tab.setDoocsTabTitle(tab.getDoocsTabTitle());
                tab.setDoocsIconFile(tab.getDoocsIconFile());
            }
        }
        // The re-added components become the new selection.
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(array);
    }

    /**
     * this method is used to add a DOOCSSelectEventListener
     *
     * @param dse the listener
     */
    public void addDOOCSSelectionListener(DOOCSSelectEvent dse) {
        selectionListener.add(dse);
    }
}
