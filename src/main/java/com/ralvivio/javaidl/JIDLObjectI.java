package com.ralvivio.javaidl;

/**
 * The interface of the Java wrappers of IDL objects that a JIDLPAL serves.
 */
public interface JIDLObjectI
{
   // true when the object draws into a window; its callbacks are then routed on the AWT thread
   public boolean isObjectDisplayable();

   /**
    * No checked exception is declared, so callers need no try block.
    */
   public void destroyObject();
}
