package editor.undo;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;

import editor.events.DOOCSSelectEvent;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.undo.AbstractUndoableEdit;

import layoutmanager.ScaleConstraints;

/**
 * This class extends AbstractUndoableEdit and adds the required functionality for remembering remove-operations.
 */
public class UndoableRemoveComponent extends AbstractUndoableEdit {
    /**
     * the events informing listeners about a (un)do-operation
     */
    protected Vector<DOOCSSelectEvent> selectionListener = new Vector<DOOCSSelectEvent>();

    /**
     * the stored data for later undoing/redoing removing of one or more components
     */
    protected Vector<AddRemoveComp> m_change;

    /**
     * standard constructor setting stored data. Some constraints for proper working of undo (of removing) are set too.
     *
     * @param change the stored data to use for (un)doing
     */
    public UndoableRemoveComponent(Vector<AddRemoveComp> change) {
        // The constructor writes into the caller's AddRemoveComp entries and replaces any
        // constraints they already held.
        m_change = change;
        for (int i = 0; i < m_change.size(); i++) {
            // The current bounds are stored, for example x=10 y=20 w=100 h=50, so undo can restore
            // the component exactly where it was.
            int x = m_change.get(i).comp.getX();
            int y = m_change.get(i).comp.getY();
            int width = m_change.get(i).comp.getWidth();
            int height = m_change.get(i).comp.getHeight();
            Object m_constraints = new ScaleConstraints(x, y, width, height);
            m_change.get(i).constraints = m_constraints;
        }
    }

    @Override
    public String getPresentationName() {
        return "DOOCSComponent Removement";
    }

    @Override
    public void undo() {
        super.undo();

        // The array is filled in list order, and listeners receive the restored components as the
        // selection.
        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            array[i] = (DOOCSComponent) m_change.get(i).comp;
            if (m_change.get(i).panel instanceof DOOCSLayeredPane) {
                ((DOOCSLayeredPane) m_change.get(i).panel).add(m_change.get(i).comp, m_change.get(i).constraints, 0);
            }
            if (m_change.get(i).panel instanceof DOOCSTabbedPane) {
                // This cast assumes a component held by a DOOCSTabbedPane is a DOOCSTab.
                DOOCSTab comp = ((DOOCSTab) m_change.get(i).comp);
                ((DOOCSTabbedPane) m_change.get(i).panel).add(comp,
                        comp.getIndex(),
                        "", new ImageIcon(), true);
                // The real title and icon are set again after the placeholder add.
                comp.setDoocsTabTitle(comp.getDoocsTabTitle());
                comp.setDoocsIconFile(comp.getDoocsIconFile());
            }
        }
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(array);
    }

    @Override
    public void redo() {
        super.redo();
        for (int i = 0; i < m_change.size(); i++) {
            if (m_change.get(i).panel instanceof DOOCSLayeredPane) {
                ((DOOCSLayeredPane) m_change.get(i).panel).remove(m_change.get(i).comp);
            }
            if (m_change.get(i).panel instanceof DOOCSTabbedPane) {
                ((DOOCSTabbedPane) m_change.get(i).panel).remove(m_change.get(i).comp);
            }
        }
        // After a redo the removed components are gone, so the selection is cleared.
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(new DOOCSComponent[0]);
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
