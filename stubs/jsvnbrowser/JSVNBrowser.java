package jsvnbrowser;

import JalveZo.ShowException;
import editor.StartParameters;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/**
 * Stand-in for the repository browser library's browser: commits a text to a path of the
 * repository that StartParameters names (svnRepository), as the user StartParameters holds
 * (svnName, svnPassword). The work is done by SVNKit. Errors are shown, not thrown.
 */
public class JSVNBrowser {

    private String currentDirectory = "";

    public void setCurrentDirectory(String dir) {
        currentDirectory = dir;
    }

    /**
     * Asks for a repository path (the current directory and the name are suggested) and commits
     * the text there.
     *
     * @return false when the commit failed
     */
    public boolean showSaveDialog(Object parent, String text, String name) {
        String suggestion = currentDirectory.isEmpty() ? name : currentDirectory + "/" + name;
        String path = JOptionPane.showInputDialog((Component) parent, "Repository path:", suggestion);
        return path == null || path.trim().isEmpty() || saveFile(text, path.trim(), parent);
    }

    /**
     * Commits the text to the path (relative to the repository root); missing directories and
     * the file are added.
     *
     * @return whether the commit went through
     */
    public boolean saveFile(String text, String path, Object parent) {
        StartParameters sp = StartParameters.getInstance();
        SVNRepository repository = null;
        try {
            DAVRepositoryFactory.setup();
            repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(sp.getSvnRepository()));
            if (sp.getSvnName() != null) {
                String pw = sp.getSvnPassword() == null ? "" : sp.getSvnPassword();
                repository.setAuthenticationManager(BasicAuthenticationManager.newInstance(sp.getSvnName(), pw.toCharArray()));
            }
            String[] parts = path.replaceAll("^/+", "").split("/+");
            long rev = repository.getLatestRevision();
            // the paths are looked up before the commit starts: a session does one thing at a time
            String[] paths = new String[parts.length];
            SVNNodeKind[] kinds = new SVNNodeKind[parts.length];
            for (int i = 0; i < parts.length; i++) {
                paths[i] = i == 0 ? parts[0] : paths[i - 1] + "/" + parts[i];
                kinds[i] = repository.checkPath(paths[i], rev);
            }
            String file = paths[parts.length - 1];
            ISVNEditor editor = repository.getCommitEditor("jddd: " + path, null);
            editor.openRoot(rev);
            for (int i = 0; i < parts.length - 1; i++) {
                if (kinds[i] == SVNNodeKind.DIR) {
                    editor.openDir(paths[i], rev);
                } else {
                    editor.addDir(paths[i], null, -1);
                }
            }
            if (kinds[parts.length - 1] == SVNNodeKind.FILE) {
                editor.openFile(file, rev);
            } else {
                editor.addFile(file, null, -1);
            }
            editor.applyTextDelta(file, null);
            String checksum = new SVNDeltaGenerator().sendDelta(file,
                    new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), editor, true);
            editor.closeFile(file, checksum);
            for (int i = 0; i < parts.length; i++) {
                editor.closeDir();
            }
            System.out.println("JSVNBrowser: " + editor.closeEdit());
            return true;
        } catch (SVNException | RuntimeException ex) {
            new ShowException((Component) parent, "Save to SVN", ex);
            return false;
        } finally {
            if (repository != null) {
                repository.closeSession();
            }
        }
    }
}
