package JalveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingConstants;

import jsvnbrowser.JSVNFileInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DOOCSParameterTest {

    @Test
    void conversionsRoundTrip() {
        assertEquals(new Rectangle(1, 2, 30, 40), DOOCSParameter.convertToBounds("1, 2,30.4,40"));
        assertEquals("1,2,30,40", DOOCSParameter.getDoocsBounds(new Rectangle(1, 2, 30, 40)));
        assertEquals(new Color(10, 20, 30), DOOCSParameter.convertToColor("10,20,30"));
        assertNull(DOOCSParameter.convertToColor(""));
        assertEquals("", DOOCSParameter.getDoocsColor(null));
        Font f = DOOCSParameter.convertToFont("Arial,1,12");
        assertEquals("Arial,1,12", DOOCSParameter.getDoocsFont(f));
        assertEquals(SwingConstants.RIGHT, DOOCSParameter.convertToAlignX(DOOCSParameter.getAlignX(SwingConstants.RIGHT)));
        assertEquals(SwingConstants.TOP, DOOCSParameter.convertToAlignY(DOOCSParameter.getAlignY(SwingConstants.TOP)));
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot;", DOOCSParameter.correct("a<b> & \"c\""));
    }

    @Test
    void replaceDollarTakesAddressParts() {
        String adr = "FAC/DEV/LOC1/PROP";
        assertEquals("LOC1 at DEV", DOOCSParameter.replaceDollar(adr, "${LOC} at $DEV", null));
        assertEquals("FAC_PROP.xml", DOOCSParameter.replaceDollar(adr, "${fac}_$PROP.xml", null));
        assertEquals("no dollar", DOOCSParameter.replaceDollar(adr, "no dollar", null));
    }

    @Test
    void evaluateDataOpReadsAddressesAndReportsErrors() {
        assertEquals("7", DOOCSParameter.evaluateDataOp("7", null, null, null));
        assertEquals("14", DOOCSParameter.evaluateDataOp("7", null, "$adr*2", null));
        // ${...} is read from the stand-in, its empty parts completed from the base address
        assertEquals("49", DOOCSParameter.evaluateDataOp("7", "TEST.FAC/DEVICE1/LOC1/", "$adr+${///INT1}", null));
        assertTrue(DOOCSParameter.evaluateDataOp("7", null, "$adr*", null).startsWith("JavaScriptException"));
        assertTrue(DOOCSParameter.evaluateDataOp("7", "TEST.FAC/DEVICE1/LOC1/", "${///NOTHERE}", null).startsWith("JavaScriptException"));
    }

    @Test
    void filePathIsRelativeToThePanelFile(@TempDir File dir) throws Exception {
        File sub = new File(dir, "sub");
        sub.mkdir();
        Files.writeString(new File(sub, "icon.txt").toPath(), "content");
        DOOCSLayeredPane panel = new DOOCSLayeredPane();
        panel.setDoocsXmlFilePath(new File(sub, "panel.xml").getPath());
        DOOCSLayeredPane group = new DOOCSLayeredPane();
        panel.add(group);
        JSVNFileInfo info = DOOCSParameter.getDoocsFilePath("icon.txt", group);
        assertEquals("content", new String(info.buf));
        assertEquals("icon.txt", info.filename);
        assertNull(DOOCSParameter.getDoocsFilePath("missing.txt", group));
    }
}
