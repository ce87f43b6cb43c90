package com.ralvivio.javaidl;

/**
 * The status and the result of a native call; constructed by the native layer.
 */
public class JIDLReturnObject
{
   private long m_lStatus;
   private Object m_oObject;

   /**
    * Protected: outside this package, only subclasses can construct one.
    */
   protected JIDLReturnObject(long lStatus, Object oObject)
   {
      m_lStatus = lStatus;
      m_oObject = oObject;
   }

   public long getStatus()
   {
      return m_lStatus;
   }

   public Object getObject()
   {
      return m_oObject;
   }
}
