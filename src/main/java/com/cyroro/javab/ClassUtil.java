package com.cyroro.javab;

public class ClassUtil
{

	/**
	 * Returns the class of a plain name such as "java.lang.String", or of an array name such as
	 * "[[I" or "[Ljava.lang.String;". Null when there is no such class.
	 */
	public static Class findClass(String sName)
	{
		Class cl = null;

		try
		{
			// Throwable is caught, so linkage and initialization errors also give null instead of
			// propagating.
			cl = Class.forName(sName);
		}
		catch (Throwable e)
		{
			cl = null;
		}

		return cl;
	}
}
