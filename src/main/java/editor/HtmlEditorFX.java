/*
 * Wraps a JavaFX HTMLEditor with a bottom bar holding three save buttons and a path label. The
 * constructor builds the controls, wires them in initComponents and, when given a file, loads it
 * through openFile. openFile reads http addresses directly and looks up everything else through
 * DOOCSParameter.getDoocsFilePath. htmlFile keeps the constructor argument for the SVN save, while
 * fileName, set by openFile or setFilename, suggests the local file name and names the web upload.
 * SVN work is handed to the Swing event thread, while local saving and the HTTP upload run on the
 * JavaFX thread inside the button handlers.
 */
package editor;

import JalveZo.DOOCSParameter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.HTMLEditor;
import javafx.stage.FileChooser;

import javax.swing.SwingUtilities;

import jsvnbrowser.JSVNBrowser;
import jsvnbrowser.JSVNFileInfo;

public class HtmlEditorFX extends BorderPane {

    private final HTMLEditor htmlEditor;
    private final HBox buttonPane;
    private final Button saveLocalButton;
    private final Button saveSvnButton;
    private final Button saveHttpButton;
    private final Label fPath;
    /**
     * Stays null until openFile finds the file or setFilename is called. While null, the save
     * dialog suggests no name and the upload header reads filename="null".
     */
    private String fileName = null;
    /**
     * The path given at construction. The SVN save looks it up again to decide where the text
     * goes.
     */
    private String htmlFile = null;

    public HtmlEditorFX(String file) {
        htmlEditor = new HTMLEditor();
        buttonPane = new HBox(5);
        saveLocalButton = new Button("Save local");
        saveSvnButton = new Button("Save to SVN");
        saveHttpButton = new Button("Save to Webserver");
        fPath = new Label("");
        htmlFile = file;
        initComponents();
        // Loading runs only after initComponents, so the editor and the path label already exist
        // when openFile fills them.
        if(htmlFile != null) openFile(htmlFile);
    }
    
    private void initComponents() {
    
        
        saveLocalButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                // The HTML is captured before the dialog opens. showSaveDialog returns null on
                // cancel, in which case nothing is written.
                String saveString = htmlEditor.getHtmlText();
                FileChooser fChooser = new FileChooser();
                fChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("HTML", "*.html"));
                fChooser.setInitialFileName(fileName);
                File saveFile = fChooser.showSaveDialog(null);
                if(saveFile != null) {
                    writeFile(saveString, saveFile);
                }
            }
            
        });
        
        saveSvnButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                
                // A non-null result whose path starts with /svn/ is saved back in place with those
                // five characters removed, so /svn/a/b.html becomes a/b.html. A non-null result
                // with any other path does nothing, and a null result opens the SVN save dialog
                // instead.
                final JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(htmlFile, null);
                if(fInfo != null) {
                    if(fInfo.filepath.startsWith("/svn/")) {
                        // The editor text is read here on the JavaFX thread, before the work moves
                        // to Swing, because HTMLEditor must only be used from its own thread.
                        final String htmlText = htmlEditor.getHtmlText();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (!jddd.svnLogin(null)) return;
                                JSVNBrowser browser = new JSVNBrowser();
                                String filePath = fInfo.filepath.substring(5);
                                // a failed commit (a refused login) forgets the password, so the next save asks again
                                if (!browser.saveFile(htmlText, filePath, null)) StartParameters.getInstance().setSvnPassword(null);
                            }
                        });
                    }
                } else {
                    final String htmlText = htmlEditor.getHtmlText();
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (!jddd.svnLogin(null)) return;
                            JSVNBrowser browser = new JSVNBrowser();
                            StartParameters startParams = StartParameters.getInstance();
                            // The SVN browser starts in the directory stored in StartParameters
                            // when one is set.
                            if(startParams.getSvnDirectory() != null) browser.setCurrentDirectory(startParams.getSvnDirectory());
                            if (!browser.showSaveDialog(null, htmlText, "New")) startParams.setSvnPassword(null);
                        }
                    });
                }
            }

        });
        
        saveHttpButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                URL url;
                HttpURLConnection connection = null;  
                try {
                    // The target is read from the system property jddd.uploadUrl and falls back to
                    // a built-in address when the property is absent.
                    url = new URL(System.getProperty("jddd.uploadUrl", "http://upload.example/transfer/jddd_file_upload.jsp"));
                    // The body is one line, filename="name", followed by the raw HTML, and it is
                    // sent as UTF-8 bytes below.
                    String send = "filename=" + "\"" +fileName + "\"" + "\n" + htmlEditor.getHtmlText();
                    //Create connection
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data");
                    connection.setRequestProperty("Content-Language", "en-US");  
				
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    //Send request
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(send.getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                    wr.close();
                    
                    // getResponseMessage waits for the server's reply and prints its status text.
                    System.out.println("Response Code: " + connection.getResponseMessage());

                    //Get Response	
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Response lines are joined with a carriage return after each line, for
                    // logging only.
                    while((line = rd.readLine()) != null) {
                        response.append(line);
                        response.append('\r');
                    }
                    rd.close();
                    System.out.println("POST response: " + response.toString());
                    } catch (IOException ex) {
                        System.out.println("POST to web server: " + ex);
                        return;
                    }
                    finally { 
                        if(connection != null) connection.disconnect(); 
                    } 
                
            }
        });

        setCenter(htmlEditor);
        buttonPane.setAlignment(Pos.CENTER_LEFT);
        buttonPane.getChildren().add(saveLocalButton);
        buttonPane.getChildren().add(saveSvnButton);
        buttonPane.getChildren().add(saveHttpButton);
        buttonPane.getChildren().add(fPath);
        buttonPane.setPrefHeight(30);
        buttonPane.setStyle("-fx-background-color: #E1E1E1;");
        setBottom(buttonPane);
       
    }
    
    private void openFile(String file) {
        
        // Any name starting with "http" is read as a URL, with its lines joined and no separators
        // between them. Success returns early, leaving fileName and the path label unchanged. A
        // failure is logged and falls through to the DOOCSParameter lookup.
        if(file.startsWith("http")) { // HTTP
            try {
                URL url = new URL(file);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));

                String inputLine;
                StringBuilder content = new StringBuilder();
                while ((inputLine = in.readLine()) != null) content.append(inputLine);
                
                in.close();
                htmlEditor.setHtmlText(content.toString());
                return;
            } catch (IOException ex) {
                Logger.getLogger(HtmlEditorFX.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        final JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(file, null);
        // The editor, name and path are set only when the lookup returns a buffer, and its bytes
        // are decoded with the platform default charset.
        if(fInfo != null && fInfo.buf != null) {
            htmlEditor.setHtmlText(new String(fInfo.buf));
            fileName = fInfo.filename;
            fPath.setText(fInfo.filepath);
        }
    }
    
    public void setFilename(String name) {
        fileName = name;
    } 

    private void writeFile(String sHtml, File file) {
        // try-with-resources closes the writer even when the write fails. FileWriter writes with
        // the platform default charset.
        try (FileWriter fWriter = new FileWriter(file)) {
            fWriter.write(sHtml);
        } catch (IOException ioex) {
        }
    }
    
}
