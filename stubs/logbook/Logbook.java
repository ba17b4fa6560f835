package logbook;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Stand-in for the electronic logbook (an outside server the editor sends entries to): each
 * entry becomes two files in the folder the system property "logbook.dir" names (default
 * ~/jddd-logbook): NAME.txt with title, location and text, and NAME.png with the image.
 */
public class Logbook {

    public static File folder() {
        return new File(System.getProperty("logbook.dir", System.getProperty("user.home") + File.separator + "jddd-logbook"));
    }

    /**
     * Files an entry.
     *
     * @return the entry's text file
     */
    public static synchronized File post(String title, String location, String text, BufferedImage image) throws IOException {
        File dir = folder();
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        for (int i = 1; new File(dir, name + ".txt").exists(); i++) {
            name = name.replaceAll("_\\d+$", "") + "_" + i;
        }
        File entry = new File(dir, name + ".txt");
        Files.write(entry.toPath(), ("Title: " + title + "\nLocation: " + location + "\nImage: " + name + ".png\n\n" + text + "\n")
                .getBytes(StandardCharsets.UTF_8));
        ImageIO.write(image, "png", new File(dir, name + ".png"));
        return entry;
    }
}
