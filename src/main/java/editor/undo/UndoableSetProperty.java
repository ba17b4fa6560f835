package editor.undo;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import editor.events.DOOCSSelectEvent;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class extends AbstractUndoableEdit and adds the required functionality for remembering setting of properties.
 */
public class UndoableSetProperty extends AbstractUndoableEdit {
    /**
     * the events informing listeners about a (un)do-operation
     */
    protected Vector<DOOCSSelectEvent> selectionListener = new Vector<DOOCSSelectEvent>();

    /**
     * the stored data for later undoing/redoing setting of one or more property-values for one or more JalveZo
     */
    protected Vector<SetProperty> m_change;

    /**
     * standard constructor setting stored data
     *
     * @param change the stored data to use for (un)doing
     */
    public UndoableSetProperty(Vector<SetProperty> change) {
        // The vector is stored by reference.
        m_change = change;
    }

    @Override
    public String getPresentationName() {
        return "DOOCSComponent Property Setting";
    }

    @Override
    public void undo() {
        super.undo();
        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            array[i] = m_change.get(i).comp;
            // Each entry is applied in list order, so if the same property appears twice, the last
            // entry wins.
            m_change.get(i).comp.setDOOCSParameter(m_change.get(i).property,
                    m_change.get(i).oldValue);
            // Bounds also update the initial bounds, so the stored text must be something
            // convertToBounds can parse.
            if (m_change.get(i).property.equalsIgnoreCase("bounds"))
                m_change.get(i).comp.setInitialBounds(DOOCSParameter.convertToBounds(m_change.get(i).oldValue));
        }
        for (int i = 0; i < selectionListener.size(); i++)
            selectionListener.get(i).DOOCSObjectSelected(array);
    }

    @Override
    public void redo() {
        super.redo();
        DOOCSComponent[] array = new DOOCSComponent[m_change.size()];
        for (int i = 0; i < m_change.size(); i++) {
            array[i] = m_change.get(i).comp;
            m_change.get(i).comp.setDOOCSParameter(m_change.get(i).property,
                    m_change.get(i).newValue);
            // The property name is compared without regard to case, so "Bounds" matches as well.
            if (m_change.get(i).property.equalsIgnoreCase("bounds"))
                m_change.get(i).comp.setInitialBounds(DOOCSParameter.convertToBounds(m_change.get(i).newValue));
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
