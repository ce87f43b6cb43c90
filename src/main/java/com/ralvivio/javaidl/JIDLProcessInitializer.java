package com.ralvivio.javaidl;

/**
 * Initializer of the IDL process, handed through createObject to the native layer.
 */
public class JIDLProcessInitializer
{
}
