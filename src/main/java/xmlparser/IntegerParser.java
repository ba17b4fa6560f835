package xmlparser;

/**
 * Integer parsing for values read from panel files and settings.
 */
public class IntegerParser {

    /**
     * Like Integer.parseInt, but a missing value (null) gives 0.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        // Surrounding blanks are allowed. Empty or non-numeric text still throws
        // NumberFormatException.
        return Integer.parseInt(value.trim());
    }
}
