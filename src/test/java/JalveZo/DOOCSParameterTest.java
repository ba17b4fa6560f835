/*
 * Exercises three static helpers of DOOCSParameter. The first substitutes parts of a
 * slash-separated address for $NAME and ${NAME} markers. The second evaluates a data expression in
 * which $adr is the raw value and ${...} reads another address. The third resolves a file name
 * against the directory of the panel file above a component.
 */
package JalveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jsvnbrowser.JSVNFileInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DOOCSParameterTest {

    @Test
    void replaceDollarTakesAddressParts() {
        String adr = "FAC/DEV/LOC1/PROP";
        // With the address FAC/DEV/LOC1/PROP, ${LOC} takes the third part and $DEV the second; the
        // lower-case ${fac} in the next line still yields FAC, and text without a dollar comes
        // back unchanged.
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
        // A malformed expression or an address that cannot be read yields a message string
        // starting with JavaScriptException instead of a thrown exception.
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
        // The group has no file path of its own, so the lookup reaches sub/icon.txt through the
        // parent panel's file. It returns the bytes with the bare name, and null for a file that
        // does not exist.
        JSVNFileInfo info = DOOCSParameter.getDoocsFilePath("icon.txt", group);
        assertEquals("content", new String(info.buf));
        assertEquals("icon.txt", info.filename);
        assertNull(DOOCSParameter.getDoocsFilePath("missing.txt", group));
    }
}
