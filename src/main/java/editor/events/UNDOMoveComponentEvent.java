package editor.events;

import editor.undo.MoveComp;

import java.util.Vector;

/**
 * This interface must be implemented by a class so the UndoManager can signal DOOCSComponent movings.
 */
public interface UNDOMoveComponentEvent {
    /**
     * Each MoveComp in the vector describes one component's move, so a single call can carry
     * several moves.
     */
    void DOOCSMoveComponent(Vector<MoveComp> moveComp);
}
