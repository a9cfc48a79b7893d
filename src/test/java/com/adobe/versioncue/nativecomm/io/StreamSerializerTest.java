package com.adobe.versioncue.nativecomm.io;

import static org.junit.Assert.assertArrayEquals;

import com.adobe.versioncue.nativecomm.msg.BadMessageException;
import com.adobe.versioncue.nativecomm.msg.NCList;
import com.adobe.versioncue.nativecomm.msg.NCMap;
import com.adobe.versioncue.nativecomm.msg.NCNull;
import com.adobe.versioncue.nativecomm.msg.NCType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Tests of the wire format.
 */
public class StreamSerializerTest
{
    /** Every type is written as the format says and read back as it was. */
    @Test
    public void roundTripsEveryType() throws Exception
    {
        final NCMap map = new NCMap();
        map.put("s", "ab");
        map.put("n", new NCNull());
        final NCList list = new NCList(2);
        list.add(-2);
        list.add(map);
        // 6 and count 2; integer 2 with FF FF FF FE for -2; 7 and count 2; key "s" as 0 1 's'; 5
        // and "ab" as 0 2 'a' 'b'; key "n"; null 0 with no body.
        final byte[] expected = {6, 0, 0, 0, 2, 2, -1, -1, -1, -2, 7, 0, 0, 0, 2, 0, 1, 's', 5, 0, 2, 'a', 'b', 0, 1, 'n', 0};
        assertArrayEquals(expected, write(list));
        // Reading the bytes and writing them again must give the same bytes, which also checks
        // that map order survives.
        assertArrayEquals(expected, write(reader(expected).read()));
    }

    /** An unknown type byte is a bad message. */
    @Test(expected = BadMessageException.class)
    public void rejectsUnknownType() throws Exception
    {
        // 9 is not among the type codes that read accepts.
        reader(new byte[] {9}).read();
    }

    /** Returns the bytes of the value. */
    private static byte[] write(final NCType value) throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The writer never reads, so its input is empty.
        final StreamSerializer writer = new StreamSerializer(new ByteArrayInputStream(new byte[0]), bytes);
        writer.write(value);
        writer.flush();
        return bytes.toByteArray();
    }

    /** Returns a serializer that reads the bytes. */
    private static StreamSerializer reader(final byte[] bytes)
    {
        return new StreamSerializer(new ByteArrayInputStream(bytes), new ByteArrayOutputStream());
    }
}
