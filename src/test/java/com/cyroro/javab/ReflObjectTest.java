/*
 * Checks the reflection queries of ReflObject and ReflUtil against two nested fixture classes,
 * Base and Sub, that are named by their binary class names. The tests cover class existence flags
 * and method and field lookup by loosely or exactly cased name, with or without superclasses. They
 * also cover signature matching, either exact or with primitive widening, conversions between
 * classes and JNI type strings, and array inspection. Options are passed as int flags, and results
 * are compared with flag constants, counts, names or reflected members.
 */
package com.cyroro.javab;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReflObjectTest
{
	/**
	 * Nested classes are looked up by their binary name, with '$' before the nested class name.
	 */
	static final String BASE = "com.cyroro.javab.ReflObjectTest$Base";
	static final String SUB = "com.cyroro.javab.ReflObjectTest$Sub";
	/**
	 * With this option an argument type may widen to the declared type instead of having to match
	 * it exactly.
	 */
	static final int PROMOTE = ReflObject.DATA_PROMOTION_MATCH;

	public static class Base
	{
		public int count;
		public static short limit;
		public void run(int a) {}
		public long total(long a) { return a; }
		public void take(Object o) {}
		public void prim(int a) {}
		/**
		 * over(int) is static while the long and double overloads are instance methods, so the
		 * member flag shows which overload was picked.
		 */
		public static void over(int a) {}
		public void over(long a) {}
		public void over(double a) {}
		/**
		 * For (II) both amb methods apply, but each needs a widening at a different place, so
		 * neither is more specific.
		 */
		public void amb(int a, long b) {}
		public void amb(long a, int b) {}
	}

	public static class Sub extends Base
	{
		/**
		 * small is declared in Sub only, while count and limit come from Base.
		 */
		public short small;
		public void getX() {}
		public void GetX() {}
		public void own() {}
	}

	/**
	 * Package-private, so its lookup yields JB_PROTECTED_MEMBER alone.
	 */
	static class Hidden {}

	@Test
	void classExistsAndIsPublic()
	{
		assertEquals(ReflObject.JB_EXISTS | ReflObject.JB_PUBLIC_MEMBER, ReflObject.doesClassExist("java.lang.String"));
		assertEquals(ReflObject.JB_PROTECTED_MEMBER, ReflObject.doesClassExist("com.cyroro.javab.ReflObjectTest$Hidden"));
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassExist("no.such.Cls"));
		// An array name is found but carries only JB_EXISTS.
		assertEquals(ReflObject.JB_EXISTS, ReflObject.doesClassExist("[[I"));
	}

	@Test
	void methodNamesLooseExactAndSuperclasses()
	{
		// Loose matching ignores case, so "OWN" finds own; exact-case matching finds nothing.
		assertEquals("own", ReflObject.getMethodNameUniqueMatch(SUB, "OWN", ReflObject.METHODNAME_MATCH_LOOSE));
		assertNull(ReflObject.getMethodNameUniqueMatch(SUB, "OWN", ReflObject.METHODNAME_MATCH_EXACTCASE));
		// two names differing in case only: the exact one wins, a loose one is ambiguous
		assertEquals("getX", ReflObject.getMethodNameUniqueMatch(SUB, "getX", 0));
		assertNull(ReflObject.getMethodNameUniqueMatch(SUB, "getx", 0));
		// run is declared in Base, so it is counted in Sub only when superclasses are searched.
		assertEquals(0, ReflObject.doesClassHaveMethod(SUB, "run", ReflObject.CHECK_NOSUPERCLASSES));
		assertEquals(1, ReflObject.doesClassHaveMethod(SUB, "RUN", ReflObject.CHECK_SUPERCLASSES));
		// hashCode shows that the superclass walk reaches Object.
		assertTrue(ReflObject.getMethodNamesByName(SUB, ReflObject.CHECK_SUPERCLASSES).containsAll(Arrays.asList("own", "run", "hashCode")));
		assertNull(ReflObject.getMethodNamesByName("no.such.Cls", 0));
	}

	@Test
	void methodBySignatureExactAndPromoted()
	{
		// run(int) is an instance method and over(int) a static one.
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveMethodAndSig(BASE, "run", "(I)V", 0));
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig(BASE, "over", "(I)V", 0));
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "run", "(B)V", 0));
		// byte widens to int, so run(int) matches only with promotion on.
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveMethodAndSig(BASE, "run", "(B)V", PROMOTE));
		// the return type is compared only while the check is on
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "total", "(J)I", 0));
		assertEquals(1, ReflObject.doesClassHaveMethodAndSig(BASE, "total", "(J)I", ReflObject.RETURNTYPE_NOCHECK));
		// The return type comes back as its JNI code; with promotion an int argument also reaches
		// total(long).
		assertEquals("J", ReflObject.getMethodRTNameByNameAndSig(BASE, "total", "(J)J", 0));
		assertEquals("J", ReflObject.getMethodRTNameByNameAndSig(BASE, "total", "(I)J", PROMOTE));
		assertNull(ReflObject.getMethodRTNameByNameAndSig("no.such.Cls", "total", "(J)J", 0));
	}

	@Test
	void promotionRules()
	{
		// widening accepted, narrowing refused
		assertEquals(1, ReflObject.doesClassHaveMethodAndSig(BASE, "total", "(C)J", PROMOTE));
		// long would narrow to int, and boolean widens to nothing, so neither matches run(int).
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "run", "(J)V", PROMOTE));
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "run", "(Z)V", PROMOTE));
		// A String goes to an Object parameter by assignability.
		assertEquals(1, ReflObject.doesClassHaveMethodAndSig(BASE, "take", "(Ljava/lang/String;)V", PROMOTE));
		// the return type: long does not go to int unless the check is off
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "total", "(I)I", PROMOTE));
		assertEquals(1, ReflObject.doesClassHaveMethodAndSig(BASE, "total", "(I)I", PROMOTE | ReflObject.RETURNTYPE_NOCHECK));
		// a null entry goes to a reference and to no primitive
		assertEquals(1, ReflObject.doesClassHaveMethodAndSig(BASE, "take", "(Xnull;)V", PROMOTE));
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "prim", "(Xnull;)V", PROMOTE));
		// the most specific overload is chosen: over(int) is the static one
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveMethodAndSig(BASE, "over", "(B)V", PROMOTE));
		// float widens only to double, so the instance method over(double) is chosen.
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveMethodAndSig(BASE, "over", "(F)V", PROMOTE));
		// two equally specific overloads give no match
		assertEquals(0, ReflObject.doesClassHaveMethodAndSig(BASE, "amb", "(II)V", PROMOTE));
		// A missing class gives JB_DNE rather than 0.
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveMethodAndSig("no.such.Cls", "run", "(I)V", PROMOTE));
	}

	@Test
	void fieldsByNameAndType() throws Exception
	{
		// count is declared in Base, so Sub finds it only when superclasses are searched; the name
		// matches regardless of case.
		assertEquals("count", ReflObject.getFieldNameUniqueMatch(SUB, "COUNT", ReflObject.CHECK_SUPERCLASSES));
		assertNull(ReflObject.getFieldNameUniqueMatch(SUB, "COUNT", 0));
		assertEquals(Base.class.getField("count"), ReflObject.getFieldUniqueMatch(BASE, "Count", 0));
		// This form takes the Class itself rather than a name.
		assertEquals(1, ReflObject.doesClassHaveField(Sub.class, "small", 0));
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveFieldWithType(SUB, "small", "S", 0));
		assertEquals(ReflObject.JB_STATIC_MEMBER, ReflObject.doesClassHaveFieldWithType(BASE, "limit", "S", 0));
		// byte matches the short field only with promotion; int would narrow to short and never
		// matches.
		assertEquals(0, ReflObject.doesClassHaveFieldWithType(SUB, "small", "B", 0));
		assertEquals(ReflObject.JB_DYNAMIC_MEMBER, ReflObject.doesClassHaveFieldWithType(SUB, "small", "B", PROMOTE));
		assertEquals(0, ReflObject.doesClassHaveFieldWithType(SUB, "small", "I", PROMOTE));
		assertEquals(Sub.class.getField("small"), ReflObject.getFieldByNameAndType(SUB, "SMALL", "S", 0));
		assertEquals(ReflObject.JB_DNE, ReflObject.doesClassHaveFieldWithType("no.such.Cls", "small", "S", 0));
	}

	@Test
	void signatureConversions() throws Exception
	{
		// Primitives map to one letter, and reference types to L, the slash-separated name and
		// ';'.
		assertEquals("I", ReflUtil.convertClassToString(int.class));
		assertEquals("[Ljava/lang/String;", ReflUtil.convertClassToString(String[].class));
		assertEquals("Ljava/lang/String;", ReflUtil.convertClassToString(String.class));
		// Only the parameter list is read; "Xnull;" yields a null entry at its place.
		assertArrayEquals(new Class[] { int.class, double[][].class, String.class, null },
		                  ReflUtil.sigToClassArray("(I[[DLjava/lang/String;Xnull;)V"));
		assertEquals(long[].class, ReflUtil.sigToReturnType("(I)[J"));
		// The part after ')' is the return type, and V maps to void.class.
		assertEquals(void.class, ReflUtil.sigToReturnType("()V"));
		assertEquals("(J)J", ReflUtil.methodToJNISig(Base.class.getMethod("total", long.class)));
		assertEquals("S", ReflUtil.fieldToJNIType(Sub.class.getField("small")));
		assertEquals("([C)V", ReflUtil.ctorToJNISig(String.class.getConstructor(char[].class)));
	}

	@Test
	void arrayInspection()
	{
		assertEquals(1, ReflObject.isObjectAnArray(new int[1]));
		assertEquals(0, ReflObject.isObjectAnArray("x"));
		// A nested primitive array is named by its JNI name.
		assertEquals("[[I", ReflObject.isObjectPrimitiveArray(new int[2][2]));
		// An Object array whose other element is a double[] is reported as "[[D", despite the null
		// entry.
		assertEquals("[[D", ReflObject.isObjectPrimitiveArray(new Object[] { null, new double[1] }));
		assertNull(ReflObject.isObjectPrimitiveArray(new String[1]));
		// The outer Object[] and the int[] inside it give depth 2; a non-array gives 0.
		assertEquals(2, ReflObject.getObjectArrayDepth(new Object[] { new int[3] }));
		assertEquals(1, ReflObject.getObjectArrayDepth(new String[1]));
		assertEquals(0, ReflObject.getObjectArrayDepth("x"));
	}
}
