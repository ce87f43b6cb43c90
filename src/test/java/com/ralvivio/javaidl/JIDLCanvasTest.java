/*
 * Runs one end-to-end check of a JIDLCanvas in a real frame. It waits for the canvas to show,
 * creates its IDL object, and checks the window handle and the visual of its graphics
 * configuration. It then drives the canvas with a Robot and reads the effects back through
 * notifications, pixel colours and the cursor. Last, it provokes a busy refusal inside an expose
 * and checks that the drawing surface is released; the finally block destroys the object and the
 * frame whatever fails.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// Needs a display: run under xvfb-run where there is none.
class JIDLCanvasTest
{
   static class Picture extends JIDLCanvas
   {
      Picture()
      {
         super("PICTURE", "");
      }
   }

   /**
    * Polls every 20 ms and fails after 10 seconds.
    */
   private static void waitFor(BooleanSupplier condition) throws InterruptedException
   {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean())
      {
         assertTrue(System.currentTimeMillis() < end, "timed out");
         Thread.sleep(20);
      }
   }

   /**
    * Skips notifications with another prefix, such as moves or enters that come first, and fails
    * if none arrives within 10 seconds.
    */
   private static String awaitNote(BlockingQueue<String> notes, String sPrefix) throws InterruptedException
   {
      String s;
      do
      {
         s = notes.poll(10, TimeUnit.SECONDS);
         assertNotNull(s, "no notification " + sPrefix);
      }
      while (!s.startsWith(sPrefix));
      return s;
   }

   /**
    * The timeout runs the test in its own thread, so a hung native call still ends it.
    */
   @Test
   @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
   void canvasInFrameDrawsAndForwardsEvents() throws Exception
   {
      Frame frame = new Frame("JIDLCanvasTest");
      Picture p = new Picture();
      frame.add(p);
      frame.setSize(200, 150);
      frame.setVisible(true);
      try
      {
         // The object is created only after the canvas shows.
         waitFor(p::isShowing);
         p.createObject();
         // A positive HWND at the end of toString shows that a native window is attached.
         assertTrue(p.toString().matches(".*HWND=[1-9][0-9]*\\]"), p.toString());

         // the configuration that the IDL side asked for
         JIDLPAL gcData = new JIDLPAL(null, "");
         // computeGCData must succeed before getGCData is read, and the value must equal the X11
         // visual ID of the canvas's configuration.
         assertTrue(gcData.computeGCData());
         assertEquals(gcData.getGCData(JIDLPAL.GC_MESAID),
                      JIDLX11SunJDKReflection.graphicsConfigurationGetVisualID(p.getGraphicsConfiguration()));

         BlockingQueue<String> notes = new LinkedBlockingQueue<>();
         p.addIDLNotifyListener((obj, sText, sData) -> notes.add(sText + " " + sData));

         Robot robot = new Robot();
         p.setProperty("COLOR", Integer.valueOf(0xFF0000), 0);
         // Repaints on each poll, since the new colour appears only after a paint; (100,60) lies
         // inside the canvas.
         waitFor(() -> {
            p.repaint();
            Point at = p.getLocationOnScreen();
            return Color.RED.equals(robot.getPixelColor(at.x + 100, at.y + 60));
         });

         Point at = p.getLocationOnScreen();
         robot.mouseMove(at.x + 30, at.y + 40);
         robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
         robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
         // The mouse was moved to 30,40 past the canvas origin, so the event reports canvas
         // coordinates (30,40).
         assertTrue(awaitNote(notes, "EVENT MOUSE_PRESSED").startsWith("EVENT MOUSE_PRESSED,(30,40)"));
         robot.mouseWheel(1);
         awaitNote(notes, "EVENT MOUSE_WHEEL");

         // Key events go to the focus owner, so wait until the canvas has focus.
         waitFor(p::isFocusOwner);
         robot.keyPress(KeyEvent.VK_B);
         robot.keyRelease(KeyEvent.VK_B);
         String key = awaitNote(notes, "EVENT KEY_PRESSED");
         // keyCode 66 is VK_B, and x and y are the last mouse position, 30 and 40.
         assertTrue(key.contains("keyCode=66") && key.endsWith(" x=30 y=40"), key);

         frame.setSize(260, 180);
         awaitNote(notes, "EVENT COMPONENT_RESIZED");

         p.executeString("CURSOR, 'CROSSHAIR'");
         // The IDL command changes the Java cursor of the canvas.
         waitFor(() -> p.getCursor().getType() == Cursor.CROSSHAIR_CURSOR);

         // an expose refused while the process is busy still unlocks the drawing surface
         Throwable[] refused = new Throwable[1];
         // The listener runs while the process is still executing PRINT, so the expose inside it
         // is refused.
         p.addIDLOutputListener((obj, s) -> {
            try
            {
               p.IDLcomponentExposed(p);
            }
            catch (Throwable ex)
            {
               refused[0] = ex;
            }
         });
         // invokeAndWait makes the command, and so the expose attempt, run on the AWT event
         // thread.
         EventQueue.invokeAndWait(() -> p.executeString("PRINT, 1"));
         assertInstanceOf(JIDLBusyException.class, refused[0]);
         // Toolkit.sync blocks while the surface stays locked, so it runs in a daemon thread that
         // cannot keep the JVM alive, with a 5 second wait.
         Thread sync = new Thread(() -> Toolkit.getDefaultToolkit().sync());
         sync.setDaemon(true);
         sync.start();
         sync.join(5000);
         assertFalse(sync.isAlive(), "the drawing surface stayed locked");
      }
      finally
      {
         p.destroyObject();
         frame.dispose();
      }
      assertFalse(p.isObjectCreated());
   }
}
