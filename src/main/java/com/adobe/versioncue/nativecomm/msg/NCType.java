package com.adobe.versioncue.nativecomm.msg;

/**
 * A value of a message.
 */
public abstract class NCType
{
    /** Returns the type code: null 0, integer 2, string 5, list 6, map 7. */
    public abstract int getType();
}
