package com.ralvivio.javaidl;

/**
 * Receives the lines of output of the IDL process.
 */
public interface JIDLOutputListener
{
   /**
    * Called once for each line of IDL output, with the object owned by the broadcasting PAL.
    */
   public void IDLoutput(JIDLObjectI obj, String s);
}
