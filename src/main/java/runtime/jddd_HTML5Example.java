package runtime;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Does what the web gateway does with jddd_HTML5: loads a panel, writes its image and sends it
 * the events given on the command line, printing each answer (fields longer than 80 characters,
 * the PNG images, are shortened).
 * <p>
 * Arguments: -file PANEL -address BASE, then commands:
 * png FILE | wait MS | click X Y [popup] | drag X1 Y1 X2 Y2 [popup] | text TEXT | key TEXT |
 * move X Y [anker|popup]
 */
public class jddd_HTML5Example
{
    private static String[] args;
    private static int next;

    public static void main(String[] arguments) throws Exception
    {
        args = arguments;
        // The first four arguments (-file PANEL -address BASE) go to the runtime. Arrays.copyOf
        // pads them with null if fewer are given.
        jddd_HTML5 runtime = new jddd_HTML5(Arrays.copyOf(args, 4));
        // Each command moves next past the arguments it reads itself.
        for (next = 4; next < args.length;)
        {
            // Kept so that the command is echoed with all its arguments.
            int start = next;
            String command = args[next++];
            String answer = null;
            if (command.equals("png"))
            {
                File file = new File(args[next++]);
                BufferedImage image = runtime.createImage();
                // ImageIO.write returns whether a writer for the format was found, so this prints
                // "written true" or "written false".
                answer = image == null ? "no image" : "written " + ImageIO.write(image, "png", file);
            } else if (command.equals("wait"))
            {
                Thread.sleep(number());
            } else if (command.equals("click"))
            {
                // Java evaluates arguments left to right: X, then Y, then the optional target
                // word.
                answer = runtime.click(number(), number(), target("panel"));
            } else if (command.equals("drag"))
            {
                // Read in this order to match "drag X1 Y1 X2 Y2".
                int x1 = number(), y1 = number(), x2 = number(), y2 = number();
                String target = target("panel");
                runtime.dragStart(x1, y1, target);
                runtime.drag(x2, y2, target);
                answer = runtime.dragStop(x1, y1, x2, y2, target);
            } else if (command.equals("text"))
            {
                runtime.textfieldChanged(args[next++]);
            } else if (command.equals("key"))
            {
                answer = runtime.chooserTextfieldKeypressed(args[next++]);
            } else if (command.equals("move"))
            {
                answer = runtime.mouseMove(number(), number(), target("anker"));
            } else
            {
                throw new IllegalArgumentException("unknown command " + command);
            }
            // Commands without an answer (wait, text) print "null".
            System.out.println("> " + String.join(" ", Arrays.copyOfRange(args, start, next)) + ": " + shorten(answer));
        }
        // Ends the JVM even while non-daemon threads are still running.
        System.exit(0);
    }

    private static int number()
    {
        return Integer.parseInt(args[next++]);
    }

    /** the optional target word after a command's numbers */
    private static String target(String otherwise)
    {
        // Only "popup" or "anker" is taken as a target. Any other word stays in place to be read
        // as the next command.
        if (next < args.length && (args[next].equals("popup") || args[next].equals("anker")))
        {
            return args[next++];
        }
        return otherwise;
    }

    private static String shorten(String answer)
    {
        if (answer == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The limit -1 keeps trailing empty fields, so "a;;" stays three fields.
        for (String field : answer.split(";", -1))
        {
            // A field of 200 characters is printed as "<200 characters>".
            sb.append(sb.length() > 0 ? ";" : "").append(field.length() > 80 ? "<" + field.length() + " characters>" : field);
        }
        return sb.toString();
    }
}
