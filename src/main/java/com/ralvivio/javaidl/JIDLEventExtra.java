package com.ralvivio.javaidl;

/**
 * Extra data handed with an event to the native layer, beyond what the event itself exposes.
 */
public class JIDLEventExtra
{
}
