/*
 * Checks that the native libraries are located and loaded, and that objects still tracked when a
 * JVM ends get destroyed. The second part runs this class's main in a child JVM and asserts on its
 * printed output. runChild caches that output, so both tests share a single child run.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class JIDLPlatformTest
{
   /**
    * Base destruction is wrapped so that each destroyed object prints its process name and created
    * flag, which the parent test searches for. The name is read before super.destroyObject() runs.
    */
   static class Thing extends JIDLObject
   {
      Thing(String sProcessName)
      {
         super("THING", sProcessName);
      }

      public void destroyObject()
      {
         String sProcess = getProcessName();
         super.destroyObject();
         System.out.println("destroyed [" + sProcess + "] created=" + isObjectCreated());
      }
   }

   // The child JVM: creates two objects, then starts AWT, and ends, leaving them to the shutdown hook.
   public static void main(String[] args)
   {
      new Thing("").createObject();
      new Thing("worker").createObject();
      // The parent expects "tracked 2", one for each Thing created above.
      System.out.println("tracked " + JIDLPAL.getTrackedObjectsCount());
      new java.awt.Canvas();
   }

   /**
    * Holds the child's merged output once a run has exited with status 0. It stays null after a
    * failed run, so the next call tries again.
    */
   private static String g_sChildOutput;

   private static synchronized String runChild() throws Exception
   {
      if (g_sChildOutput != null)
         return g_sChildOutput;
      // The child reuses this JVM's java binary, class path, library path and JavaDir property. It
      // also gets IDL_LOAD_DEBUG=1, and the test then expects load messages such as "Successfully
      // loaded".
      Process child = new ProcessBuilder(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-DJavaDir=" + System.getProperty("JavaDir"),
            "-DIDL_LOAD_DEBUG=1",
            JIDLPlatformTest.class.getName())).redirectErrorStream(true).start();
      // Standard error is merged into standard output, which is read to the end before waitFor.
      // This keeps a full pipe from stalling the child.
      String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // A nonzero exit fails the test and shows the child output as the message.
      assertEquals(0, child.waitFor(), out);
      return g_sChildOutput = out;
   }

   @Test
   void librariesAreFoundAndLoaded() throws Exception
   {
      assertEquals(System.getProperty("JavaDir"), JIDLPlatform.getJavaLibraryLocation());
      // A null directory gives 0 and a missing directory gives -1.
      assertEquals(0, JIDLPlatform.loadNeededLibrary(null, "idl_ebutil"));
      assertEquals(-1, JIDLPlatform.loadNeededLibrary("/no/such/dir", "idl_ebutil"));

      System.setProperty("JIDL_TEST_LOCATION", "/opt/idl");
      assertEquals("/opt/idl", EBUtilities.checkForLibraryLocation("JIDL_TEST_LOCATION", false));
      // not a property: asked of libidl_ebutil
      assertEquals(System.getenv("PATH"), EBUtilities.checkForLibraryLocation("PATH", false));
      // An unknown key with the flag true gives null.
      assertNull(EBUtilities.checkForLibraryLocation("JIDL_NO_SUCH_KEY", true));

      // the folder holding the named jar, here the folder holding target/classes
      String sPath = JIDLPlatform.findLoadedJarPath("classes/");
      // The returned path is checked with a separator prefixed to it.
      assertTrue(new File(File.separator + sPath, "classes").isDirectory(), sPath);
      // For a jar that is not loaded, the result ends with the class file name.
      assertTrue(JIDLPlatform.findLoadedJarPath("javaidlb-none.jar").endsWith("JIDLPlatform.class"));

      String out = runChild();
      assertTrue(out.contains("Java location : " + System.getProperty("JavaDir") + " (set via Java command line)"), out);
      assertTrue(out.contains("Successfully loaded " + System.mapLibraryName("javaidlb")), out);
   }

   @Test
   void trackedObjectsAreDestroyedAtExit() throws Exception
   {
      String out = runChild();
      assertTrue(out.contains("tracked 2"), out);
      assertTrue(out.contains("destroyed [] created=false"), out);
      assertTrue(out.contains("destroyed [worker] created=false"), out);
   }
}
