/*
 * Serializes an object to bytes with Java object streams and restores it, logging the byte length
 * in both directions.
 */
package nl.cyrolia.stack.android.util.database;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectConverter {

    public static byte[] convertObjectToByteArray(final Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(object);
        // Closing flushes the object stream's buffered block data into bos, so reading the bytes
        // before this could miss the tail.
        out.close();
        byte[] data =  bos.toByteArray();
        Log.d("AbstractSqliteAdapter", "convertObjectToByteArray length: " + data.length);
        return data;
    }

    /**
     * A null array fails at the length log. The stored object's class must be loadable, or
     * ClassNotFoundException is thrown.
     */
    public static Object convertByteArrayToObject(final byte[] byteArray) throws IOException,ClassNotFoundException {
        Log.d("AbstractSqliteAdapter", "convertByteArrayToObject length: " + byteArray.length);
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        ObjectInputStream in = new ObjectInputStream(bis);
        Object object = in.readObject();
        in.close();
        return object;
    }
}
