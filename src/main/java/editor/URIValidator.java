package editor;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Tells a URL (http:, file:, ...) from a plain file path.
 */
public class URIValidator {

    /**
     * @return true when the text is an absolute URI with a scheme of more than one letter, so
     *         that a Windows drive letter (C:\...) counts as a path
     */
    public static boolean isValidURI(String text) {
        if (text == null) {
            return false;
        }
        try {
            URI uri = new URI(text);
            // "C:/panels/a.xml" has the one-letter scheme "C" and counts as a path; "file:/a.xml"
            // counts as a URL.
            return uri.getScheme() != null && uri.getScheme().length() > 1;
        } catch (URISyntaxException ex) {
            return false;
        }
    }
}
