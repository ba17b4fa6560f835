/*
 * Picks a font name, style and size from the operating system family once, when the class loads,
 * and keeps that group in OSGROUP. Each createDefaultFont call then builds a new Font from the
 * stored group. The OS family is mapped to a group by the first group whose list contains it. If
 * building that group's font throws, the class falls back to DefaultGroup.
 */
package DalsaBex.dial;

import DalsaBex.dcutil.DCGeneralUtil.EOSFamily;

import java.awt.Font;

class _MonospacedFontFactory {

    //*****
    // provide information about the OS to create a default, monospaced font

	@Deprecated
    enum _EOSGroup {

        DefaultGroup("Monospaced", Font.BOLD, 16, EOSFamily.Windows, EOSFamily.Unknown),
        MacGroup("Courier",Font.BOLD,16,EOSFamily.Mac, EOSFamily.Linux, EOSFamily.SunOS);

        /**
         * Scans the groups in declaration order and returns the first one that lists os. Any
         * family listed by no group, or a null argument, gives DefaultGroup.
         */
        public static final _EOSGroup find_EOSGroup(EOSFamily os){
            for(_EOSGroup oG : values()){
                for (EOSFamily osO : oG.osses) {
                    if(os==osO){
                        return oG;
                    }
                }
            }
            return DefaultGroup;
        }

        _EOSGroup(String defaultFontName, int style, int size, EOSFamily ... osses) {
            this.defaultFontName = defaultFontName;
            this.style = style;
            this.size = size;
            this.osses = osses;
        }

        public final String defaultFontName;
        public final int style;
        public final int size;
        private final EOSFamily[] osses;
        public final Font createDefaultFont() {
            return new Font(defaultFontName, style, size);
        }
    }

    //*****
    // create a default, monospaced font

    private static final _EOSGroup OSGROUP = createOSGroup();
    private static _EOSGroup createOSGroup() {
        final EOSFamily os = EOSFamily.getCurrent();
        _EOSGroup retVal = _EOSGroup.find_EOSGroup(os);
        // The font is built once here as a test, so that a failure shows up during class loading
        // rather than on a later createDefaultFont call.
        try {
            Font defaultFont = retVal.createDefaultFont();
            if(null!=defaultFont){
                return retVal;
            }
        } catch (Exception e) {
            System.err.println(_MonospacedFontFactory.class.getSimpleName() + ".createOSGroup() can"
            		+ " not create a default font for the current OS \""+os.name()+"\". Try to use the default.");
        }
        return _EOSGroup.DefaultGroup;
    }


    /**
     * Returns a new Font on every call, built from the group chosen when the class loaded.
     */
    public static final Font createDefaultFont(){
        return OSGROUP.createDefaultFont();
    }
}
