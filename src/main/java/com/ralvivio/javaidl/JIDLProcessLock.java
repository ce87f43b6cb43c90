package com.ralvivio.javaidl;

import java.util.Hashtable;

/**
 * The one lock object of a process name, so that the calls into one process are serialized.
 * null and "" both name the caller's own process.
 */
public class JIDLProcessLock
{
   private static Hashtable g_processToLock = new Hashtable();

   private JIDLProcessLock()
   {
   }

   /**
    * Synchronized so that two first calls for the same name cannot each put in a lock of their
    * own.
    */
   synchronized public static JIDLProcessLock Instance(String sProcessName)
   {
      // null and "" map to one key, and so to one lock.
      String sKey = (null == sProcessName) ? "" : sProcessName;

      JIDLProcessLock lock = (JIDLProcessLock)g_processToLock.get(sKey);
      if( null == lock )
      {
         lock = new JIDLProcessLock();
         g_processToLock.put(sKey,lock);
      }

      return lock;
   }
}
