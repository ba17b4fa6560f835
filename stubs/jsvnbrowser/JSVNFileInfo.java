package jsvnbrowser;

/**
 * Stand-in for the repository browser library's file information: a file's path, its name and
 * its content.
 */
public class JSVNFileInfo {
    public String filepath;
    public String filename;
    public byte[] buf;
}
