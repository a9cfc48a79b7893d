package com.adobe.versioncue.nativecomm.msg;

/**
 * A string value.
 */
public class NCString extends NCType
{
    /** The value. */
    private final String value;

    /** Creates the value. */
    public NCString(final String value)
    {
        // Sent with writeUTF, so the encoded value must fit in 65535 bytes.
        this.value = value;
    }

    /** Returns the value. */
    public String getValue()
    {
        return this.value;
    }

    /** Returns the type code of a string. */
    @Override
    public int getType()
    {
        return 5;
    }

    /** Returns the value. */
    @Override
    public String toString()
    {
        return this.value;
    }
}
