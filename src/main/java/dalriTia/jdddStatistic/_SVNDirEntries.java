/*
 * Walks a Subversion repository depth-first from a root path, yielding an _SVNDirEntry for every
 * file at the latest revision. The outer class opens one repository session and hands it to each
 * iterator. Each SVNDirIterator lists one directory, returns its files in listing order and, for
 * each subdirectory, nests a child iterator that it drains before moving on. A listing error is
 * printed and makes that directory yield nothing. Iterators read through the session, so they need
 * it open until close ends it.
 */
package dalriTia.jdddStatistic;

import editor.StartParameters;

import java.io.Closeable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

class _SVNDirEntries implements Closeable, Iterable<_SVNDirEntry> {

  private static final class SVNDirIterator implements Iterator<_SVNDirEntry>{

    private final SVNRepository repository;
    private final String rootPath;
    /** Der nächste direkte Sibling */
    private final Iterator<SVNDirEntry> nextSibling;
    /** An optional iterator over a direct child directory */
    private volatile Iterator<_SVNDirEntry> nextChild = null;
    /**
     * Lookahead holding the entry next() will return; null means the walk is over, which is all
     * hasNext checks.
     */
    private volatile _SVNDirEntry nextEntry = null;

    public SVNDirIterator(SVNRepository repository, String rootPath) {
      super();
      // rootPath is set before the sibling iterator is built so a listing error can name the path,
      // and nextSibling must exist before updateNexts reads it.
      this.rootPath = rootPath;
      this.repository = repository;
      this.nextSibling = createSiblingIterator(repository, rootPath);
      updateNexts();
    }

    @Override
    public boolean hasNext() {
      return this.nextEntry != null;
    }

    @Override
    public _SVNDirEntry next() {
      if (!hasNext()) throw new NoSuchElementException();
      _SVNDirEntry curEntry = this.nextEntry;
      updateNexts();
      return curEntry;
    }

    @Override
    public void remove() {
      throw new IllegalStateException("Can not modify the svn in this way.");
    }

    @Override
    public String toString() {
      return this.rootPath;
    }

    private Iterator<SVNDirEntry> createSiblingIterator(SVNRepository repository, String rootPath) {
      try {
        return getDir(rootPath, repository).iterator();
      } catch (SVNException ex) {
        System.err.println(this.getClass().getSimpleName()+".iterator()"
            +" can not iterate over svn repository "+this.rootPath+" svn error: "+ex.toString());
        return Collections.<SVNDirEntry>emptyList().iterator();
      }
    }

    /**
     * aktiviert, sobald möglich, die nächste svn datei im sibling oder child des einlesens.
     */
    private void updateNexts() {
      this.nextEntry = null;
      if (this.nextChild!=null && this.nextChild.hasNext()) {
        this.nextEntry = this.nextChild.next();
        return;
      } else {
        this.nextChild = null;
        // Example: for a listing [a, b.txt] where a holds x.txt, the loop meets directory a, nests
        // an iterator whose lookahead is x.txt and takes it through the recursive call; once that
        // child is empty, the scan resumes and yields b.txt. Kinds other than FILE and DIR are
        // skipped, and an empty directory makes the recursive call continue this loop.
        while (this.nextSibling.hasNext()){
          SVNDirEntry next = this.nextSibling.next();
          if (next.getKind() == SVNNodeKind.FILE) { 
            this.nextEntry = new _SVNDirEntry(next);
            break;
          }
          if (next.getKind() == SVNNodeKind.DIR) { 
            this.nextChild =  new SVNDirIterator(this.repository, this.rootPath + "/" + next.getName());
            updateNexts();
            break;
          }
        }
      }
    }

  }

  /**
   * Liefert die Einträge des Verzeichnisses path in der letzten Revision.
   * @throws SVNException
   */
  private static final Collection<SVNDirEntry> getDir(String path, SVNRepository repos) throws SVNException {
    // Revision -1 asks for the latest revision; entries come back as a collection rather than
    // through a handler.
    return repos.getDir(path, -1, null, (Collection<?>)null);
  }

  
  private final SVNRepository repository;
  public final String rootPath;
  
  /**
   * Erzeugt die neue Umgebung.
   * 
   * @param rootPath Startpfad innerhalb des Repositories
   * @param repositoryPath Repository, bei <code>null</code> das aus den {@link StartParameters}
   */
  public _SVNDirEntries(String rootPath, String repositoryPath){
    super();
    // A null repository path falls back to the one in StartParameters; if opening fails the field
    // is null.
    this.repository = createSVNRepository( repositoryPath==null ? StartParameters.getInstance().getSvnRepository() : repositoryPath );
    this.rootPath = (rootPath == null) ? "" : rootPath;
  }
  
  @Override
  public void close() {
    try { this.repository.closeSession(); } catch (Exception e){}
  }
  
  @Override
  public Iterator<_SVNDirEntry> iterator() {
    return new SVNDirIterator(this.repository, this.rootPath);
  }

  static final SVNRepository createSVNRepository(String repositoryPath){
    DAVRepositoryFactory.setup();
    try {
      SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(repositoryPath));
      // Forcing a connection to fetch the root makes a bad or unreachable URL fail here rather
      // than at the first listing.
      repository.getRepositoryRoot(true);
      return repository;
    } catch (SVNException svne) {
      System.err.println("SVNException in _SVNDirEntries.createSVNRepository: " + svne);
      System.out.println("Repos = " + repositoryPath);
      return null;
    }
  }
}
