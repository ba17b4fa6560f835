package editor;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSIncludeComponent;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The components of an open panel as a tree of their names: groups, tabbed panes and tab pages
 * hold their components; what an include shows is not listed.
 */
public class InspectorTree extends JTree {

    public InspectorTree() {
        super(new DefaultMutableTreeNode());
    }

    /**
     * Shows the components of the panel, the panel's name at the root.
     */
    public void fill(Container panel) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(panel.getName());
        addChildren(root, panel);
        setModel(new DefaultTreeModel(root));
        // getRowCount grows as rows expand, so the loop also reaches rows opened by earlier
        // expansions and the whole tree ends up open.
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    private static void addChildren(DefaultMutableTreeNode node, Container c) {
        for (Component child : c.getComponents()) {
            // Only DOOCS components are listed; any other child is skipped together with
            // everything inside it.
            if (child instanceof DOOCSComponent) {
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(child.getName());
                node.add(n);
                if (child instanceof Container && !(child instanceof DOOCSIncludeComponent)) {
                    addChildren(n, (Container) child);
                }
            }
        }
    }

    /**
     * @return the component a path of names ("group/value", as ChooseComponentEditor gives it)
     *         leads to from the panel, or null
     */
    public static Component find(Container panel, String path) {
        Component c = panel;
        for (String name : path.split("/")) {
            Component next = null;
            for (Component child : ((Container) c).getComponents()) {
                // The first child of a name wins; later children of the same name are never
                // reached.
                if (next == null && name.equals(child.getName())) {
                    next = child;
                }
            }
            // A missing name gives null, and a component that is no container ends the walk, even
            // with names left in the path.
            if (!(next instanceof Container)) {
                return next;
            }
            c = next;
        }
        return c;
    }
}
