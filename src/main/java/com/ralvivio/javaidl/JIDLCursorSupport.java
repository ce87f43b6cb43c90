package com.ralvivio.javaidl;

/**
 * Implemented by objects that take cursor changes from IDL.
 */
public interface JIDLCursorSupport
{
   /**
    * The cursor arrives as a string name, not as an AWT Cursor.
    */
   public void setCursor(String sCursor);
}
