/*
 * Detects the operating system family once from the os.name property, and builds short
 * descriptions from a simple class name plus an object's identity hash.
 */
package DalsaBex.dcutil;

public class DCGeneralUtil {

	public enum EOSFamily {
		Unknown(null), Windows("Windows"), Mac("Mac OS"), Linux("Linux"), SunOS("SunOS");

		/**
		 * Computed once at class initialization from the lower-cased os.name, so getCurrent never
		 * rereads the property.
		 */
		private static final EOSFamily current = calcEOSFamily(getOSName().toLowerCase());

		static EOSFamily calcEOSFamily(String os) {
			// Families are tried in declaration order and the first whose substring occurs in the
			// name wins; Unknown has no substring and is only the fallback.
			for(EOSFamily f : values())
				if(f.isOS(os))
					return f;
			return Unknown;
		}
		/** call this! */
		public static EOSFamily getCurrent() {
			return current;
		}

		public static String getOSName() {
			return System.getProperty("os.name");
		}

		public final boolean is(EOSFamily other) {
			return this==other;
		}

		final String characteristicOSSubstring;
		private EOSFamily(String characteristicOSSubstring) {
			this.characteristicOSSubstring = characteristicOSSubstring;
		}
		private final boolean isOS(String os) {
			return characteristicOSSubstring!=null && os!=null && os.contains(characteristicOSSubstring.toLowerCase());
		}
	}
	
	public static String toStringCl(final Class<?> cl) {
		return cl.getSimpleName();
	}
	public static String toStringOb(final Object o) {
		// Uses the identity hash, so an overridden hashCode does not change the text.
		return toStringCl(o.getClass()) + "@" + Integer.toHexString(System.identityHashCode(o));
	}
	
}
