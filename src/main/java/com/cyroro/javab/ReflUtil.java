package com.cyroro.javab;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

public class ReflUtil 
{

	private static Class typeToClass(String sClass, Class basicClass, int arrayDepth)
	{
		Class cl = null;

		if(arrayDepth > 0)
		{
			String sub = "";
			for (int i=0; i<arrayDepth; i++)
			{
				sub = "[" + sub;
			}
			sub += sClass;
			// Builds a descriptor name such as "[[I" for depth 2 of int; the primitive class
			// itself is ignored in that case.
			cl = ClassUtil.findClass(sub);
		}
		else
		{
			cl = basicClass;
		}

		return cl;
	}

	public static String convertClassToString(Class cl)
	{
		String sType = null;
		String sRetType = null;

		if (cl == null)
			return null;

		if (cl.isPrimitive())
		{
			// Class.toString of a primitive is just its keyword, e.g. "int", which the chain below
			// maps to its one-letter descriptor.
			sType = cl.toString();
			if (sType == null)
			   sRetType = null;

			if (sType.equals("int"))
			{
				sRetType = "I";
			}
			else if (sType.equals("boolean"))
			{
				sRetType = "Z";
			}
			else if (sType.equals("byte"))
			{
				sRetType = "B";
			}
			else if (sType.equals("char"))
			{
				sRetType = "C";
			}
			else if (sType.equals("short"))
			{
				sRetType = "S";
			}
			else if (sType.equals("long"))
			{
				sRetType = "J";
			}
			else if (sType.equals("float"))
			{
				sRetType = "F";
			}
			else if (sType.equals("double"))
			{
				sRetType = "D";
			}
			else if (sType.equals("void"))
			{
				sRetType = "V";
			}
			else
				sRetType = null;
		}
		else
		{
			if (cl.isArray())
				sRetType = cl.getName();
			else
				sRetType = "L" + cl.getName() + ";";

			// Array names from getName already carry the "[L...;" form, so only the dots need
			// turning into slashes, e.g. "[Ljava.lang.String;" becomes "[Ljava/lang/String;".
			sRetType = sRetType.replace('.','/');
		}

		return sRetType;
	}

	public static String getClassName(Object obj)
	{
		// Throws NullPointerException on null; the name uses dots, not descriptor slashes.
		return obj.getClass().getName();
	}

