package com.ralvivio.javaidl;

/**
 * Registered by JIDLPAL as the JVM's shutdown hook: destroys every object still tracked, then
 * shuts the native layer down.
 */
public class JIDLShutdownThread extends Thread
{
   public void run()
   {
      JIDLObjectI objects[] = JIDLPAL.getAllTrackedObjects();

      // A null array means there is nothing to destroy, but the native layer is still shut down.
      if( null != objects )
      {
         for(int i=0;i<objects.length;i++)
         {
            // one failing destroy does not stop the others
            try
            {
               objects[i].destroyObject();
            }
            catch( Throwable t )
            {
               System.err.println("JIDLShutdownThread: " + t);
            }
         }
      }

      // This runs after every destroy, so the objects are destroyed while the native layer is
      // still up.
      JIDLPAL.shutdownJPAL();
   }
}
