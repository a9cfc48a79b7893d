package com.adobe.versioncue.nativecomm.io;

import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCType;

import java.io.IOException;

/**
 * Reads and writes the values of one connection.
 */
public interface ISerializer
{
    /** Returns the next value; an EOFException at the end of the stream. */
    NCType read() throws IOException, BadMessageException;

    /** Writes a value. */
    void write(NCType value) throws IOException;

    /** Sends what was written. */
    void flush() throws IOException;

    /** Releases the connection. */
    void dispose();
}
