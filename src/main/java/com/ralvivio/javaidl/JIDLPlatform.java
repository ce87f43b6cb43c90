/*
 * Works out, once when the class is first loaded, the folders that native libraries come from, and
 * loads those libraries by name. The static initializer reads os.name and os.arch and checks the
 * debug property. It then computes the Java library folder and, on Windows only, the EBUtils
 * folder, which is passed to EBUtilities.initialize and reused for JavaPAL and BML. Each folder
 * comes from a system property when one is set, and otherwise from java.home or from the location
 * of the jar holding this class. loadNeededLibrary chooses between the default library path and an
 * explicit folder, and returns 0 on success or -1 on failure.
 */
package com.ralvivio.javaidl;

import java.io.File;
import java.net.URL;

public class JIDLPlatform
{
    /////////////////////////////////////////////////////////////////////////////////////////////
    // Static data
    /////////////////////////////////////////////////////////////////////////////////////////////
    private static final String SEP = File.separator;
    private static final char SEP_CHAR = File.separatorChar;

    // Important Keywords
    private static final String JAVA_DIR_KEYWORD = "JavaDir",
                JAVAPAL_DIR_KEYWORD = "JavaPALDir",
                BML_DIR_KEYWORD = "BMLDir",
                EBUTILS_DIR_KEYWORD = "EBUtilsDir",
                DEBUG_KEYWORD = "IDL_LOAD_DEBUG";

    /**
     * Set only when the IDL_LOAD_DEBUG property exists, whatever its value; it gates every
     * diagnostic print except the failure message in loadNeededLibrary.
     */
    private static boolean g_bShowLoadDebug = false;

    private static String g_javaDir,            // Folder where common IO libs reside
                          g_ebutilsDir,         // Folder where EBUtils.dll resides (Windows only)
                          g_bmlDir,             // Folder where the BML library resides (Windows only)
                          g_javapalDir;         // Folder where the JavaPAL library resides (Windows only)

    /**
     * Filled first in the static initializer, because isWindows and the calc methods read them and
     * would throw a NullPointerException if they were unset.
     */
    protected static String g_osArch, g_osName;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Library locations
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected static String getJavaPALLibraryLocation()
    {
        return g_javapalDir;
    }

    protected static String getBMLLibraryLocation()
    {
        return g_bmlDir;
    }

