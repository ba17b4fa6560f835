package editor;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSIcon;
import JalveZo.DOOCSIncludeComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLine;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;

import editor.events.DOOCSSelectEvent;
import editor.events.UNDOMoveComponentEvent;
import editor.undo.AddRemoveComp;
import editor.undo.MoveComp;
import editor.undo.SetProperty;
import editor.undo.UndoableAddComponent;
import editor.undo.UndoableGroupComponents;
import editor.undo.UndoableRemoveComponent;
import editor.undo.UndoableSetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import layoutmanager.ScaleConstraints;

import xmlparser.DOOCSParser;

/**
 * The editor's canvas for one open panel file: it holds the panel's DOOCSLayeredPane. In edit
 * mode a click selects a component (with shift, adds or takes it away), a drag on the background
 * selects all inside the band, a drag moves the selection or, at a handle, resizes a component,
 * and a right click shows the context menu (EditorPanelPopup), whose commands are the do* methods
 * here. The selectable components are those directly on the panel or on a tab page; a group is
 * selected as a whole. Every change is handed on as an undoable edit.
 */
public class EditorPanel extends JComponent implements DOOCSSelectEvent {
    /** what was cut or copied last, for paste: a pane holding copies of the components */
    public Component cutComponent = null;
    /** the selected component (with several selected, the first) */
    public Component selectionComponent = null;

    /**
     * What the drag under way does: nothing, move the selection, resize one component, or draw a
     * selection band.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2, BAND = 3;
    /**
     * Z-order moves; forward means one step toward the front, index 0.
     */
    private static final int FRONT = 0, FORWARD = 1, BACK = 2, BACKWARD = 3;
    /**
     * Side of the square handles, in pixels.
     */
    private static final int HANDLE = 6;

    private final DOOCSLayeredPane panel;
    /** the selected components, all on the same pane */
    private final Vector<Component> selection = new Vector<Component>();
    /**
     * One handler instance, so listen can tell whether a component already has it.
     */
    private final MouseInputAdapter mouseHandler = new MouseHandler();
    private UndoableEditListener undoListener = null;
    private UNDOMoveComponentEvent moveListener = null;

    // the drag under way: where it started (in this component), what it does to which bounds
    private int mode = NONE;
    /**
     * In this component's coordinates; kept after release as the place for paste and insert.
     */
    private Point pressPoint = null;
    /**
     * The pane pressed on last: the band selects among its children, and paste and insert go into
     * it.
     */
    private Container pressContainer = null;
    /**
     * Parallel to startBounds: startBounds[i] holds dragged[i]'s bounds in its parent at the
     * press.
     */
    private Component[] dragged = new Component[0];
    private Rectangle[] startBounds = new Rectangle[0];
    /**
     * Which edges a resize moves: -1 the left or top, 1 the right or bottom, 0 neither.
     */
    private int resizeX, resizeY;
    private Rectangle band = null;

    public EditorPanel(DOOCSLayeredPane panel) {
        this.panel = panel;
        // No layout manager: the panel sits at 0,0 at its own size.
        setLayout(null);
        add(panel);
        panel.setLocation(0, 0);
        setSize(panel.getSize());
        listen(panel);
    }

    public DOOCSLayeredPane getPanel() {
        return panel;
    }

    @Override
    public Dimension getPreferredSize() {
        return panel.getSize();
    }

    /**
     * @param undo receives every change as an undoable edit
     * @param move is told of the z-order moves
     */
    public void setUndoListeners(UndoableEditListener undo, UNDOMoveComponentEvent move) {
        undoListener = undo;
        moveListener = move;
    }

