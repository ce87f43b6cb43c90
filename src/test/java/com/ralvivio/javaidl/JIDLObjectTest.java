/*
 * Tests JIDLObject wrappers of the IDL class THING, in the caller's own process and in named
 * processes. It covers their life cycle, calls, properties, variables, commands, listeners, abort
 * and busy refusals. Each wrapper made through created() is recorded and destroyed after every
 * test, so a failing assertion leaves no objects alive. Failures are checked by exception type and
 * exact message.
 */
package com.ralvivio.javaidl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JIDLObjectTest
{
   // a Java wrapper of an IDL class, as a caller writes one
   static class Thing extends JIDLObject
   {
      Thing(String sProcessName)
      {
         super("THING", sProcessName);
      }
   }

   private final List<Thing> m_created = new ArrayList<>();

   /**
    * Creates the object at once and records the wrapper for destroyAll.
    */
   private Thing created(String sProcessName)
   {
      Thing t = new Thing(sProcessName);
      t.createObject();
      m_created.add(t);
      return t;
   }

   @AfterEach
   void destroyAll()
   {
      for (Thing t : m_created)
         t.destroyObject();
   }

   @Test
   void createAndDestroyInOwnAndNamedProcess()
   {
      Thing own = created("");
      Thing named = created("worker1");
      assertTrue(own.isObjectCreated());
      assertEquals("worker1", named.getProcessName());
      // Each object gets its own cookie.
      assertNotEquals(own.getCookie(), named.getCookie());

      Thing t = new Thing("");
      JIDLException e = assertThrows(JIDLException.class, () -> t.callProcedure("PRINT"));
      assertEquals("Object has not been created.", e.getMessage());
      t.createObject();
      t.destroyObject();
      assertFalse(t.isObjectCreated());
      // After destroy the cookie is -1, and the wrapper cannot create an object again.
      assertEquals(-1, t.getCookie());
      e = assertThrows(JIDLException.class, t::createObject);
      assertEquals("Wrapper has been destroyed.", e.getMessage());

      // a failed creation leaves the process free for the next call
      Thing shortArgs = new Thing("");
      // The count 2 exceeds the one-element arrays, so creation fails.
      assertThrows(JIDLException.class, () -> shortArgs.createObject(2, new Object[1], new int[1]));
      assertFalse(shortArgs.isObjectCreated());
      // The call succeeds, so the failed creation did not leave the process held; ANY returns its
      // first argument.
      assertEquals("THING", own.callFunction("ANY", 1, new Object[] { "THING" }, new int[1], 0));

      // An invalid process name fails with the JAVAPAL_ERRCODE code.
      e = assertThrows(JIDLException.class, () -> new Thing("bad name!").createObject());
      assertEquals(JIDLPAL.JAVAPAL_ERRCODE, e.getErrorCode());
      assertEquals("Invalid OPS server name", e.getMessage());
   }

   @Test
   void proceduresFunctionsAndProperties()
   {
      Thing t = created("");
      Object value = new JIDLInteger(5);
      t.setProperty("Size", value, 0);
      // Property names match regardless of case, and the same instance comes back.
      assertSame(value, t.getProperty("SIZE", 0));
      // A function named like the property returns the stored value.
      assertSame(value, t.callFunction("size", 0));
      assertEquals("first", t.callFunction("ANY", 2, new Object[] { "first", "second" }, new int[2], 0));
      t.callProcedure("WAIT", 1, new Object[] { new JIDLFloat(0.01f) }, new int[1]);

      JIDLException e = assertThrows(JIDLException.class, () -> t.callProcedure("FLY"));
      // The message names the class and the method.
      assertEquals("Attempt to call undefined method: THING::FLY", e.getMessage());
      // the object still takes calls after a failed one
      assertSame(value, t.getProperty("size", 0));
   }

   @Test
   void variablesCommandsAndVariableName()
   {
      Thing t = created("");
      Thing other = created("worker2");
      Object value = new int[] { 1, 2 };
      t.setIDLVariable("Data", value);
      // Variable names match regardless of case, and the stored array instance is returned.
      assertSame(value, t.getIDLVariable("DATA"));
      t.executeString("Label = 'a, b'");
      t.executeString("copy = label");
      // The comma inside the quoted string does not split the command, and names in commands
      // ignore case too.
      assertEquals("a, b", t.getIDLVariable("COPY"));
      t.executeString("N = 12");
      // An integer assignment comes back as an Integer equal to 12.
      assertEquals(12, t.getIDLVariable("n"));

      // each process has its own variables
      assertThrows(JIDLException.class, () -> other.getIDLVariable("DATA"));
      JIDLException e = assertThrows(JIDLException.class, () -> t.executeString("JUMP, 1"));
      // An unknown command gives a syntax error naming it, and an undefined variable also throws.
      assertEquals("Syntax error: JUMP", e.getMessage());
      assertThrows(JIDLException.class, () -> t.executeString("PRINT, undefined_var"));

      // The variable name starts with the class name and differs between objects.
      assertTrue(t.getIDLObjectVariableName().startsWith("THING"));
      assertNotEquals(t.getIDLObjectVariableName(), other.getIDLObjectVariableName());
   }

   @Test
   void outputAndNotificationsReachListeners()
   {
      Thing t = created("");
      List<String> heard = new ArrayList<>();
      // obj == t checks that the listener receives the wrapper itself.
      JIDLOutputListener output = (obj, s) -> heard.add((obj == t) + " " + s);
      JIDLNotifyListener notify = (obj, s1, s2) -> heard.add(s1 + "/" + s2);
      t.addIDLOutputListener(output);
      t.addIDLNotifyListener(notify);

      t.executeString("PRINT, 'x =', 3.5, -2");
      t.callProcedure("PRINT", 2, new Object[] { "y", Integer.valueOf(4) }, new int[2]);
      t.executeString("NOTIFY, 'done', 'data'");
      // Output lines arrive in call order with their values joined by spaces, and the notification
      // comes after them.
      assertEquals(List.of("true x = 3.5 -2", "true y 4", "done/data"), heard);

      t.removeIDLOutputListener(output);
      t.removeIDLNotifyListener(notify);
      t.executeString("PRINT, 'unheard'");
      t.executeString("NOTIFY, 'unheard', ''");
      // Removed listeners hear nothing more, so the count stays at 3.
      assertEquals(3, heard.size());
   }

   // runs the command in another thread, and returns once it runs in the native layer
   private static Thread startCommand(JIDLObject obj, String sCmd, Throwable[] thrown) throws InterruptedException
   {
      Thread runner = new Thread(() -> {
         try
         {
            obj.executeString(sCmd);
         }
         catch (Throwable ex)
         {
            thrown[0] = ex;
         }
      });
      runner.start();
      // Stops polling when the runner has already ended, so an early failure cannot hang the loop.
      while (runner.isAlive() && !Arrays.stream(runner.getStackTrace()).anyMatch(f -> f.getMethodName().equals("nativeExecuteString")))
         Thread.sleep(5);
      // A short margin, so the command is well under way before the caller acts.
      Thread.sleep(50);
      return runner;
   }

   @Test
   void abortBusyAndErrorsReachTheCaller() throws Exception
   {
      Thing t = created("");
      Thing neighbour = created("");

      // Nothing is running, so abort refuses.
      JIDLException e = assertThrows(JIDLException.class, t::abort);
      assertEquals("There is no IDL activity to abort.", e.getMessage());

      // another object may not abort t's command; the refusal comes once the command is over
      Throwable[] thrown = new Throwable[1];
      Thread runner = startCommand(t, "WAIT, 0.5", thrown);
      e = assertThrows(JIDLException.class, neighbour::abort);
      assertEquals("Current object not allowed to abort another object's IDL activity.", e.getMessage());
      runner.join();
      // The refused abort did not disturb t's command, which ended without error.
      assertNull(thrown[0]);

      long start = System.currentTimeMillis();
      runner = startCommand(t, "WAIT, 30", thrown);
      // abort from the object that owns the command cuts WAIT, 30 short, as the elapsed-time bound
      // shows.
      t.abort();
      runner.join(10000);
      assertInstanceOf(JIDLAbortedException.class, thrown[0]);
      assertTrue(System.currentTimeMillis() - start < 10000);

      // a call made from a listener while the process still runs a command
      List<Throwable> inListener = new ArrayList<>();
      // The listener calls back into the process while PRINT is still running, so its call is
      // refused as busy.
      t.addIDLOutputListener((obj, s) -> {
         try
         {
            t.getProperty("ANY", 0);
         }
         catch (Throwable ex)
         {
            inListener.add(ex);
         }
      });
      t.executeString("PRINT, 1");
      assertInstanceOf(JIDLBusyException.class, inListener.get(0));

      e = assertThrows(JIDLException.class, () -> t.getProperty("NEVER_SET", 0));
      // An undefined property gives a plain JIDLException, not one of its busy or aborted
      // subclasses.
      assertEquals(JIDLException.class, e.getClass());
      assertEquals("Property is undefined: THING::NEVER_SET", e.getMessage());
   }
}
