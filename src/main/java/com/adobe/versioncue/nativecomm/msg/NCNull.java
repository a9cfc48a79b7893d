package com.adobe.versioncue.nativecomm.msg;

/**
 * The null value.
 */
public class NCNull extends NCType
{
    /** Returns the type code of null. */
    @Override
    public int getType()
    {
        // Only the type byte 0 is sent; there is no body.
        return 0;
    }

    /** Returns "null". */
    @Override
    public String toString()
    {
        return "null";
    }
}
