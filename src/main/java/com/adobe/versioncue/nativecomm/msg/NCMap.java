package com.adobe.versioncue.nativecomm.msg;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map from string keys to values, in the order they were put.
 */
public class NCMap extends NCType
{
    /** The entries. */
    private final Map<String, NCType> entries = new LinkedHashMap<String, NCType>();

    /** Puts a value under the key. */
    public void put(final String key, final NCType value)
    {
        // Putting an existing key replaces its value but keeps the key's first position in the
        // order.
        this.entries.put(key, value);
    }

    /** Puts a string under the key. */
    public void put(final String key, final String value)
    {
        this.put(key, new NCString(value));
    }

    /** Returns the value under the key, or null if there is none. */
    public NCType get(final String key)
    {
        return this.entries.get(key);
    }

    /** Removes every entry. */
    public void clear()
    {
        this.entries.clear();
    }

    /** Returns the entries, for walking them. */
    public Set<Map.Entry<String, NCType>> entrySet()
    {
        // The view is live, so removing through it changes the map. Writing counts its size before
        // walking it.
        return this.entries.entrySet();
    }

    /** Returns the type code of a map. */
    @Override
    public int getType()
    {
        // Must stay 7, the code read turns back into an NCMap.
        return 7;
    }

    /** Returns the entries as {key=value}. */
    @Override
    public String toString()
    {
        return this.entries.toString();
    }
}
