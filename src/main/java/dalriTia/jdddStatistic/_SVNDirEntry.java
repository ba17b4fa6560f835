/*
 * Holds a snapshot of one Subversion entry: kind, name, last-change time in milliseconds, URL,
 * author and a path hash. Entries are equal when author, kind, name, URL and time all match, while
 * hashCode uses the name alone, which equal entries always share.
 */
package dalriTia.jdddStatistic;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNNodeKind;

class _SVNDirEntry {
  
  public final SVNNodeKind kind;
  public final String name;
  public final long timeLastChangedInSVN;
  public final String svnURLString;
  public final String author;
  public final int hash;
  
  static int calcHash(SVNDirEntry dirEntry){
    return calcHash(dirEntry.getRepositoryRoot().toString(), dirEntry.getURL().toString());
  }
  
  /**
   * Strips as many leading characters as the root string has, without checking that they match,
   * and hashes the rest; a root of 10 characters and a URL of 18 hashes the URL's last 8, and a
   * URL no longer than the root is hashed whole.
   */
  static int calcHash(String sRoot, String sURL){
    int index = sRoot.length();
    return (sURL.length()>index ? sURL.substring(index).hashCode() : sURL.hashCode());
  }
  

  public _SVNDirEntry(SVNDirEntry dirEntry) {
    this(dirEntry.getKind()
      , dirEntry.getName()
      , dirEntry.getDate().getTime()
      , dirEntry.getURL().toString()
      , dirEntry.getAuthor()
      , calcHash(dirEntry));
  }
  
  /**
   * Shortcut for file entries, whose kind is always FILE.
   */
  public _SVNDirEntry(String name, long timeLastChangedInSVN, String svnURLString, String author, int hash) {
    this(SVNNodeKind.FILE, name, timeLastChangedInSVN, svnURLString, author, hash);
  }


  public _SVNDirEntry(SVNNodeKind kind, String name, long timeLastChangedInSVN, String svnURLString, String author, int hash) {
    super();
    this.kind = kind;
    this.name = name;
    this.timeLastChangedInSVN = timeLastChangedInSVN;
    this.svnURLString = svnURLString;
    // A missing author becomes ###Unknown###, so the author check below never throws; the other
    // three checks throw NullPointerException after assignment.
    this.author = (author==null) ? "###Unknown###" : author;
    this.hash = hash;
    this.checkNotNull(kind, "kind");
    this.checkNotNull(name, "name");
    this.checkNotNull(svnURLString, "svnURLString");
    this.checkNotNull(this.author, "author");
  }
  
  private void checkNotNull(Object object, String what){
    if(object==null) throw new NullPointerException(what+" may not be null");
  }

  /**
   * Plain suffix match on the URL string, so a path without a leading separator can also match the
   * tail of a longer name.
   */
  public boolean isPathOf(String path) {
    return this.svnURLString.endsWith(path);
  }

  @Override
  public String toString() {
    return this.name+"\t("+this.svnURLString+")";
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    _SVNDirEntry other = (_SVNDirEntry) obj;
    if (this.author == null) {
      if (other.author != null)
        return false;
    } else if (!this.author.equals(other.author))
      return false;
    if (this.kind == null) {
      if (other.kind != null)
        return false;
    } else if (!this.kind.equals(other.kind))
      return false;
    if (this.name == null) {
      if (other.name != null)
        return false;
    } else if (!this.name.equals(other.name))
      return false;
    if (this.svnURLString == null) {
      if (other.svnURLString != null)
        return false;
    } else if (!this.svnURLString.equals(other.svnURLString))
      return false;
    if (this.timeLastChangedInSVN != other.timeLastChangedInSVN)
      return false;
    return true;
  }
  
}
