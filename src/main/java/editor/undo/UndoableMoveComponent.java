package editor.undo;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;

import editor.events.DOOCSSelectEvent;

import java.awt.Component;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class extends AbstractUndoableEdit and adds the required functionality for remembering moving operations.
 */
public class UndoableMoveComponent extends AbstractUndoableEdit {
    /**
     * the events informing listeners about a (un)do-operation
     */
    protected Vector<DOOCSSelectEvent> selectionListener = new Vector<DOOCSSelectEvent>();

    /**
     * the stored data for later undoing/redoing moving of one or more components
     */
    protected Vector<MoveComp> m_change;

    /**
     * standard constructor setting stored data
     *
     * @param change the stored data to use for (un)doing
     */
    public UndoableMoveComponent(Vector<MoveComp> change) {
        // The vector is kept by reference, not copied.
        m_change = change;
    }

    @Override
    public String getPresentationName() {
        // One edit can hold several component moves, and each one is reversed on its own.
        return "DOOCSComponent Moving toFront or toBack";
    }

    @Override
    public void undo() {
        super.undo();
        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            Component comp = m_change.get(i).comp;
            array[i] = (DOOCSComponent) comp;
            // Tabs are reordered inside their tabbed pane; all other components get a new position
            // in the background layered pane.
            if (comp instanceof DOOCSTab) {
                DOOCSTabbedPane tpane = (DOOCSTabbedPane) comp.getParent();
                // A tab that has no parent, for example one that has been removed, is skipped for
                // this entry.
                if (tpane != null)
                    tpane.moveTab(m_change.get(i).stop, m_change.get(i).start);
            } else {
                DOOCSLayeredPane background = DOOCSParameter.getBgLayeredPane(comp);
                // Only the start index is restored here, whatever the component's current position
                // is.
                background.setPosition(comp, m_change.get(i).start);
            }
        }
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(array);
    }

    @Override
    public void redo() {
        super.redo();

        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            Component comp = m_change.get(i).comp;
            array[i] = (DOOCSComponent) comp;
            if (comp instanceof DOOCSTab) {
                DOOCSTabbedPane tpane = (DOOCSTabbedPane) comp.getParent();
                if (tpane != null)
                    tpane.moveTab(m_change.get(i).start, m_change.get(i).stop);
            } else {
                DOOCSLayeredPane background = DOOCSParameter.getBgLayeredPane(comp);
                background.setPosition(comp, m_change.get(i).stop);
            }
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
