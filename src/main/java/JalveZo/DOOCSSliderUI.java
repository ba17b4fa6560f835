package JalveZo;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

public class DOOCSSliderUI extends BasicSliderUI {

    /**
     * The popup showing the current value.
     */
    final JPopupMenu pop = new JPopupMenu();
    /**
     * The item.
     */
    JMenuItem item = new JMenuItem("0");
    /**
     * The myslider.
     *
     */
    private final JSlider myslider;

    double stepSize = 0.0;
    int precision = 0;

    public boolean error = false;

    /**
     * Instantiates a new DOOCS slider ui.
     *
     * @param slider the slider
     */
    public DOOCSSliderUI(final JSlider slider) {
        super(slider);
        this.myslider = slider;
        pop.add(this.item);
        pop.setDoubleBuffered(true);
    }

    /**
     * Creates the track listener.
     *
     * @param slider the slider
     * @return the basic slider track listener
     */
    @Override
    protected BasicSliderUI.TrackListener createTrackListener(final JSlider slider) {
        return new DOOCSSliderTrackListener();
    }

    /**
     * Scroll due to click in track.
     *
     * @param direction the direction
     */
    @Override
    protected void scrollDueToClickInTrack(final int direction) {
        final int oldValue = this.myslider.getValue();
        double newStepSize = stepSize;
        for (int i = 0; i < precision; i++) {
            newStepSize = newStepSize * 10;
        }
        // The slider holds integers scaled by 10^precision, while stepSize is in display units, so
        // it is scaled up before rounding. For example, stepSize 0.5 with precision 2 moves the
        // slider by 50.
        final int delta = direction * (int)Math.round(newStepSize);
        this.myslider.setValue(oldValue + delta);
    }

    /**
     * Show tool tip.
     *
     * @param me the me
     */
    //Zeigt ToolTip-Windows an:
// Popup wird im Objekt me ueber der Position des aktuellen Sliderwerts angezeigt.
    public void showToolTip(final MouseEvent me) {

    double doocsValue = (float)this.myslider.getValue();
    // The parent must be a DOOCSSlider, or this cast throws ClassCastException.
    for (int i = 0; i< ((DOOCSSlider)this.myslider.getParent()).getDoocsPrecision(); i++) {
        doocsValue = doocsValue/10;
    }

// rounding auf doocsPrecision Stellen genau!
    double tmp = Math.pow(10, ((DOOCSSlider)this.myslider.getParent()).getDoocsPrecision());
    // The divisions above leave binary fraction noise, so the value is rounded back to
    // doocsPrecision decimals. For example, 1234 with precision 2 gives 12.34.
    doocsValue = Math.rint(doocsValue*tmp)/tmp;
        this.item.setText("" + doocsValue);

        final Rectangle b = me.getComponent().getBounds();

//Position des JMenueItems aus dem Sliderwert relativ zum Wertebereich bestimmen
        float sx,d; // dimensionslose Groessen
        sx = this.myslider.getValue() - this.myslider.getMinimum();
        d = this.myslider.getMaximum() - this.myslider.getMinimum();

        // If maximum equals minimum, 0/0 gives NaN, which casts to 0, so the clamps below place
        // the popup at the left edge.
        int x = (int) ((sx/d)*this.myslider.getWidth());

        int off = this.pop.getWidth()/2;
        // The popup width is 0 until it has been shown once, so 32 serves as an assumed half
        // width.
        if (off == 0) {
            off = 32;
        }

//Randfaelle beachten
        if (x > (b.width - off)) {
            x = b.width - off;
        }
        // If the component is narrower than twice off, this second clamp wins, so x becomes off.
        if (x < off) {
            x = off;
        }

// me.getComponent() = Quelle des Menu Ereignisses
// x zeigt immer auf die mittlere Position des first SubMenuitems
        if (!GraphicsEnvironment.isHeadless()) {
            // Shifting by off centres the popup over x, 18 pixels above the component.
            this.pop.show(me.getComponent(), x-off, -18);
        }
        // Disarming stops the only menu item from being drawn as highlighted.
        this.item.setArmed(false);
    }

    /**
     * Update tool tip.
     *
     */
    public void updateToolTip() {
        float doocsValue = this.myslider.getValue();
        for (int i = 0; i< ((DOOCSSlider)this.myslider.getParent()).getDoocsPrecision(); i++) {
            doocsValue = doocsValue/10;
        }
        this.item.setText("" + doocsValue);

    }

    @Override
    public void paintThumb(final Graphics g)
    {
        // While error is set, the thumb is not drawn, so no value position is shown.
        if (this.error) {
            return;
        }
        super.paintThumb(g);
    }

    /**
     * Track listener that shows the value popup and opens the step size
     * dialog on a meta click.
     */
    public class DOOCSSliderTrackListener extends BasicSliderUI.TrackListener {
        /**
         * Instantiates a new DOOCS slider track listener.
         */
        public DOOCSSliderTrackListener() {
            super();
        }

        /**
         * Mouse dragged.
         *
         * @param e the e
         */
        @Override
        public void mouseDragged(final MouseEvent e) {
            if (DOOCSSliderUI.this.myslider.isEnabled()) {
                super.mouseDragged(e);
                showToolTip(e);
            }
        }

        /**
         * Mouse released.
         *
         * @param e the e
         */
        @Override
        public void mouseReleased(final MouseEvent e) {
            if (DOOCSSliderUI.this.myslider.isEnabled()) {
                super.mouseReleased(e);
                DOOCSSliderUI.this.myslider.requestFocusInWindow();
            }
        }

        /**
         * Mouse pressed.
         *
         * @param e the e
         */
        @Override
        public void mousePressed(final MouseEvent e) {
            if (DOOCSSliderUI.this.myslider.isEnabled()) {
                // A meta or right click opens the step size dialog instead of moving the thumb
                // (a right press no longer counts as meta down). CANCEL or non-numeric text leaves
                // stepSize unchanged.
                if (e.isMetaDown() || SwingUtilities.isRightMouseButton(e)) {
                    final DOOCSSliderDialog sdialog = new DOOCSSliderDialog(stepSize);
                    final String tmp = sdialog.showDialog((JComponent)e.getSource());
                    if (!tmp.equalsIgnoreCase("CANCEL")) {
                        try {
                            stepSize = Double.parseDouble(tmp);
                        } catch (NumberFormatException e1) {

                        }
                    }
                } else {
                    super.mousePressed(e);
                    showToolTip(e);
                }
            }
        }

        /**
         * Mouse entered.
         *
         * @param me the me
         */
        @Override
        public void mouseEntered(final MouseEvent me) {
            if (DOOCSSliderUI.this.myslider.isEnabled()) {

                showToolTip(me);
                DOOCSSliderUI.this.myslider.requestFocusInWindow();
            }
        }

        /**
         * Mouse exited.
         *
         * @param me the me
         */
        @Override
        public void mouseExited(final MouseEvent me) {
            if (DOOCSSliderUI.this.myslider.isEnabled()) {
                // A disabled slider leaves the popup as it is.
                DOOCSSliderUI.this.pop.setVisible(false);
            }
        }
    }

}