    /**
     * The editor listens to the mouse on every component, through the components' own method.
     */
    private void listen(Component c) {
        // The check looks among the component's mouse listeners, so repeated calls add the handler
        // once.
        if (c instanceof DOOCSComponent && !Arrays.asList(c.getMouseListeners()).contains(mouseHandler)) {
            ((DOOCSComponent) c).addDOOCSMouseListener(mouseHandler);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                listen(child);
            }
        }
    }

    public Component[] getSelection() {
        return selection.toArray(new Component[0]);
    }

    /**
     * Selects the components; the property "selection" tells listeners.
     */
    public void setSelection(Component[] comps) {
        // Components added since the last call get the handler too.
        listen(panel);
        selection.clear();
        for (Component c : comps) {
            // Duplicates are dropped; the first stays first and becomes selectionComponent.
            if (!selection.contains(c)) {
                selection.add(c);
            }
        }
        selectionComponent = selection.isEmpty() ? null : selection.get(0);
        revalidate();
        repaint();
        // A fresh array as new value and null as old, so the event always fires.
        firePropertyChange("selection", null, getSelection());
    }

    /**
     * Selects what an undo or redo changed: the selectable components holding them, leaving out
     * those no longer in the panel.
     */
    @Override
    public void DOOCSObjectSelected(DOOCSComponent[] components) {
        Vector<Component> sel = new Vector<Component>();
        for (DOOCSComponent dc : components) {
            Component c = (Component) dc;
            // The panel itself and components no longer inside it are skipped.
            if (c != panel && SwingUtilities.isDescendingFrom(c, panel)) {
                sel.add(selectable(c));
            }
        }
        panel.revalidate();
        setSelection(sel.toArray(new Component[0]));
    }

    /**
     * @return what a click on the component selects: itself, a tab page, or the group or include
     *         holding it that lies on the panel or on a tab page
     */
    private Component selectable(Component c) {
        // Climbs until the parent is the panel or a tab page; a label inside a group on the panel
        // gives the group.
        while (c != panel && !(c instanceof DOOCSTab) && c.getParent() != panel && !(c.getParent() instanceof DOOCSTab)) {
            c = c.getParent();
        }
        return c;
    }

    /** a group made by doGroup, or read as a nested pane */
    private static boolean isGroup(Component c) {
        // Exact class: subclasses of DOOCSLayeredPane are not groups.
        return c.getClass() == DOOCSLayeredPane.class;
    }

    /** the selected components that lie on a layered pane (tab pages are not moved) */
    private Vector<Component> movable() {
        Vector<Component> comps = new Vector<Component>();
        for (Component c : selection) {
            // Tab pages stay out; the tabbed pane places them.
            if (!(c instanceof DOOCSTab)) {
                comps.add(c);
            }
        }
        return comps;
    }

    private Rectangle rectOf(Component c) {
        // Bounds in this component's coordinates, as paint and pressPoint use.
        return SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
    }

    /** the handle at a side (-1), the middle (0) or the other side (1) of each axis */
    private static Rectangle handle(Rectangle r, int hx, int hy) {
        // E.g. r.x 10, width 50: -1 gives 10, 1 gives 54, 0 gives 32.
        int x = hx < 0 ? r.x : hx > 0 ? r.x + r.width - HANDLE : r.x + (r.width - HANDLE) / 2;
        int y = hy < 0 ? r.y : hy > 0 ? r.y + r.height - HANDLE : r.y + (r.height - HANDLE) / 2;
        return new Rectangle(x, y, HANDLE, HANDLE);
    }

    /**
     * Paints the panel, then a frame with handles around each selected component and the band.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // The selection is drawn in edit mode only.
        if (!panel.isEditMode()) {
            return;
        }
        g.setColor(Color.RED);
        for (Component c : selection) {
            Rectangle r = rectOf(c);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            // Tab pages get the frame but no handles, as they are not resized.
            for (int hx = -1; hx <= 1 && !(c instanceof DOOCSTab); hx++) {
                for (int hy = -1; hy <= 1; hy++) {
                    // Eight handles: the centre is skipped.
                    if (hx != 0 || hy != 0) {
                        Rectangle h = handle(r, hx, hy);
                        g.fillRect(h.x, h.y, h.width, h.height);
                    }
                }
            }
        }
        if (band != null) {
            g.setColor(Color.BLUE);
            g.drawRect(band.x, band.y, band.width, band.height);
        }
    }

    /**
     * The location on the grid of the pane the component lies on (its "grid" parameter, "x,y").
     */
    private static int snap(Component c, int v, int axis) {
        try {
            // Grid "10,5": x 23 gives 20, y 23 gives 25. Any failure (parent not a layered pane,
            // no grid, a bad number) leaves v as it is, and so does a grid of 0 or less.
            float grid = Float.parseFloat(((DOOCSLayeredPane) c.getParent()).getDoocsGrid().split(",")[axis].trim());
            return grid > 0 ? Math.round(Math.round(v / grid) * grid) : v;
        } catch (RuntimeException ex) {
            return v;
        }
    }

    private class MouseHandler extends MouseInputAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            if (!panel.isEditMode()) {
                return;
            }
            // Events come from the nested component under the mouse; the point is converted once,
            // to this component.
            pressPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), EditorPanel.this);
            mode = NONE;
            Component hit = selectable(e.getComponent());
            if (hit instanceof DOOCSLine) {
                // off the line's stroke: the component beneath it there, else the pane
                Container pane = hit.getParent();
                // From the line's own place toward the back. One past the last index stands for
                // the pane itself, which is taken when nothing else is hit. A line counts only
                // where its stroke is.
                for (int i = pane.getComponentZOrder(hit); i <= pane.getComponentCount(); i++) {
                    hit = i < pane.getComponentCount() ? pane.getComponent(i) : pane;
                    Point p = SwingUtilities.convertPoint(EditorPanel.this, pressPoint, hit);
                    if (hit.isVisible() && hit.contains(p) && (!(hit instanceof DOOCSLine) || ((DOOCSLine) hit).isSelected(p.x, p.y))) {
                        break;
                    }
                }
            }
            // A press on the panel or on a tab page is on the background.
            boolean background = hit == panel || hit instanceof DOOCSTab;
            pressContainer = background ? (Container) hit : hit.getParent();
            // The panel itself is never selected.
            Component[] hitOnly = hit == panel ? new Component[0] : new Component[] { hit };
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                // A right click inside the selection keeps it, so the menu acts on everything
                // selected.
                if (!selection.contains(hit)) {
                    setSelection(hitOnly);
                }
                boolean group = false;
                for (Component c : selection) {
                    group |= isGroup(c);
                }
                new EditorPanelPopup(EditorPanel.this, selection.size(), group).show(e.getComponent(), e.getX(), e.getY());
            } else if (startResize()) {
                mode = RESIZE;
            } else if (background) {
                // With shift the band adds to the selection instead.
                if (!e.isShiftDown()) {
                    setSelection(hitOnly);
                }
                mode = BAND;
                band = new Rectangle(pressPoint);
            } else {
                // Shift toggles only within the pane of the first selected component; elsewhere it
                // acts as a plain click.
                if (e.isShiftDown() && selectionComponent != null && selectionComponent.getParent() == hit.getParent()) {
                    if (!selection.remove(hit)) {
                        selection.add(hit);
                    }
                    // Passed through setSelection again to update selectionComponent and tell
                    // listeners.
                    setSelection(getSelection());
                } else if (!selection.contains(hit)) {
                    setSelection(hitOnly);
                }
                // A component just taken away with shift is not moved.
                if (selection.contains(hit) && !movable().isEmpty()) {
                    mode = MOVE;
                    // All movable selected components move, not only the one hit.
                    dragged = movable().toArray(new Component[0]);
                    startBounds = new Rectangle[dragged.length];
                    for (int i = 0; i < dragged.length; i++) {
                        startBounds[i] = dragged[i].getBounds();
                    }
                }
            }
        }

        /**
         * @return whether the press is on a handle of a selected component
         */
        private boolean startResize() {
            for (Component c : movable()) {
                for (int hx = -1; hx <= 1; hx++) {
                    for (int hy = -1; hy <= 1; hy++) {
                        // The first handle found wins; a resize changes that one component only.
                        if ((hx != 0 || hy != 0) && handle(rectOf(c), hx, hy).contains(pressPoint)) {
                            resizeX = hx;
                            resizeY = hy;
                            dragged = new Component[] { c };
                            startBounds = new Rectangle[] { c.getBounds() };
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!panel.isEditMode() || mode == NONE) {
                return;
            }
            Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), EditorPanel.this);
            int dx = p.x - pressPoint.x;
            int dy = p.y - pressPoint.y;
            if (mode == BAND) {
                // Normalized, so the band can be drawn in any direction.
                band = new Rectangle(Math.min(p.x, pressPoint.x), Math.min(p.y, pressPoint.y), Math.abs(dx), Math.abs(dy));
            } else if (mode == MOVE) {
                Rectangle r0 = startBounds[0];
                // Only the first component is snapped; the rest move by the same amount and keep
                // their layout. E.g. x 12, drag 7, grid 10: 19 snaps to 20, so all move by 8.
                dx = snap(dragged[0], r0.x + dx, 0) - r0.x;
                dy = snap(dragged[0], r0.y + dy, 1) - r0.y;
                for (int i = 0; i < dragged.length; i++) {
                    dragged[i].setLocation(startBounds[i].x + dx, startBounds[i].y + dy);
                }
            } else {
                Rectangle r = new Rectangle(startBounds[0]);
                Component c = dragged[0];
                // The left edge moves while the right edge stays.
                if (resizeX < 0) {
                    r.x = snap(c, r.x + dx, 0);
                    r.width = startBounds[0].x + startBounds[0].width - r.x;
                } else if (resizeX > 0) {
                    // The right edge snaps while x stays.
                    r.width = snap(c, r.x + r.width + dx, 0) - r.x;
                }
                if (resizeY < 0) {
                    r.y = snap(c, r.y + dy, 1);
                    r.height = startBounds[0].y + startBounds[0].height - r.y;
                } else if (resizeY > 0) {
                    r.height = snap(c, r.y + r.height + dy, 1) - r.y;
                }
                // A drag past the opposite edge keeps the last valid bounds.
                if (r.width > 0 && r.height > 0) {
                    c.setBounds(r);
                }
            }
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A band whose width plus height is 2 or less counts as a click; the selection made at
            // the press stays.
            if (mode == BAND && band.width + band.height > 2) {
                Vector<Component> sel = new Vector<Component>();
                if (e.isShiftDown()) {
                    sel.addAll(selection);
                }
                // Earlier selected components stay only if they lie on the same pane.
                sel.removeIf(c -> c.getParent() != pressContainer);
                for (Component c : pressContainer.getComponents()) {
                    // Only visible direct children lying fully inside the band.
                    if (c instanceof DOOCSComponent && c.isVisible() && band.contains(rectOf(c)) && !sel.contains(c)) {
                        sel.add(c);
                    }
                }
                setSelection(sel.toArray(new Component[0]));
            } else if (mode == MOVE || mode == RESIZE) {
                Vector<SetProperty> change = new Vector<SetProperty>();
                // One edit for all dragged components; unchanged ones add nothing.
                for (int i = 0; i < dragged.length; i++) {
                    changeBounds(dragged[i], startBounds[i], dragged[i].getBounds(), change);
                }
                addSetPropertyEdit(change);
            }
            // Reset after every release, the right click too.
            mode = NONE;
            band = null;
            repaint();
        }
    }

    // ---- undoable edits

    private void fireEdit(UndoableEdit edit) {
        // Without a listener the change is made but not recorded.
        if (undoListener != null) {
            undoListener.undoableEditHappened(new UndoableEditEvent(this, edit));
        }
    }

    /**
     * Sets a component's bounds as the undo of a property change does, and notes the change.
     */
    private static void changeBounds(Component c, Rectangle old, Rectangle r, Vector<SetProperty> change) {
        if (old.equals(r)) {
            return;
        }
        DOOCSComponent dc = (DOOCSComponent) c;
        String newValue = DOOCSParameter.getDoocsBounds(r);
        change.add(new SetProperty(dc, "bounds", DOOCSParameter.getDoocsBounds(old), newValue));
        // Both the parameter and the initial bounds change, as undoing this change sets both
        // again.
        dc.setDOOCSParameter("bounds", newValue);
        dc.setInitialBounds(DOOCSParameter.convertToBounds(newValue));
    }

    /**
     * Hands on the property changes made (nothing when there are none).
     */
    public void addSetPropertyEdit(Vector<SetProperty> change) {
        if (change.isEmpty()) {
            return;
        }
        UndoableSetProperty edit = new UndoableSetProperty(change);
        // Undo and redo of the edit select what they changed, through DOOCSObjectSelected.
        edit.addDOOCSSelectionListener(this);
        fireEdit(edit);
        repaint();
    }

    // ---- cut, copy, paste, duplicate, delete, insert

    /**
     * @return a pane holding copies of the components, read from their XML, at the same places
     */
    private DOOCSLayeredPane copyOf(List<Component> comps) {
        // As large as the panel, so the copies keep their places.
        StringBuffer xml = new StringBuffer("<DOOCSLayeredPane name=\"clipboard\" bounds=\"0,0,")
                .append(panel.getWidth()).append(",").append(panel.getHeight()).append("\">");
        for (Component c : comps) {
            xml.append(((DOOCSComponent) c).getDOOCSXmlStructure());
        }
        xml.append("</DOOCSLayeredPane>");
        DOOCSLayeredPane copy = new DOOCSLayeredPane();
        // Parsed with the panel's file path.
        copy.setDoocsXmlFilePath(panel.getDoocsXmlFilePath());
        DOOCSParser.parseStringBuffer(copy, xml.toString().getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    public void doCopy() {
        if (!movable().isEmpty()) {
            // Copies, so later changes to the originals do not reach a paste; tab pages are not
            // copied.
            cutComponent = copyOf(movable());
        }
    }

    public void doCut() {
        if (!movable().isEmpty()) {
            // Copied before the removal.
            doCopy();
            removeComponents(movable());
        }
    }

    public void doDelete() {
        // The whole selection, tab pages included, unlike cut.
        removeComponents(selection);
    }

    private void removeComponents(List<Component> comps) {
        Vector<AddRemoveComp> change = new Vector<AddRemoveComp>();
        for (Component c : comps) {
            change.add(new AddRemoveComp(c, (DOOCSComponent) c.getParent(), null));
        }
        if (change.isEmpty()) {
            return;
        }
        UndoableRemoveComponent edit = new UndoableRemoveComponent(change);
        edit.addDOOCSSelectionListener(this);
        for (AddRemoveComp a : change) {
            ((Container) a.panel).remove(a.comp);
        }
        fireEdit(edit);
        panel.revalidate();
        panel.repaint();
        // The removed components leave the selection.
        setSelection(new Component[0]);
    }

    /**
     * @return the pane last clicked on, if it is still in the panel
     */
    private Container targetPane() {
        // A pane removed since, or no press yet, gives the panel.
        return pressContainer != null && SwingUtilities.isDescendingFrom(pressContainer, panel) ? pressContainer : panel;
    }

    /**
     * Pastes copies of what was cut or copied last, with their top left corner where the mouse
     * was pressed last, into the pane pressed on.
     */
    public void doPaste() {
        if (!(cutComponent instanceof DOOCSLayeredPane)) {
            return;
        }
        // Copied anew, so every paste adds new components and the same clipboard can be pasted
        // again.
        Component[] comps = copyOf(Arrays.asList(((Container) cutComponent).getComponents())).getComponents();
        if (comps.length == 0) {
            return;
        }
        Container target = targetPane();
        Rectangle u = comps[0].getBounds();
        for (Component c : comps) {
            u = u.union(c.getBounds());
        }
        // The top left of the union goes to the press point; without one the copies keep their
        // places. E.g. copies at (40,30) and (100,80), press at (10,10): all move by -30, -20.
        Point at = pressPoint == null ? u.getLocation() : SwingUtilities.convertPoint(this, pressPoint, target);
        addComponents(comps, (DOOCSComponent) target, at.x - u.x, at.y - u.y);
    }

    /**
     * Adds copies of the selected components next to them, one grid step further.
     */
    public void doDuplicate() {
        Vector<Component> comps = movable();
        if (!comps.isEmpty()) {
            Component first = comps.get(0);
            // 10 pixels on, snapped: x 12 on grid 10 gives 20, so dx is 8; without a grid it is
            // 10.
            addComponents(copyOf(comps).getComponents(), (DOOCSComponent) first.getParent(),
                    snap(first, first.getX() + 10, 0) - first.getX(), snap(first, first.getY() + 10, 1) - first.getY());
        }
    }

    /**
     * Adds the components, moved by dx, dy, in front of the others (the first in front) and
     * selects them.
     */
    private void addComponents(Component[] comps, DOOCSComponent target, int dx, int dy) {
        Vector<AddRemoveComp> change = new Vector<AddRemoveComp>();
        // Added last to first, each at position 0, so the first ends in front.
        for (int i = comps.length - 1; i >= 0; i--) {
            Rectangle r = comps[i].getBounds();
            change.add(new AddRemoveComp(comps[i], target, new ScaleConstraints(r.x + dx, r.y + dy, r.width, r.height)));
        }
        for (AddRemoveComp a : change) {
            // In a tabbed pane every component must be a tab page; each becomes the last tab, its
            // title defaulting to its name.
            if (target instanceof DOOCSTabbedPane) {
                DOOCSTab tab = (DOOCSTab) a.comp;
                ((DOOCSTabbedPane) target).add(tab, ((DOOCSTabbedPane) target).getTabCount(), tab.getName(), null, true);
                tab.setDoocsTabTitle(tab.getDoocsTabTitle() == null ? tab.getName() : tab.getDoocsTabTitle());
            } else {
                ((DOOCSLayeredPane) target).add(a.comp, a.constraints, 0);
                ((DOOCSComponent) a.comp).setInitialBounds(new Rectangle((Rectangle) a.constraints));
            }
        }
        DOOCSParser.inherit(panel);
        UndoableAddComponent edit = new UndoableAddComponent(change);
        edit.addDOOCSSelectionListener(this);
        fireEdit(edit);
        panel.revalidate();
        // The added components become the selection.
        setSelection(comps);
    }

    /**
     * Adds a new component of the class where the mouse was pressed last, on the pane pressed on
     * (a tab page goes into the selected tabbed pane), at its own size.
     *
     * @return the new component
     */
    public Component doInsert(Class<?> cls) throws ReflectiveOperationException {
        // The class needs a no-argument constructor.
        Component c = (Component) cls.getDeclaredConstructor().newInstance();
        String name = cls.getSimpleName();
        // First free name: "DOOCSLabel", then "DOOCSLabel1", "DOOCSLabel2".
        for (int i = 1; findComponent(panel, name) != null; i++) {
            name = cls.getSimpleName() + i;
        }
        c.setName(name);
        Container target = targetPane();
        // A tab page goes into the selected tabbed pane, not into the pane pressed on.
        if (c instanceof DOOCSTab && selectionComponent instanceof DOOCSTabbedPane) {
            target = (Container) selectionComponent;
        }
        Point at = pressPoint == null ? new Point(0, 0) : SwingUtilities.convertPoint(this, pressPoint, target);
        // The size is the component's own if positive, else its preferred size, else 100 × 100.
        Dimension d = c.getSize().width > 0 && c.getSize().height > 0 ? c.getSize() : c.getPreferredSize();
        if (d.width <= 0 || d.height <= 0) {
            d = new Dimension(100, 100);
        }
        c.setBounds(at.x, at.y, d.width, d.height);
        addComponents(new Component[] { c }, (DOOCSComponent) target, 0, 0);
        return c;
    }

    /**
     * @return the first component of that name in the container, at any depth, or null
     */
    public static Component findComponent(Container container, String name) {
        for (Component c : container.getComponents()) {
            // Depth first, in component order; name must not be null.
            Component found = name.equals(c.getName()) ? c : c instanceof Container ? findComponent((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- align and distribute: the left and right group (V) moves along x, the other along y

    public void doAlignLeft() {
        align(0, -1);
    }

    public void doAlignRight() {
        align(0, 1);
    }

    /** the centres on one vertical line */
    public void doAlignCenterV() {
        align(0, 0);
    }

    public void doAlignTop() {
        align(1, -1);
    }

    public void doAlignBottom() {
        align(1, 1);
    }

    /** the centres on one horizontal line */
    public void doAlignCenterH() {
        align(1, 0);
    }

    /** equal gaps along x between the leftmost and the rightmost component */
    public void doAlignDistributeV() {
        distribute(0);
    }

    /** equal gaps along y between the top and the bottom component */
    public void doAlignDistributeH() {
        distribute(1);
    }

    private static int start(Component c, int axis) {
        return axis == 0 ? c.getX() : c.getY();
    }

    private static int size(Component c, int axis) {
        return axis == 0 ? c.getWidth() : c.getHeight();
    }

    private static Rectangle moved(Component c, int axis, int pos) {
        Rectangle r = c.getBounds();
        if (axis == 0) {
            r.x = pos;
        } else {
            r.y = pos;
        }
        return r;
    }

    /**
     * Aligns the selection on its outer edge (where -1 the lower, 1 the higher) or its middle
     * (where 0) along the axis (0 = x, 1 = y).
     */
    private void align(int axis, int where) {
        Vector<Component> comps = movable();
        // Needs at least two.
        if (comps.size() < 2) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Component c : comps) {
            min = Math.min(min, start(c, axis));
            max = Math.max(max, start(c, axis) + size(c, axis));
        }
        Vector<SetProperty> change = new Vector<SetProperty>();
        for (Component c : comps) {
            // E.g. min 10, max 110, width 20: left 10, right 90, middle 50.
            int pos = where < 0 ? min : where > 0 ? max - size(c, axis) : (min + max - size(c, axis)) / 2;
            changeBounds(c, c.getBounds(), moved(c, axis, pos), change);
        }
        addSetPropertyEdit(change);
    }

    private void distribute(int axis) {
        Vector<Component> comps = movable();
        // With two there is nothing between them to space.
        if (comps.size() < 3) {
            return;
        }
        // Sorted by start; the first stays put and the last lands on its own start.
        comps.sort(Comparator.comparingInt(c -> start(c, axis)));
        Component last = comps.get(comps.size() - 1);
        // E.g. starts 0, 30, 100 and widths 10, 10, 20: span 120, free 80, gap 40; positions 0,
        // 50, 100.
        float gap = start(last, axis) + size(last, axis) - start(comps.get(0), axis);
        for (Component c : comps) {
            gap -= size(c, axis);
        }
        // A float gap, rounded only at each position, so rounding errors don't add up.
        gap /= comps.size() - 1;
        float pos = start(comps.get(0), axis);
        Vector<SetProperty> change = new Vector<SetProperty>();
        for (Component c : comps) {
            changeBounds(c, c.getBounds(), moved(c, axis, Math.round(pos)), change);
            pos += size(c, axis) + gap;
        }
        addSetPropertyEdit(change);
    }

    // ---- flip and rotate: the components change themselves and return the changes

    private void transform(BiFunction<DOOCSComponent, Vector<SetProperty>, Vector<SetProperty>> how) {
        Vector<SetProperty> change = new Vector<SetProperty>();
        for (Component c : movable()) {
            // Each component gets the changes so far and returns them with its own added.
            change = how.apply((DOOCSComponent) c, change);
        }
        addSetPropertyEdit(change);
    }

    public void doFlipHorizontal() {
        transform(DOOCSComponent::flipHorizontal);
    }

    public void doFlipVertical() {
        transform(DOOCSComponent::flipVertical);
    }

    public void doRotateLeft() {
        transform(DOOCSComponent::rotateLeft);
    }

    public void doRotateRight() {
        transform(DOOCSComponent::rotateRight);
    }

    // ---- z-order: position 0 is the front of a pane, the first tab of a tabbed pane

    /**
     * @param signal whether the move is told to the undo manager
     */
    public void doMoveToFront(boolean signal) {
        moveZ(FRONT, signal);
    }

    public void doMoveForward() {
        moveZ(FORWARD, true);
    }

    public void doMoveToBack() {
        moveZ(BACK, true);
    }

    public void doMoveBackward() {
        moveZ(BACKWARD, true);
    }

    private void moveZ(int kind, boolean signal) {
        if (selection.isEmpty()) {
            return;
        }
        Vector<MoveComp> moves = new Vector<MoveComp>();
        Component first = selection.get(0);
        // For tab pages only the first selected tab moves.
        if (first instanceof DOOCSTab) {
            DOOCSTabbedPane tpane = (DOOCSTabbedPane) first.getParent();
            int from = tpane.indexOfComponent(first);
            int last = tpane.getTabCount() - 1;
            // Forward goes toward tab 0; the target is kept between 0 and the last tab.
            int to = kind == FRONT ? 0 : kind == BACK ? last : Math.max(0, Math.min(last, kind == FORWARD ? from - 1 : from + 1));
            tpane.moveTab(from, to);
            moves.add(new MoveComp(first, from, to));
        } else {
            DOOCSLayeredPane bg = (DOOCSLayeredPane) first.getParent();
            // Only within the first component's layer; selected components on other layers stay.
            List<Component> before = Arrays.asList(bg.getComponentsInLayer(bg.getLayer(first)));
            List<Component> after = new ArrayList<Component>(before);
            List<Component> items = new ArrayList<Component>();
            for (Component c : before) {
                if (selection.contains(c)) {
                    items.add(c);
                }
            }
            if (kind == FRONT || kind == BACK) {
                // Front and back move the selected components as one block, in their order.
                after.removeAll(items);
                after.addAll(kind == FRONT ? 0 : after.size(), items);
            }
            // Forward, walking front to back, swaps each selected item with an unselected one
            // before it; [A, b, c] with b and c selected gives [b, c, A].
            for (int i = 1; kind == FORWARD && i < after.size(); i++) {
                if (items.contains(after.get(i)) && !items.contains(after.get(i - 1))) {
                    after.add(i - 1, after.remove(i));
                }
            }
            // Backward is the mirror image, walking back to front.
            for (int i = after.size() - 2; kind == BACKWARD && i >= 0; i--) {
                if (items.contains(after.get(i)) && !items.contains(after.get(i + 1))) {
                    after.add(i + 1, after.remove(i));
                }
            }
            // stop for doing the move, start for undoing it.
            int[] stop = positions(before, after, items);
            int[] start = positions(after, before, items);
            for (int i = 0; i < items.size(); i++) {
                // Positions count within the layer, with 0 at the front.
                bg.setPosition(items.get(i), stop[i]);
                moves.add(new MoveComp(items.get(i), start[i], stop[i]));
            }
        }
        if (signal && moveListener != null) {
            moveListener.DOOCSMoveComponent(moves);
        }
        panel.repaint();
    }

    /**
     * The positions that bring the items, set one after the other in their order, from the order
     * now to the order goal: each goes right behind the component before it in goal that is not
     * still to be set. This holds for the undo as well, which sets them in the same order.
     */
    private static int[] positions(List<Component> now, List<Component> goal, List<Component> items) {
        // E.g. now [A, b, C], goal [b, A, C], with b to set: nothing comes before b in goal, so it
        // goes to 0.
        List<Component> list = new ArrayList<Component>(now);
        int[] pos = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Component c = items.get(i);
            list.remove(c);
            List<Component> toSet = items.subList(i + 1, items.size());
            // The nearest earlier component in goal that is placed already; if there is none, the
            // position stays 0.
            for (int g = goal.indexOf(c) - 1; g >= 0 && pos[i] == 0; g--) {
                if (!toSet.contains(goal.get(g))) {
                    pos[i] = list.indexOf(goal.get(g)) + 1;
                }
            }
            list.add(pos[i], c);
        }
        return pos;
    }

    // ---- group and ungroup

    /**
     * Takes the components out of their panes and puts the others in, with their constraints
     * as their bounds at the original size.
     */
    private void regroup(Vector<AddRemoveComp> rem, Vector<AddRemoveComp> add) {
        // All removals come before any additions.
        for (AddRemoveComp a : rem) {
            ((Container) a.panel).remove(a.comp);
        }
        for (AddRemoveComp a : add) {
            ((Container) a.panel).add(a.comp, a.constraints, a.index);
            ((DOOCSComponent) a.comp).setInitialBounds(new Rectangle((Rectangle) a.constraints));
        }
        panel.revalidate();
        panel.repaint();
    }

    private static ScaleConstraints constraints(Rectangle r, int dx, int dy) {
        return new ScaleConstraints(r.x + dx, r.y + dy, r.width, r.height);
    }

    /**
     * Puts the selected components into a new group, a pane of their common bounds. A logic
     * group and a timer group are the same kind of group, named so.
     */
    public void doGroup(boolean logic, boolean timer) {
        Vector<Component> comps = movable();
        if (comps.isEmpty()) {
            return;
        }
        // The selection lies on one pane.
        DOOCSLayeredPane bg = (DOOCSLayeredPane) comps.get(0).getParent();
        // Sorted by index in the pane, front first.
        comps.sort(Comparator.comparingInt(c -> bg.getIndexOf(c)));
        Rectangle u = comps.get(0).getBounds();
        for (Component c : comps) {
            u = u.union(c.getBounds());
        }
        DOOCSLayeredPane group = new DOOCSLayeredPane();
        group.setOpaque(false);
        // logic wins when both are set.
        String name = logic ? "LogicGroup" : timer ? "TimerGroup" : "Group";
        group.setName(name);
        for (int i = 1; findComponent(panel, group.getName()) != null; i++) {
            group.setName(name + i);
        }
        group.setBounds(u);
        Vector<AddRemoveComp> rem = new Vector<AddRemoveComp>();
        Vector<AddRemoveComp> add = new Vector<AddRemoveComp>();
        for (Component c : comps) {
            rem.add(new AddRemoveComp(c, bg, constraints(c.getBounds(), 0, 0), bg.getIndexOf(c)));
            // Places inside the group: a component at (50,40) in a group at (30,20) goes to
            // (20,20).
            add.add(new AddRemoveComp(c, group, constraints(c.getBounds(), -u.x, -u.y)));
        }
        // The group takes the index of the frontmost component; nothing in front of it is removed,
        // so the index still holds after the removals.
        add.add(new AddRemoveComp(group, bg, constraints(u, 0, 0), bg.getIndexOf(comps.get(0))));
        regroup(rem, add);
        UndoableGroupComponents edit = new UndoableGroupComponents(rem, add);
        edit.addDOOCSSelectionListener(this);
        fireEdit(edit);
        setSelection(new Component[] { group });
    }

    /**
     * Puts the components of the selected groups back on the pane around each group.
     */
    public void doUngroup() {
        Vector<AddRemoveComp> rem = new Vector<AddRemoveComp>();
        Vector<AddRemoveComp> add = new Vector<AddRemoveComp>();
        Vector<Component> freed = new Vector<Component>();
        Vector<Component> groups = movable();
        // Front first on each pane, so the shift adds up in order.
        groups.sort(Comparator.comparingInt(g -> g.getParent().getComponentZOrder(g)));
        // the freed components take their group's place; earlier groups of a pane shift it
        Map<Container, Integer> shift = new HashMap<Container, Integer>();
        for (Component g : groups) {
            // Selected components that are not groups stay where they are.
            if (!isGroup(g)) {
                continue;
            }
            // E.g. groups at 2 and 5 with three children each: the first group's children go to 2,
            // 3, 4, the second's to 5 + 2 = 7, 8, 9.
            int at = g.getParent().getComponentZOrder(g) + shift.getOrDefault(g.getParent(), 0);
            for (Component c : ((Container) g).getComponents()) {
                rem.add(new AddRemoveComp(c, (DOOCSComponent) g, constraints(c.getBounds(), 0, 0), ((Container) g).getComponentZOrder(c)));
                add.add(new AddRemoveComp(c, (DOOCSComponent) g.getParent(), constraints(c.getBounds(), g.getX(), g.getY()), at++));
                freed.add(c);
            }
            // A group of n children grows its pane by n - 1.
            shift.merge(g.getParent(), ((Container) g).getComponentCount() - 1, Integer::sum);
            rem.add(new AddRemoveComp(g, (DOOCSComponent) g.getParent(), constraints(g.getBounds(), 0, 0), g.getParent().getComponentZOrder(g)));
        }
        // No group selected: no edit.
        if (rem.isEmpty()) {
            return;
        }
        regroup(rem, add);
        UndoableGroupComponents edit = new UndoableGroupComponents(rem, add);
        edit.addDOOCSSelectionListener(this);
        fireEdit(edit);
        setSelection(freed.toArray(new Component[0]));
    }

    // ---- select all of a type, includes and icons

    /**
     * Selects every component on the pane of the same class as comp (an include component: with
     * the same file).
     */
    public void doSelectAllTypes(Component comp, DOOCSLayeredPane bg) {
        Vector<Component> sel = new Vector<Component>();
        for (Component c : bg.getComponents()) {
            // String.valueOf, so includes without a file match each other.
            if (c.getClass() == comp.getClass() && (!(c instanceof DOOCSIncludeComponent) || String.valueOf(
                    ((DOOCSIncludeComponent) c).getIncludeDoocsXmlFile()).equals(String.valueOf(((DOOCSIncludeComponent) comp).getIncludeDoocsXmlFile())))) {
                sel.add(c);
            }
        }
        setSelection(sel.toArray(new Component[0]));
    }

    /**
     * Reads the files of the selected include components (dynamic ones too) again.
     */
    public void doUpdateIncludeComponents() {
        // Emptied so the files are read again, not taken from the cache.
        DoocsCache.getInstance().clear();
        for (Component c : selection) {
            if (c instanceof DOOCSIncludeComponent) {
                ((DOOCSIncludeComponent) c).updateInclude();
            }
        }
        // Sizes may have changed, so the frames are drawn anew.
        setSelection(getSelection());
    }

    /**
     * Reads the image files of the selected icons again.
     */
    public void doUpdateIcon() {
        DoocsCache.getInstance().clear();
        for (Component c : selection) {
            if (c instanceof DOOCSIcon) {
                ((DOOCSIcon) c).setDoocsIconFile(((DOOCSIcon) c).getDoocsIconFile());
            }
        }
    }

    public void setIncludeComponentOrgSize() {
        // selectionComponent must be an include component.
        setOrgSize(((DOOCSIncludeComponent) selectionComponent).getOrgSize());
    }

    public void setIconOrgSize() {
        // selectionComponent must be an icon.
        setOrgSize(((DOOCSIcon) selectionComponent).getOrgSize());
    }

    private void setOrgSize(Dimension size) {
        // With no original size known, nothing changes.
        if (size != null) {
            Vector<SetProperty> change = new Vector<SetProperty>();
            changeBounds(selectionComponent, selectionComponent.getBounds(),
                    new Rectangle(selectionComponent.getLocation(), size), change);
            addSetPropertyEdit(change);
        }
    }
}
