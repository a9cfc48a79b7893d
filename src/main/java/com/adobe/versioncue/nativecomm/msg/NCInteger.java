package com.adobe.versioncue.nativecomm.msg;

/**
 * An integer value.
 */
public class NCInteger extends NCType
{
    /** The value. */
    private final int value;

    /** Creates the value. */
    public NCInteger(final int value)
    {
        this.value = value;
    }

    /** Returns the value. */
    public int getValue()
    {
        return this.value;
    }

    /** Returns the type code of an integer. */
    @Override
    public int getType()
    {
        // Type code 2. The body is four big-endian bytes, so -2 is FF FF FF FE.
        return 2;
    }

    /** Returns the value in decimal. */
    @Override
    public String toString()
    {
        return Integer.toString(this.value);
    }
}
