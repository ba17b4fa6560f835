package editor.undo;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSTabbedPane;

import editor.events.DOOCSSelectEvent;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class extends AbstractUndoableEdit and adds the required functionality for remembering grouping- and ungrouping-operations.
 */
public class UndoableGroupComponents extends AbstractUndoableEdit {
    /**
     * the events informing listeners about a (un)do-operation
     */
    protected Vector<DOOCSSelectEvent> selectionListener = new Vector<DOOCSSelectEvent>();

    /**
     * the stored data for later undoing/redoing grouping- or ungrouping
     */
    protected Vector<AddRemoveComp> m_changeRem, m_changeAdd;

    /**
     * standard constructor setting stored data
     *
     * @param changeRem the stored data to use for undoing/redoing removing
     * @param changeAdd the stored data to use for undoing/redoing adding
     */
    public UndoableGroupComponents(Vector<AddRemoveComp> changeRem, Vector<AddRemoveComp> changeAdd) {
        // m_changeRem holds what the operation removed and m_changeAdd holds what it added; undo
        // and redo run them in opposite order.
        m_changeRem = changeRem;
        m_changeAdd = changeAdd;
    }

    @Override
    public String getPresentationName() {
        return "JalveZo Grouping and Ungrouping";
    }

    @Override
    public void undo() {
        super.undo();
        // Only the components restored from m_changeRem are reported to listeners.
        DOOCSComponent[] array = new DOOCSComponent[m_changeRem.size()];
        for (int i = 0; i < m_changeAdd.size(); i++) {
            // Entries added by the operation are taken out first, then the removed ones are put
            // back.
            if (m_changeAdd.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_changeAdd.get(i).panel).remove(m_changeAdd.get(i).comp);
            if (m_changeAdd.get(i).panel instanceof DOOCSTabbedPane)
                ((DOOCSTabbedPane) m_changeAdd.get(i).panel).remove(m_changeAdd.get(i).comp);
        }
        for (int i = 0; i < m_changeRem.size(); i++) {
            array[i] = (DOOCSComponent) m_changeRem.get(i).comp;
            if (m_changeRem.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_changeRem.get(i).panel).add(m_changeRem.get(i).comp, m_changeRem.get(i).constraints, m_changeRem.get(i).index);
            if (m_changeRem.get(i).panel instanceof DOOCSTabbedPane)
                ((DOOCSTabbedPane) m_changeRem.get(i).panel).add(m_changeRem.get(i).comp, m_changeRem.get(i).constraints);
        }
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(array);
    }

    @Override
    public void redo() {
        super.redo();

        // The array is sized by m_changeAdd because only those entries are reported after redo.
        DOOCSComponent[] array = new DOOCSComponent[m_changeAdd.size()];
        // Removed entries are taken out before the added ones are inserted, which mirrors the
        // order used in undo.
        for (int i = 0; i < m_changeRem.size(); i++) {
            if (m_changeRem.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_changeRem.get(i).panel).remove(m_changeRem.get(i).comp);
            if (m_changeRem.get(i).panel instanceof DOOCSTabbedPane)
                ((DOOCSTabbedPane) m_changeRem.get(i).panel).remove(m_changeRem.get(i).comp);
        }
        for (int i = 0; i < m_changeAdd.size(); i++) {
            array[i] = (DOOCSComponent) m_changeAdd.get(i).comp;
            if (m_changeAdd.get(i).panel instanceof DOOCSLayeredPane)
                ((DOOCSLayeredPane) m_changeAdd.get(i).panel).add(m_changeAdd.get(i).comp, m_changeAdd.get(i).constraints, m_changeAdd.get(i).index);
            if (m_changeAdd.get(i).panel instanceof DOOCSTabbedPane)
                ((DOOCSTabbedPane) m_changeAdd.get(i).panel).add(m_changeAdd.get(i).comp, m_changeAdd.get(i).constraints);
        }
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