    protected static String getJavaLibraryLocation()
    {
        return g_javaDir;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Static operations
    /////////////////////////////////////////////////////////////////////////////////////////////
    static
    {
        g_osArch = System.getProperty("os.arch");
        g_osName = System.getProperty("os.name");

        if (System.getProperty(DEBUG_KEYWORD) != null)
            g_bShowLoadDebug = true;

        // On systems other than Windows only g_javaDir is set; the EBUtils, JavaPAL and BML
        // folders stay null.
        calcJavaLibLocation();
        calcLibraryLocations();
    }

    private static void calcLibraryLocations()
    {
        if (isWindows())
        {
            calcEBUtilsLocation();
            EBUtilities.initialize(g_ebutilsDir);
            // JavaPAL and BML live alongside EBUtils
            g_javapalDir = g_ebutilsDir;
            g_bmlDir = g_ebutilsDir;
        }
    }

    private static void calcEBUtilsLocation()
    {
        // Only affects the wording of the debug message.
        boolean    bSetViaCmdLine = true;

        if (isWindows())
        {
            String s = System.getProperty(EBUTILS_DIR_KEYWORD);

            if (s == null)
            {
                bSetViaCmdLine = false;

                // Workshop / Eclipse case
                String jarLoc = findLoadedJarPath("javaidlb.jar"),
                       binDir = "";
                // Any architecture other than amd64 falls back to bin.x86.
                if (g_osArch.equals("amd64"))
                    binDir = "bin.x86_64";
                else
                    binDir = "bin.x86";

                // The jar path ends in a separator, so a jar in C:\a\b\c\d\lib\ gives
                // C:\a\b\c\d\lib\..\..\..\..\bin\bin.x86_64, which is four levels up from the
                // jar's folder.
                s = jarLoc + ".." + SEP + ".." + SEP + ".." + SEP + ".." + SEP + "bin" + SEP + binDir;
            }

            g_ebutilsDir = s;

            if (g_bShowLoadDebug)
                System.out.println("EBUtils location : " + g_ebutilsDir + ((bSetViaCmdLine) ? " (set via Java command line)" : " (set relative to javaidlb.jar)"));
        }
    }

    private static void calcJavaLibLocation()
    {
        boolean    bSetViaCmdLine = true;

        g_javaDir = System.getProperty(JAVA_DIR_KEYWORD);
        if (g_javaDir == null)
        {
            bSetViaCmdLine = false;

            String s = System.getProperty("java.home");
            // A Mac on i386 with java.home /x/Home gives /x/Home/../Libraries; other Macs fall
            // through to the final lib/<arch> case.
            if (g_osName.startsWith("Mac") && g_osArch.equals("i386"))
                g_javaDir = s + SEP + ".." + SEP + "Libraries";
            else if (isWindows())
                g_javaDir = s + SEP + "bin";
            else
                g_javaDir = s + SEP + "lib" + SEP + g_osArch;
        }

        if (g_bShowLoadDebug)
            System.out.println("Java location : " + getJavaLibraryLocation() + ((bSetViaCmdLine) ? " (set via Java command line)" : " (set relative to java.home property)"));
    }

    public static String findLoadedJarPath(String jarName)
    {
        // Looks up this class's own resource. For a class inside a jar, getFile yields something
        // like file:/C:/dir/javaidlb.jar!/com/ralvivio/javaidl/JIDLPlatform.class.
        URL url = JIDLPlatform.class.getClassLoader().getResource("com/ralvivio/javaidl/JIDLPlatform.class");
        String jarResPath = url.getFile();
        int pos = jarResPath.indexOf(jarName);

        // If the jar isn't part of the resource path, the full resource path is returned
        if (pos >= 0)
        {
            // Tracing the example: the text is cut before the jar name to file:/C:/dir/, "file:"
            // is stripped, separators are swapped to \C:\dir\, and the leading separator is
            // dropped to give C:\dir\.
            jarResPath = jarResPath.substring(0, pos);
            if (jarResPath.startsWith("file:"))
                jarResPath = jarResPath.substring(5);
            jarResPath = jarResPath.replace('/', SEP_CHAR); // On windows
            if (jarResPath.startsWith(SEP))
                jarResPath = jarResPath.substring(1);
            // Only %20 is decoded; any other URL escapes stay as they are.
            jarResPath = jarResPath.replaceAll("%20", " "); // because of spaces
        }

        if (g_bShowLoadDebug)
            System.out.println("findLoadedJarPath: " + jarResPath);

        return jarResPath;
    }

    public static boolean platformSupportsGraphics() { return true; }
    /**
     * Out-of-process graphics are reported as unsupported whenever os.name starts with Mac.
     */
    public static boolean platformSupportsOutOfProcessGraphics() { return !g_osName.startsWith("Mac"); }
    protected static boolean isWindows() { return g_osName.startsWith("Windows"); }

    /**
     * Searches java.library.path. Returns 0 when the library loads or was already loaded, and -1
     * for any other error.
     */
    private static int loadLibraryPerDefaultPath(String libName)
    {
        int rc = 0;

        try
        {
            System.loadLibrary(libName);
        }
        catch (UnsatisfiedLinkError e)
        {
            // The match is case-insensitive, so any wording that contains "already loaded" counts
            // as success.
            if (e.getMessage().toLowerCase().indexOf("already loaded") >= 0)
                rc = 0;                         // Lib already loaded -- no problem
            else
            {
                if (g_bShowLoadDebug)
                    System.err.println("*** " + e);
                rc = -1;
            }
        }
        catch ( Throwable t )
        {
            if ( g_bShowLoadDebug )
                System.err.println( "*** " + t );
            rc = -1;
        }

        return rc;
    }

    private static int loadExplicitLibrary(String libDir, String libName)
    {
        int rc = 0;

        try
        {
            // mapLibraryName adds the platform's prefix and suffix, so "foo" becomes foo.dll on
            // Windows and libfoo.so on Linux.
            System.load(libDir + SEP + System.mapLibraryName(libName));
        }
        catch (UnsatisfiedLinkError e)
        {
            if (e.getMessage().toLowerCase().indexOf("already loaded") >= 0)
                rc = 0;                         // Lib already loaded -- no problem
            else
            {
                if (g_bShowLoadDebug)
                    System.err.println("*** " + e);
                rc = -1;
            }
        }
        catch ( Throwable t )
        {
            if ( g_bShowLoadDebug )
                System.err.println( "*** " + t );
            rc = -1;
        }

        return rc;
    }

    /**
     * A null or empty libDir means the default search path. A failure is always written to stderr,
     * even with debug off.
     */
    protected static int loadNeededLibrary(String libDir, String libName)
    {
        int rc = 0;

        if ((libDir == null) || (libDir.length() == 0))
            rc = loadLibraryPerDefaultPath(libName);
        else
            rc = loadExplicitLibrary(libDir, libName);

        if (rc == 0 && g_bShowLoadDebug)
            System.out.println("Successfully loaded " + System.mapLibraryName(libName));

        if (rc != 0)
        {
            System.err.println("Failed to load " + libName + " from: " + ((libDir == null || libDir.length() <= 0) ? "default location." : libDir));
        }

        return rc;
    }
}
