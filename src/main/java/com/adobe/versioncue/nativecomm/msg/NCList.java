package com.adobe.versioncue.nativecomm.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values.
 */
public class NCList extends NCType
{
    /** The elements. */
    private final List<NCType> elements;

    /** Creates an empty list with room for the given number of elements. */
    public NCList(final int capacity)
    {
        // The capacity is only a hint, and the list starts empty. A negative capacity throws
        // IllegalArgumentException.
        this.elements = new ArrayList<NCType>(capacity);
    }

    /** Appends a value. */
    public void add(final NCType value)
    {
        this.elements.add(value);
    }

    /** Appends an integer. */
    public void add(final int value)
    {
        this.add(new NCInteger(value));
    }

    /** Returns the number of elements. */
    public int size()
    {
        return this.elements.size();
    }

    /** Returns the element at the index. */
    public NCType get(final int index)
    {
        // An index outside 0..size-1 throws IndexOutOfBoundsException, not BadMessageException.
        return this.elements.get(index);
    }

    /** Returns the string at the index; a BadMessageException if the element is not a string. */
    public String getString(final int index) throws BadMessageException
    {
        return this.get(index, NCString.class).getValue();
    }

    /** Returns the map at the index; a BadMessageException if the element is not a map. */
    public NCMap getMap(final int index) throws BadMessageException
    {
        return this.get(index, NCMap.class);
    }

    /** Returns the element at the index as the given type; a BadMessageException if it is not. */
    private <T extends NCType> T get(final int index, final Class<T> type) throws BadMessageException
    {
        final NCType value = this.get(index);
        // A null element also fails here, because isInstance is false for null.
        if (!type.isInstance(value))
        {
            // The message names the expected type, the index and the value found, for example "Not
            // a NCMap at 1: p".
            throw new BadMessageException("Not a " + type.getSimpleName() + " at " + index + ": " + value);
        }
        return type.cast(value);
    }

    /** Returns the type code of a list. */
    @Override
    public int getType()
    {
        // Must stay 6, the code StreamSerializer.read turns back into an NCList.
        return 6;
    }

    /** Returns the elements as [a, b]. */
    @Override
    public String toString()
    {
        return this.elements.toString();
    }
}
