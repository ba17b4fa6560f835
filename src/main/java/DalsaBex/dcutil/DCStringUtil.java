package DalsaBex.dcutil;

public class DCStringUtil {

	/** the characters of {s} in a new array, which the caller may overwrite */
	public static final char[] getChars(final String s) {
		// toCharArray copies, so writing into the result leaves s unchanged.
		return s.toCharArray();
	}

}
