package com.cyroro.javab;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

public class ReflPromotion
{

	// Java's widening primitive conversions: each row lists a type and the types it widens to.
	private static final Class[][] g_aWidening = {
		{ byte.class, short.class, int.class, long.class, float.class, double.class },
		{ short.class, int.class, long.class, float.class, double.class },
		{ char.class, int.class, long.class, float.class, double.class },
		{ int.class, long.class, float.class, double.class },
		{ long.class, float.class, double.class },
		{ float.class, double.class }
	};

	/**
	 * Returns true if a value of type from may be passed where to is declared. A null from stands
	 * for a null entry ("Xnull;"), which goes to any reference type and to no primitive.
	 */
	public static boolean mayClassBePromoted(Class from, Class to)
	{
		// A null target is never a match, even for a null source, so a missing parameter type
		// rejects the call.
		if (to == null)
			return false;

		if (from == null)
			return !to.isPrimitive();

		if (from == to)
			return true;

		// Once either side is primitive only the widening table decides. Boxing such as int to
		// Integer or to Object is refused, a narrowing like long to int fails, and boolean matches
		// only itself through the identity test above.
		if (from.isPrimitive() || to.isPrimitive())
		{
			for (int i = 0; i < g_aWidening.length; i++)
			{
				if (g_aWidening[i][0] == from)
				{
					for (int j = 1; j < g_aWidening[i].length; j++)
					{
						if (g_aWidening[i][j] == to)
							return true;
					}
				}
			}
			return false;
		}

		// Reference types follow assignment rules, e.g. String to Object passes but Object to
		// String fails; arrays follow them too, so String[] goes to Object[].
		return to.isAssignableFrom(from);
	}

	// True when each class of from may be promoted to the class of to at the same place.
	private static boolean mayClassesBePromoted(Class[] from, Class[] to)
	{
		// A signature whose class lookup failed yields fewer entries, so it fails here instead of
		// matching a method with fewer parameters.
		if (from.length != to.length)
			return false;

		for (int i = 0; i < to.length; i++)
		{
			if (!mayClassBePromoted(from[i], to[i]))
				return false;
		}

		return true;
	}

	/**
	 * Returns true if each parameter of the signature may be promoted to the method's parameter at
	 * the same place and, when the return type is checked, the method's return type to the
	 * signature's.
	 */
	public static boolean maySigBePromotedToMethod(String sSig, Method m, int iOpts)
	{
		if (!mayClassesBePromoted(ReflUtil.sigToClassArray(sSig), m.getParameterTypes()))
			return false;

		if (ReflObject.checkReturnType(iOpts))
		{
			Class retClass = ReflUtil.sigToReturnType(sSig);
			// With no ')' in the signature there is no return type to check and the method passes.
			// The method's return type must widen to the one the signature asks for, not the other
			// way round.
			if (retClass != null && !mayClassBePromoted(m.getReturnType(), retClass))
				return false;
		}

		return true;
	}

	public static boolean doesMethodHaveExactSig(Method m, String sSig)
	{
		// A null entry from "Xnull;" never equals a parameter class, so exact matching fails
		// whenever a null argument is given.
		return Arrays.equals(m.getParameterTypes(), ReflUtil.sigToClassArray(sSig));
	}

	/**
	 * Keeps the methods that no other method of the vector is more specific than. Two equally
	 * specific methods both stay, so the caller still sees the ambiguity.
	 */
	public static Vector eliminatePromotableMethods(Vector vMethods)
	{
		Vector vRetVal = new Vector<Method>();

		// The order of vMethods is kept in the result, and an empty vector gives an empty result.
		// Every pair is compared, so the cost grows with the square of the size.
		for (int i = 0; i < vMethods.size(); i++)
		{
			Method m = (Method)vMethods.elementAt(i);
			boolean bMostSpecific = true;

			for (int j = 0; j < vMethods.size(); j++)
			{
				Method other = (Method)vMethods.elementAt(j);
				// other is more specific: its parameters go to m's, and not the other way round
				if (i != j && mayClassesBePromoted(other.getParameterTypes(), m.getParameterTypes())
				    && !mayClassesBePromoted(m.getParameterTypes(), other.getParameterTypes()))
				{
					bMostSpecific = false;
					break;
				}
			}

			if (bMostSpecific)
				vRetVal.add(m);
		}

		return vRetVal;
	}

	/**
	 * Returns true if the class named by the JNI type sType, such as "I", "[D",
	 * "Ljava/lang/String;" or "Xnull;", may be promoted to the field's type.
	 */
	public static boolean mayTypeBePromotedToField(String sType, Field f, int iOpts)
	{
		Class[] classArr = ReflUtil.sigToClassArray(sType);

		// Zero entries, as from a class that cannot be found, or more than one, as from "II",
		// count as no match.
		if (classArr.length != 1)
			return false;

		return mayClassBePromoted(classArr[0], f.getType());
	}
}
