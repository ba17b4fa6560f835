/*
 * Runs the HTML editor end to end: a page is committed to the SVN repository, opened through
 * jddd.editHtml, changed in the JavaFX HTMLEditor and saved with both Save buttons. The commit is
 * checked by reading the file back over HTTP from the repository, and the upload by reading what
 * UploadServer stored in a temporary folder. Swing work goes through invokeAndWait and JavaFX work
 * through onFx, which runs a callable on the FX thread and waits for its result.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Button;
import javafx.scene.web.HTMLEditor;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jsvnbrowser.JSVNBrowser;

import org.junit.jupiter.api.Test;

import webupload.UploadServer;

/**
 * File > Edit HTML... on a repository file, edit, Save to SVN and Save to Webserver.
 * Needs the SVN server that .ci/svn-server starts.
 */
class HtmlEditorFXTest {

    /**
     * The repository is set up with this URL and also read back over plain HTTP to check the
     * commit.
     */
    static final String REPO = "http://localhost:8089/svn/jddd";

    @Test
    void editAndSaveToSvnAndWebserver() throws Exception {
        // Software rendering has to be chosen before the JavaFX toolkit starts, which happens when
        // the editor's JFXPanel is created.
        System.setProperty("prism.order", "sw");
        // The port matches the one UploadServer is started on below.
        System.setProperty("jddd.uploadUrl", "http://localhost:8091/transfer/jddd_file_upload.jsp");
        StartParameters sp = StartParameters.getInstance();
        sp.setSvnRepository(REPO);
        sp.setSvnName("jddd");
        sp.setSvnPassword("jddd");
        // nanoTime gives each run a folder of its own, so the commit never collides with files
        // from earlier runs.
        String path = "test/html" + System.nanoTime() + "/page.html";
        assertTrue(new JSVNBrowser().saveFile("<html><body>first</body></html>", path, null));
        Path folder = Files.createTempDirectory("upload");
        HttpServer server = UploadServer.start(8091, folder.toFile());
        // A one-element array lets the event-thread lambda hand the frame back.
        JFrame[] frame = new JFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> frame[0] = jddd.editHtml("/svn/" + path));
            JFXPanel fx = (JFXPanel) frame[0].getContentPane().getComponent(0);
            // Waits up to 10 s (100 × 100 ms) for the panel to get its scene.
            for (int i = 0; i < 100 && fx.getScene() == null; i++) {
                Thread.sleep(100);
            }
            HtmlEditorFX ed = (HtmlEditorFX) fx.getScene().getRoot();
            HTMLEditor html = (HTMLEditor) ed.getCenter();
            assertTrue(shows(html, "first"));
            onFx(() -> {
                // The euro sign checks that non-ASCII text reaches the uploaded file intact as
                // UTF-8, the charset Files.readString uses.
                html.setHtmlText("<html><body>second \u20ac</body></html>");
                return null;
            });
            assertTrue(shows(html, "second"));
            onFx(() -> {
                // Both buttons whose text starts with "Save to" are fired, in lookup order.
                for (Object b : ed.lookupAll(".button")) {
                    if (((Button) b).getText().startsWith("Save to")) {
                        ((Button) b).fire();
                    }
                }
                return null;
            });
            String committed = "";
            // The repository is polled up to 100 times, 100 ms apart, until the committed text
            // contains the new content.
            for (int i = 0; i < 100 && !committed.contains("second"); i++) {
                Thread.sleep(100);
                try (InputStream in = new URL(REPO + "/" + path).openStream()) {
                    committed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            assertTrue(committed.contains("second"), committed);
            Path uploaded = folder.resolve("page.html");
            // The upload is stored under the page's base name, page.html, in the temporary folder.
            assertTrue(Files.readString(uploaded).contains("second \u20ac"));
        } finally {
            server.stop(0);
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    /** waits up to 10 s for the editor to show the text */
    static boolean shows(HTMLEditor html, String text) throws Exception {
        // Each check is a round trip to the FX thread, so the loop waits up to about 10 s before
        // the final check.
        for (int i = 0; i < 100 && !onFx(() -> html.getHtmlText()).contains(text); i++) {
            Thread.sleep(100);
        }
        return onFx(() -> html.getHtmlText()).contains(text);
    }

    static <T> T onFx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Exception ex) {
                result.completeExceptionally(ex);
            }
        });
        // Waits at most 10 s: a timeout throws TimeoutException, and an exception from the
        // callable comes back wrapped in ExecutionException.
        return result.get(10, TimeUnit.SECONDS);
    }
}
