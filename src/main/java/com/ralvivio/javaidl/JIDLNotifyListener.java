package com.ralvivio.javaidl;

/**
 * Receives the notifications that an IDL object sends.
 */
public interface JIDLNotifyListener
{
   /**
    * Both strings pass through as given; no format is fixed here.
    */
   public void OnIDLNotify(JIDLObjectI obj, String s1, String s2);
}