	private static Class[] sigToClassArray(String sSig, boolean translateVoid)
	{
		Class[] classArr = null;
		Class cl = null;
		char c;
		int slen;
		int arrayDepth = 0;
		Vector v = new Vector();

		slen = sSig.length();

		// Synopsis
		//
		// We build up the classes in v based upon each entry.
		// We recognize the return type and don't bother with it.
		// An 'L' signals a class that could be an array or an
		// individual entry.  When the array counter is >0 then
		// a search is done depending upon the depth setting.
		//
		// For instance consider this signature (java.lang.String):
		// "(Ljava/lang/String;)V"
		//
		for (int pos=0; pos < slen; pos++)
		{
			//
			// The primitive type characters pass the arrayDepth to
			// typeToClass(), which finds the correct class, and then
			// clear the arrayDepth counter.
			//
			switch(c = sSig.charAt(pos))
			{
			//
			// Primitive types
			//
			case 'Z':
				v.addElement(typeToClass(""+c, boolean.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'B':
				v.addElement(typeToClass(""+c, byte.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'C':
				v.addElement(typeToClass(""+c, char.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'S':
				v.addElement(typeToClass(""+c, short.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'I':
				v.addElement(typeToClass(""+c, int.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'J':
				v.addElement(typeToClass(""+c, long.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'F':
				v.addElement(typeToClass(""+c, float.class, arrayDepth));
				arrayDepth = 0;
				break;
			case 'D':
				v.addElement(typeToClass(""+c, double.class, arrayDepth));
				arrayDepth = 0;
				break;
			//
			// 'V' and '(' only yield an entry (void) when void is
			// being translated.
			//
			case 'V':
			// With translateVoid, '(' also yields void.class, so a signature passed whole to the
			// two-argument form would start with an extra void entry.
			case '(':
				if(translateVoid)
				{
					v.addElement(typeToClass(""+c, void.class, arrayDepth));
					arrayDepth = 0;
				}
				break;
			case ')':
				// Stops at the first ')', so a full method signature yields only parameter types;
				// the return type after it is read by sigToReturnType instead.
				pos = slen;  // we sort of shortcut everything
				break;
			//
			// A fully qualified class name, terminated by ';'.
			//
			case 'L':
			   int semipos = sSig.indexOf(';', pos);
			   String sub;
			   if(arrayDepth > 0)
			   {
				   // Array class names keep the 'L' and ';' because Class.forName style names look
				   // like "[Ljava.lang.String;", while plain class names drop both.
				   sub = sSig.substring(pos, semipos+1);
				   sub = sub.replace('/', '.');
				   for (int i=0; i<arrayDepth; i++)
				   {
				   	sub = "["+sub;
				   }
			   }
			   else
			   {
			   	sub = sSig.substring(pos+1, semipos);
			   	sub = sub.replace('/', '.');
			   }
			   cl = ClassUtil.findClass(sub);
			   // A class that cannot be found adds nothing, so the array comes back shorter than
			   // the signature's parameter count.
			   if (cl != null)
			      v.addElement(cl);
			   arrayDepth = 0;
			   // semipos is -1 when no ';' follows, so a truncated class entry throws from
			   // substring rather than being skipped.
			   pos = semipos;  // the for loop steps past the ';'
			   break;
			//
			// "Xnull;" stands for a null entry.
			//
			case 'X':
				semipos = sSig.indexOf(';', pos);
				// Any other text between 'X' and ';' is skipped without adding an entry.
				if (sSig.substring(pos+1, semipos).equals("null"))
					v.addElement(null);
				pos = semipos;
				arrayDepth = 0;
				break;
			//
			// Each '[' adds one array dimension.
			//
			case '[':
				arrayDepth++;
				break;
			default:
			}
		}

		classArr = (Class[]) v.toArray(new Class[v.size()]);
		return classArr;
	}

	public static Class[] sigToClassArray(String sSig)
	{
	   final boolean TRANSLATE_VOID = false;
		return sigToClassArray(sSig, TRANSLATE_VOID);
	}

	public static Class sigToReturnType(String sSig)
	{
		final boolean TRANSLATE_VOID = true;
		Class retVal = null;
		int pos = 0;
		
		pos = sSig.lastIndexOf(')');
		if (pos != -1)
		{
			// Only the text after the last ')' is parsed, so "(I)[J" gives long[].class and a "V"
			// gives void.class.
			String sub = sSig.substring(pos+1);
			Class[] tmpClasses = sigToClassArray(sub, TRANSLATE_VOID);
			if(tmpClasses != null && tmpClasses.length > 0)
				retVal = tmpClasses[0];
		}

		return retVal;
	}

	public static String methodToJNISig(Method m)
	{
		String sRetVal = "(";

		Class[] classArr = m.getParameterTypes();
		Class retClass = m.getReturnType();

		for (int i=0; i<classArr.length; i++)
		{
			sRetVal += convertClassToString(classArr[i]);
		}
		sRetVal += ")" + convertClassToString(retClass);

		return sRetVal;
	}

	public static String fieldToJNIType(Field f)
	{
		return convertClassToString(f.getType());
	}

	public static String ctorToJNISig(Constructor m)
	{
		String sRetVal = "(";

		Class[] classArr = m.getParameterTypes();

		for (int i=0; i<classArr.length; i++)
		{
			sRetVal += convertClassToString(classArr[i]);
		}
		// Constructors always describe as returning void in JNI signatures.
		sRetVal += ")V";

		return sRetVal;
	}
}
