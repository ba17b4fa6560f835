package CyvoTec.utils;

import CyvoTec.DOOCSDataContainer;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Saves the data of a plot's channels: asks for a file (in the folder used last) and writes the
 * container's data with its print methods, in the text format EqData.saveToStream writes (which
 * a "file:" channel reads back).
 */
public class FileLoadStore {
    private static FileLoadStore instance = null;
    /**
     * Starts as null, which JFileChooser takes as the user's default folder. It is kept for later
     * saves only when a save is approved.
     */
    private File directory = null;

    private FileLoadStore() {
    }

    public static synchronized FileLoadStore getInstance() {
        if (instance == null)
            instance = new FileLoadStore();
        return instance;
    }

    /** Asks for a file, proposing one named after the channel's address, and writes the data. */
    public void saveDataToFile(DOOCSDataContainer container, Component parent) {
        if (container == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle("Save data of " + container.channel.doocsAdr);
        // Runs of slashes and colons in the address become a single underscore, so "A/B//C:D" is
        // proposed as "A_B_C_D.txt".
        chooser.setSelectedFile(new File(directory, container.channel.doocsAdr.replaceAll("[/:]+", "_") + ".txt"));
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            directory = chooser.getSelectedFile().getParentFile();
            container.print(chooser.getSelectedFile().getPath());
        }
    }
}
