package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;

/**
 * Output stream that sends written lines to a logger, allowing
 * System.out and System.err to be logged.
 */
public class ITKOLoggingOutputStream extends OutputStream {

    /**
     * Used to maintain the contract of {@link #close()}.
     */
    protected boolean hasBeenClosed = false;

    /**
     * The internal buffer where data is stored.
     */
    protected byte[] buf;

    /**
     * The number of valid bytes in the buffer.
     * This value is always in the range <tt>0</tt> through <tt>buf.length</tt>;
     * elements <tt>buf[0]</tt> through <tt>buf[count-1]</tt> contain valid
     * byte data.
     */
    protected int count;

    /**
     * Remembers the size of the buffer.
     */
    private int bufLength;

    /**
     * The default number of bytes in the buffer. =2KB
     */
    public static final int DEFAULT_BUFFER_LENGTH = 2048;

    /**
     * logger to write to
     */
    protected Log logger;
    
    /**
     * Only ERROR is told apart. Every other level logs through info.
     */
    protected Level level;

    /**
     * chained stream to forward data to
     */
    protected PrintStream chained;
    
    /** guards against re-entrant logging on the same thread */
    private ThreadLocal<AtomicBoolean>check = new ThreadLocal<AtomicBoolean>() {
        @Override
        protected AtomicBoolean initialValue() {
            return new AtomicBoolean(false);
        }};
    
    /**
     * Creates the Logging instance to flush to the given
     * logger.
     * @param log
     *            for writing to
     * @param level
     *            to log at
     * @param chained print stream to pass output to after being logged
     * @throws IllegalArgumentException
     *             in case if one of arguments is null.
     */
    public ITKOLoggingOutputStream(Log log,
                                        Level level, PrintStream chained)
            throws IllegalArgumentException {
        // log and level are required. chained may be null, in which case output is only logged.
        if (log == null) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources
                    .get("autogen.util.ITKOLoggingOutputStream.str.0", new String[0]));
        }
        if (level == null) {
            throw new IllegalArgumentException(ModuleITKOUtils.resources
                    .get("autogen.util.ITKOLoggingOutputStream.str.1", new String[0]));
        }
        this.level = level;
        logger = log;
        bufLength = DEFAULT_BUFFER_LENGTH;
        buf = new byte[DEFAULT_BUFFER_LENGTH];
        count = 0;
        this.chained = chained;
    }

    /**
     * Closes this output stream and releases any system resources
     * associated with this stream. The general contract of <code>close</code>
     * is that it closes the output stream. A closed stream cannot perform
     * output operations and cannot be reopened.
     */
    @Override
    public void close() {
        // Flushes before marking closed. Later writes throw, but flush itself does not check the
        // closed flag.
        flush();
        hasBeenClosed = true;
    }

    /**
     * Writes the specified byte to this output stream. The general
     * contract for <code>write</code> is that one byte is written
     * to the output stream. The byte to be written is the eight
     * low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     * <p>
     *
     * @param b
     *            the <code>byte</code> to write.
     * @exception IOException
     *                if an I/O error occurs. In particular,
     *                an <code>IOException</code> may be thrown if the
     *                output stream has been closed.
     */
    @Override
    public void write(int b) throws IOException {
        if (hasBeenClosed) {
            throw new IOException(ModuleITKOUtils.resources
                    .get("autogen.util.ITKOLoggingOutputStream.str.2", new String[0]));
        }
        // Zero bytes are dropped and never buffered.
        if (b == 0) {
            return;
        }
        // A full buffer is flushed, so one long line is split across messages. Example: 5000 bytes
        // with no newline log as 2048 and 2048 bytes, then 904 at the next flush.
        if (count == bufLength) {
            // Cause a flush, the buffer has exceeded the specified limit
            flush();
        }
        buf[count] = (byte) b;
        count++;
    }

    /**
     * Flushes this output stream and forces any buffered
     * output bytes to be written out.
     */
    @Override
    public void flush() {
        // An empty buffer holds no line to log.
        if (count == 0) {
            return;
        }
        byte[] theBytes = new byte[count];
        System.arraycopy(buf, 0, theBytes, 0, count);
        // Bytes are decoded with the platform default charset.
        final String msg = new String(theBytes);
        
        String msg2 = msg;
        
        if (msg2.length() > 0) {
            // CRLF and lone CR become LF so each line becomes its own log message.
            msg2 = msg.replaceAll("\\r\\n", "\n").replaceAll("\\r", "\n");
            if (msg2.endsWith("\n")) {
                msg2 = msg2.substring(0, msg2.length() - 1);
            }            
        }
        String[] msgs = msg2.split("\n");
        
        // If the logger writes back into this stream on the same thread, the nested flush skips
        // logging instead of recursing, but still forwards to chained.
        if (!check.get().get()) {
            check.get().set(true);
            if (level == Level.ERROR) {
                for (String _msg : msgs) {
                    logger.error(_msg);
                }
            } else {
                for (String _msg : msgs) {
                    logger.info(_msg);            
                }
            }
            check.get().set(false);
        }
        
        // chained receives the original text with its line endings intact. Nothing is forwarded
        // once chained has reported an error.
        if (chained != null && !chained.checkError()) {
            chained.print(msg);
        }
        reset();
    }

    /**
     * Resets the buffer to empty.
     */
    private void reset() {
        count = 0;
    }
}
