/*
 * Shows how wrappers of IDL objects are used. Two Greeter wrappers, one in the caller's own
 * process and one in a process named "worker", are created, given listeners, and driven through
 * procedure and function calls, properties, variables and command strings. A failing property read
 * is caught as a JIDLException. A Picture canvas is then put in a frame and created only once it
 * shows, and closing the window destroys all three objects before exiting.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.ralvivio.javaidl.JIDLCanvas;
import com.ralvivio.javaidl.JIDLException;
import com.ralvivio.javaidl.JIDLNotifyListener;
import com.ralvivio.javaidl.JIDLObject;
import com.ralvivio.javaidl.JIDLOutputListener;

/**
 * Example of use: two IDL objects, one in the caller's own process and one in the process
 * "worker", and an IDL object drawing into a canvas. Closing the window ends the program.
 */
public class JIDLExample
{
   // The Java wrapper of an IDL class, as a user writes one
   static class Greeter extends JIDLObject
   {
      Greeter(String sProcessName)
      {
         // The first argument is the IDL class name and the second the process, where "" names the
         // caller's own process.
         super("GREETER", sProcessName);
      }
   }

   // An IDL object that draws into a canvas
   static class Picture extends JIDLCanvas
   {
      Picture()
      {
         super("PICTURE", "");
      }
   }

   public static void main(String[] args) throws Exception
   {
      // Both listeners only print; obj is the wrapper that the output line or notification came
      // from.
      JIDLOutputListener output = (obj, sLine) -> System.out.println("IDL output: " + sLine);
      JIDLNotifyListener notify = (obj, sText, sData) -> System.out.println("IDL notify: " + sText + " " + sData);

      final Greeter local = new Greeter("");
      // A wrapper takes no calls until createObject has run; calling earlier throws "Object has
      // not been created."
      local.createObject();
      local.addIDLOutputListener(output);
      local.addIDLNotifyListener(notify);

      final Greeter worker = new Greeter("worker");
      worker.createObject();
      System.out.println("created " + local.getIDLObjectVariableName() + " and, in process "
                         + worker.getProcessName() + ", " + worker.getIDLObjectVariableName());

      // The count matches both arrays, which hold one argument value and one int entry per
      // argument, here all zero.
      local.callProcedure("PRINT", 2, new Object[] { "Hello from", Integer.valueOf(42) }, new int[] { 0, 0 });
      System.out.println("function result: " + worker.callFunction("ECHO", 1, new Object[] { "echoed" }, new int[] { 0 }, 0));

      local.setProperty("TITLE", "A greeting", 0);
      System.out.println("property TITLE: " + local.getProperty("TITLE", 0));

      // COUNT exists only in the worker process, since each process keeps its own variables.
      worker.setIDLVariable("COUNT", Integer.valueOf(7));
      System.out.println("variable COUNT: " + worker.getIDLVariable("COUNT"));

      local.executeString("X = 3.5");
      local.executeString("PRINT, 'X is', X");
      local.executeString("NOTIFY, 'done', 'all calls made'");

      try
      {
         local.getProperty("NEVER_SET", 0);
      }
      catch (JIDLException e)
      {
         System.out.println("caught: " + e.getMessage());
      }

      final Frame frame = new Frame("JIDLCanvas example");
      final Picture picture = new Picture();
      frame.add(picture);
      frame.setSize(320, 240);
      frame.addWindowListener(new WindowAdapter()
         {
            public void windowClosing(WindowEvent e)
            {
               picture.destroyObject();
               local.destroyObject();
               worker.destroyObject();
               frame.dispose();
               System.exit(0);
            }
         });
      frame.setVisible(true);
      // The canvas must be on screen before its object is created, so poll every 10 ms until it
      // shows.
      while (!picture.isShowing())
         Thread.sleep(10);

      picture.createObject();
      picture.addIDLNotifyListener(notify);
      picture.setProperty("COLOR", Integer.valueOf(0x3366CC), 0);
      picture.repaint();
      // main returns here, while the AWT event thread keeps the program running until the window
      // is closed.
      System.out.println("canvas shown: move the mouse or press keys in it, close the window to end");
   }
}
