package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps serialized objects in a temporary file. The first 8 bytes hold the head of a free-block
 * list, where 0 means empty. Each block is a capacity int, then a length int, then the data. A
 * marker is the offset of the length int, so it is never 0.
 */
public final class CollectionsDataFile {

    private static final XStream XSTREAM = new XStream(new DomDriver("UTF-8"));

    static {
        SerialBox.ElementConverter.registerConverter(XSTREAM);
    }

    private static final List<CollectionsDataFile> DATA_FILES = new ArrayList<CollectionsDataFile>();

    static {
        // clean up any CollectionsDataFiles that were not closed explicitly
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                // destroy() removes each instance from DATA_FILES, so index 0 always holds the
                // next file still open.
                while (DATA_FILES.size() > 0)
                    DATA_FILES.get(0).destroy();
            }
        }));
    }

    /**
     * Create a new CollectionsDataFile instance and register it with the system in
     * a way that allows disposal at VM shutdown without intervention by the user.
     *
     * @return a new CollectionsDataFile instance
     */
    public synchronized static CollectionsDataFile create() {
        CollectionsDataFile result = new CollectionsDataFile();
        // Registration lets the shutdown hook destroy files that nobody destroyed.
        DATA_FILES.add(result);
        return result;
    }

    /**
     * Must stay below DATA_FILES: create() adds to that list, which is still null if this
     * initializer runs first. Entry falls back to this instance when it is given no data file.
     */
    private static final CollectionsDataFile defaultInstance = create();

    private File file;
    private RandomAccessFile dataPool;

    /**
     * Creates the temporary backing file. The first long of the file holds the
     * head of the free-block list.
     */
    private CollectionsDataFile() {
        try {
            file = File.createTempFile("lisa-huge-", ".data");
            file.deleteOnExit();
            dataPool = new RandomAccessFile(file, "rw");
            // Truncate, then write a zero head, so the file starts 8 bytes long with an empty free
            // list.
            dataPool.setLength(0);
            dataPool.writeLong(0);
        } catch (IOException ioe) {
            String message = (file == null)
                    ? ModuleITKOUtils.resources.get("autogen.util.CollectionsDataFile.str.3")
                    : ModuleITKOUtils.resources.get("autogen.util.CollectionsDataFile.str.4", file);
            throw new RuntimeException(message, ioe);
        }
    }

    // we're unregistering ourselves, any value the method might return is obsolete at this point
    // thus, SuppressWarnings("RV")
    /**
     * Cleans up opened file streams and temporary space
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "RV", justification = "We're shutting down and don't care about the return value")
    public synchronized void destroy() {
        try {
            dataPool.close();
            file.delete();
            synchronized (CollectionsDataFile.class) {
                DATA_FILES.remove(this);
            }
        } catch (IOException ioe) {
            // ignored during shutdown
        }
    }

    /**
     * Obtain the size of the datafile on disk.
     *
     * @return the size in bytes or -1 if the file does not exist or could not be determined.
     */
    public long getFileSize() {
        try {
            // Throws IOException, answered with -1, once destroy() has closed the file.
            return dataPool.length();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null when the stored bytes cannot be deserialized.
     */
    public Object getObject(long marker) {
        return fromByteArray(getArray(marker));
    }

    public byte[] getArray(long marker) {
        byte[] result;
        // seek and read share one file pointer, so every access to dataPool holds its lock for the
        // whole sequence.
        synchronized (dataPool) {
            try {
                dataPool.seek(marker);
                int size = dataPool.readInt();
                result = new byte[size];
                dataPool.readFully(result);
            } catch (Throwable th) {
                throw new RuntimeException(
                        ModuleITKOUtils.resources.get("autogen.util.CollectionsDataFile.str.5"), th);
            }
        }
        return result;
    }

    public long store(Object object) {
        return store(toByteArray(object));
    }

    public long store(byte[] array) {
        long result;
        synchronized (dataPool) {
            try {
                findAvailablePlace(array.length);
                // findAvailablePlace leaves the pointer on the block's length slot, and that
                // offset becomes the marker.
                result = dataPool.getFilePointer();
                dataPool.writeInt(array.length);
                dataPool.write(array);
            } catch (Throwable th) {
                throw new RuntimeException(
                        ModuleITKOUtils.resources.get("autogen.util.CollectionsDataFile.str.6"), th);
            }
        }
        return result;
    }

    /**
     * Leaves the file pointer where the length int of a block with capacity >= required goes.
     * Example on a fresh file: storing 10 bytes writes capacity 10 at 8, the marker is 12, the
     * length goes at 12 and the data at 16..25. After free(12) the head is 8, and a later 6-byte
     * store reuses marker 12.
     */
    private void findAvailablePlace(int required) throws IOException {
        dataPool.seek(0);
        long lastPointerLocation = 0;
        long nextBlock;
        // walk the free list looking for a block large enough to reuse
        for (long pointer = dataPool.readLong(); pointer > 0; pointer = nextBlock) {
            dataPool.seek(pointer);
            int size = dataPool.readInt();
            long data = dataPool.getFilePointer();
            nextBlock = dataPool.readLong();
            // First fit. The capacity int is not rewritten, so a reused block keeps its full
            // capacity for the next free.
            if (size >= required) {
                // unlink the block and position at its data area
                dataPool.seek(lastPointerLocation);
                dataPool.writeLong(nextBlock);
                dataPool.seek(data);
                return;
            }
            lastPointerLocation = data;
        }
        // didn't find available place, extend the datafile
        dataPool.seek(dataPool.length());
        // A new block gets exactly the requested capacity.
        dataPool.writeInt(required);
    }

    public void free(long marker) {
        synchronized (dataPool) {
            try {
                dataPool.seek(0);
                // The capacity int sits 4 bytes before the marker, and free-list entries point at
                // it.
                long filePointer = marker - 4;
                long nextPointer = dataPool.readLong();
                dataPool.seek(filePointer); // the (	filePointer + 8 ) should be the data 
                // Capacity counts data bytes only. The 8-byte link overwrites the length int plus
                // the first 4 data bytes, hence the minimum of 4. Smaller blocks are never reused.
                int size = dataPool.readInt();
                if (size < 4) return; // block too small to hold the free-list link
                dataPool.writeLong(nextPointer); // using that place as a nextPointer                
                dataPool.seek(0);
                dataPool.writeLong(filePointer);
            } catch (Throwable th) {
                throw new RuntimeException(
                        ModuleITKOUtils.resources.get("autogen.util.CollectionsDataFile.str.7"), th);
            }
        }
    }

    /**
     * Object un/serialize
     */
    public static byte[] objectToByteArray(Object obj) throws IOException {
        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray();
        } finally {
            if (oos != null) {
                oos.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return bytes;
    }

    public static Object byteArraytoObject(byte[] bytes) throws IOException, ClassNotFoundException {
        Object obj = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            obj = ois.readObject();

        } finally {
            if (bis != null) {
                bis.close();
            }
            if (ois != null) {
                ois.close();
            }
        }
        return obj;
    }

    /**
     * Java serialization first, then Base64 text turned into bytes. Base64 output is ASCII, so the
     * platform charset does not change it. Throws IllegalArgumentException when writing fails,
     * including for objects that are not Serializable.
     */
    public static byte[] toByteArray(Object object) {
        try {
            byte[] byteArray = objectToByteArray(object);

            String encString = Base64.encodeBytes(byteArray, 2);
            return encString.getBytes();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reverses toByteArray. Returns null on a decode or class-loading failure.
     */
    public static Object fromByteArray(byte[] array) {
        try {
            String encString = new String(array);

            byte[] byteArray = Base64.decode(encString);
            return byteArraytoObject(byteArray);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return null;
    }

    /**
     * Holds one item either in memory (data) or in the data file (marker), not both once push or
     * pull has run. marker 0 means not in the file, and a null item leaves both empty.
     */
    static final class Entry {
        private CollectionsDataFile dataFile;
        private long marker;  // pointer to location in datapool
        private byte[] data;
        private int size;     // not having to ask the CollectionsDataFile each time is nice

        Entry(CollectionsDataFile dataFile, Object item) {
            this.dataFile = dataFile == null ? defaultInstance : dataFile;
            this.marker = 0;
            this.data = item == null ? null : toByteArray(item);
            // size is the encoded length. push, pull and free leave it unchanged.
            this.size = data == null ? 0 : data.length;
        }

        /**
         * Compares against a freshly deserialized copy, so the result depends on equals, not
         * identity.
         */
        boolean carries(Object object) {
            if (object == null)
                return marker == 0L && data == null;
            return object.equals(get());
        }

        int size() {
            return size;
        }

        Object get() {
            Object result = null;
            if (marker == 0L) {
                if (data != null)
                    result = fromByteArray(data);
            } else
                result = dataFile.getObject(marker);
            return result;
        }

        void push() {
            if (marker == 0L && data != null) {
                marker = dataFile.store(data);
                data = null;
            }
        }

        void pull() {
            // Read before freeing: free overwrites the first 8 bytes at the marker with the list
            // link.
            if (marker > 0L) {
                data = dataFile.getArray(marker);
                dataFile.free(marker);
                marker = 0L;
            }
        }

        void free() {
            if (marker > 0L) {
                dataFile.free(marker);
                marker = 0L;
            }
            data = null;
        }

        /**
         * Returns the block to the free list when the entry is collected without free().
         */
        protected void finalize() {
            free();
        }
    }
}
