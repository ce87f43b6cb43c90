package com.ralvivio.javaidl;

/**
 * This class has utility methods for enterprise browsing functionality.
 *
 */
public class EBUtilities {
    // Constants

    /**
     * The name of the helper library that provides access to native
     * functionality.
     */
    private static final String EBUTIL_LIB_NAME = "idl_ebutil";

    // Attributes
    private static boolean g_ebLoaded = false;
    /**
     * Stays null until initialize is called; loadEBLibrary passes it on as is, so the library is
     * looked up with whatever location is set at that moment.
     */
    private static String g_ebLocation = null;

    // Operations
    
    /**
     * Translate the specified IDL initialisation key to an IDL location.
     *
     * @param iniKey the IDL initialisation key name {@link String} for which
     * the value is required.
     *
     * @return The IDL initialisation {@link String} value.
     */
    private static native String nativeQueryIDLLibraryLocation(String iniKey);

    /**
     * Translate the specified IDL initialisation key to an IDL location.
     *
     * @param iniKey the IDL initialisation key name {@link String} for which
     * the value is required.
     *
     * @return The IDL initialisation {@link String} value.
     */
    private static String queryIDLLibraryLocation(String iniKey) {
        // May return null when no value is found; callers pass null straight through to their own
        // callers.
        return nativeQueryIDLLibraryLocation(iniKey);
    }

    /**
     * Setup the location of the IDL binaries which this class should access.
     * This method should be called before any other methods in this class to
     * ensure that the correct native method library is used.
     *
     * @param location the {@link String} containing the path of the IDL binary
     * code.
     */
    protected static void initialize(String location) {
        // Only records the path. Nothing is loaded here, so calling this after the library has
        // loaded has no effect on which library is used.
        g_ebLocation = location;
    }

    /**
     * Internal method to attempt to load the IDL enterprise browsing library.
     *
     * @return {@code true} if the enterprise browsing library was loaded
     * successfully and {@code false} otherwise.
     */
    protected static boolean loadEBLibrary() {
        // A negative result means failure. The flag is set on every call, so a later failed
        // attempt clears an earlier success.
        if (JIDLPlatform.loadNeededLibrary(g_ebLocation, EBUTIL_LIB_NAME) < 0) {
            g_ebLoaded = false;
        } else {
            g_ebLoaded = true;
        }

        return g_ebLoaded;
    }

    /**
     * Internal method to look up a library location. The Java system property
     * with the given key is used if set; otherwise the enterprise browsing
     * library is loaded (if needed) and queried for the value.
     *
     * @param idlKey the IDL variable key name {@link String} for which the
     * value is required.
     * @param bDiag if this value is {@code true} then the located value is
     * printed to standard output.
     *
     * @return the directory location as a {@link String} object or null if no
     * directory location is currently set or could be retrieved.
     */
    protected static String checkForLibraryLocation(String idlKey, boolean bDiag) {
        String iniVal = null;
        boolean bJavaCommand = true;

        // A system property set on the Java command line takes priority, so the native library is
        // never loaded when the property exists.
        iniVal = System.getProperty(idlKey);

        if (iniVal == null) {
            bJavaCommand = false;

            // A failed load is not remembered, so each lookup without the property tries to load
            // the library again.
            if (!g_ebLoaded) {
                loadEBLibrary();
            }

            // If the load failed, iniVal stays null and the method returns null without throwing.
            if (g_ebLoaded) {
                iniVal = queryIDLLibraryLocation(idlKey);
            }
        }

        if (bDiag) {
            // The diagnostic line is printed even when no value was found, in which case it shows
            // "null".
            System.out.println(idlKey + " location : " + iniVal
                    + (bJavaCommand
                            ? " (set via Java command line)" : ""));
        }

        return iniVal;
    }
}
