/*
 * Checks that a three-sided n-angle parsed from panel XML in edit mode paints its red fill in the
 * expected corner. It also checks that flips and rotations change its offset angle and record each
 * change as a SetProperty entry in one shared vector, and that the final angle and side count come
 * back the same after the shape is saved and parsed again. Shared helpers parse the XML into a
 * pane, paint into an offscreen image and read two corner pixels.
 */
package DalsaBex.nangle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import JalveZo.DOOCSLayeredPane;

import editor.undo.SetProperty;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import xmlparser.DOOCSParser;

/** The n-angle: drawn, flipped and rotated in edit mode. */
class DOOCSnAngleTest {

    /**
     * Each call builds its own pane, so the round trip at the end reads the saved XML into a
     * separate pane rather than into the first one.
     */
    private static DOOCSLayeredPane parse(String xml) {
        DOOCSLayeredPane pane = new DOOCSLayeredPane();
        pane.setEditMode(true);
        DOOCSParser.parseStringBuffer(pane, xml.getBytes(StandardCharsets.UTF_8));
        return pane;
    }

    /** the fill colour at the lower and the upper left corner */
    private static String corners(DOOCSnAngle n) {
        BufferedImage img = new BufferedImage(n.getWidth(), n.getHeight(), BufferedImage.TYPE_INT_RGB);
        n.paint(img.getGraphics());
        // Samples a pixel three in from the lower left and from the upper left corner and masks
        // off the alpha byte; an unpainted pixel of the fresh TYPE_INT_RGB image stays 0, so
        // "ff0000 0" means red below and nothing above.
        return Integer.toHexString(img.getRGB(3, n.getHeight() - 4) & 0xffffff) + " " + Integer.toHexString(img.getRGB(3, 3) & 0xffffff);
    }

    @Test
    void drawsFlipsAndRotates() {
        DOOCSLayeredPane pane = parse("<DOOCSLayeredPane name=\"p\" bounds=\"0,0,200,200\">"
                + "<DOOCS_nAngle name=\"t\" bounds=\"10,10,60,60\"><nAngle>3</nAngle><fillColor>255,0,0</fillColor></DOOCS_nAngle>"
                + "</DOOCSLayeredPane>");
        DOOCSnAngle n = (DOOCSnAngle) pane.getComponent(0);
        // a triangle standing on its base fills the lower corner, not the upper one
        assertEquals("ff0000 0", corners(n));
        Vector<SetProperty> change = n.flipVertical(new Vector<SetProperty>());
        assertEquals("0 ff0000", corners(n));
        assertEquals("offsetDegrees", change.get(0).property);
        assertEquals("0.0", change.get(0).oldValue);
        assertEquals("180.0", change.get(0).newValue);

        // The vertical flip left the offset at 180; one left turn gives 270, then two right turns
        // give 180 and 90, so each turn moves it by 90 degrees.
        n.rotateLeft(change);
        assertEquals(270.0, n.getDoocsOffsetDegrees());
        n.rotateRight(change);
        n.rotateRight(change);
        assertEquals(90.0, n.getDoocsOffsetDegrees());
        n.flipHorizontal(change);
        assertEquals("270.0", change.lastElement().newValue);
        // One entry per call: the vertical flip, three turns and the horizontal flip, which took
        // the offset from 90 to 270.
        assertEquals(5, change.size());

        // saved and read back
        DOOCSnAngle again = (DOOCSnAngle) parse("<DOOCSLayeredPane name=\"p\" bounds=\"0,0,200,200\">"
                + n.getDOOCSXmlStructure() + "</DOOCSLayeredPane>").getComponent(0);
        assertEquals(270.0, again.getDoocsOffsetDegrees());
        assertEquals(3, again.getDoocsNAngle());
    }
}
