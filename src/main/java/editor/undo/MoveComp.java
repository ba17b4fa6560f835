package editor.undo;

import java.awt.Component;

/**
 * This class provides a helper-class for storing data for undo- and redo-functionality. (stores data of the moved components)
 */
public class MoveComp {
    /**
     * the moved component
     */
    public Component comp;
    /**
     * the index layer before moving
     */
    public int start;
    /**
     * the index layer after moving
     */
    public int stop;

    /**
     * standard constructor setting parameters used for moving a component
     *
     * @param c     the moved component
     * @param sta   the starting layer index
     * @param sto   the stopping layer index
     */
    public MoveComp(Component c, int sta, int sto) {
        // No checks are made; a null component or equal start and stop indexes are stored as
        // given.
        comp = c;
        start = sta;
        stop = sto;
    }
}
