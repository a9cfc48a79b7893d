package com.adobe.versioncue.nativecomm.io;

import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCInteger;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCNull;
import com.adobe.versioncue.nativecomm.msg.NCString;
import com.adobe.versioncue.nativecomm.msg.NCType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Serializer over a connection's streams: each value is its type byte, then its body, big-endian.
 */
public class StreamSerializer implements ISerializer
{
    /** Buffered input of the connection. */
    private final DataInputStream input;

    /** Buffered output of the connection. */
    private final DataOutputStream output;

    /** Wraps the input and output streams of a connection. */
    public StreamSerializer(final InputStream input, final OutputStream output)
    {
        // Both streams are buffered, so nothing reaches the peer until flush.
        this.input = new DataInputStream(new BufferedInputStream(input));
        this.output = new DataOutputStream(new BufferedOutputStream(output));
    }

    /** Reads the next value; an EOFException at the end, a BadMessageException on an unknown type. */
    @Override
    public NCType read() throws IOException, BadMessageException
    {
        // At the end of the stream this throws EOFException, which is how a closed connection
        // shows.
        final int type = this.input.readUnsignedByte();
        switch (type)
        {
            case 0:
                return new NCNull();
            case 2:
                return new NCInteger(this.input.readInt());
            case 5:
                // readUTF takes a two-byte length, then modified UTF-8, so "ab" is 0, 2, 'a', 'b'.
                return new NCString(this.input.readUTF());
            case 6:
                // The element count comes before the elements, so the list can be sized up front.
                final int size = this.input.readInt();
                final NCList list = new NCList(size);
                for (int i = 0; i < size; i++)
                {
                    list.add(this.read());
                }
                return list;
            case 7:
                final NCMap map = new NCMap();
                // Counts down from the entry count, so zero or a negative count gives an empty
                // map. With a duplicate key, the later value wins.
                for (int i = this.input.readInt(); i > 0; i--)
                {
                    map.put(this.input.readUTF(), this.read());
                }
                return map;
            default:
                throw new BadMessageException("Unknown type: " + type);
        }
    }

    /** Writes a value: its type byte, then its body. */
    @Override
    public void write(final NCType value) throws IOException
    {
        // The type byte must match the branch below. NCNull and any unmatched subclass get only
        // this byte.
        this.output.writeByte(value.getType());
        if (value instanceof NCInteger)
        {
            this.output.writeInt(((NCInteger) value).getValue());
        }
        else if (value instanceof NCString)
        {
            // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
            this.output.writeUTF(((NCString) value).getValue());
        }
        else if (value instanceof NCList)
        {
            final NCList list = (NCList) value;
            this.output.writeInt(list.size());
            for (int i = 0; i < list.size(); i++)
            {
                this.write(list.get(i));
            }
        }
        else if (value instanceof NCMap)
        {
            // Entries are written in insertion order, each as its key and then its value.
            this.output.writeInt(((NCMap) value).entrySet().size());
            for (final Map.Entry<String, NCType> entry : ((NCMap) value).entrySet())
            {
                this.output.writeUTF(entry.getKey());
                this.write(entry.getValue());
            }
        }
    }

    /** Sends what was written. */
    @Override
    public void flush() throws IOException
    {
        this.output.flush();
    }

    /** Closes both streams, and with them the connection. */
    @Override
    public void dispose()
    {
        try
        {
            // Closing the output first flushes anything still buffered, and closing a socket's
            // stream closes the socket. If this close throws, the input is not closed.
            this.output.close();
            this.input.close();
        }
        catch (final IOException e)
        {
            // The connection is already gone.
        }
    }
}
