/*
 * Captures everything the wrapped servlet writes, through either getWriter or getOutputStream,
 * into one shared in-memory char buffer instead of the real response; toString returns that text.
 * ServerSideFilter uses it to read the page, insert a comment before </body> and then write the
 * result to the real response.
 */
package com.obvelor.lisaint.servlet.filter;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class CharResponseWrapper extends HttpServletResponseWrapper {

    private CharArrayWriter output;

    public String toString() {
        return output.toString();
    }

    public CharResponseWrapper(HttpServletResponse response){
        super(response);
        output = new CharArrayWriter();
    }

    /**
     * A new PrintWriter on each call, but PrintWriter(Writer) adds no buffering, so text reaches
     * the array without a flush.
     */
    public PrintWriter getWriter(){
        return new PrintWriter(output);
    }

    public ServletOutputStream getOutputStream() {
        return new MyServletOutputStream(this.output);
    }

    class MyServletOutputStream extends ServletOutputStream {
        CharArrayWriter buffer ;
        public MyServletOutputStream(CharArrayWriter aCharArrayWriter) {
            buffer = aCharArrayWriter;
        }

        /**
         * Each byte becomes one char unchanged; bytes are not decoded, so a two-byte UTF-8
         * character is stored as two chars.
         */
        public void write(int aInt) {
            buffer.write(aInt);
        }

        // the buffer takes every write at once
        public boolean isReady() {
            return true;
        }

        /**
         * Since the stream is always ready, the listener is told right away; an IOException it
         * throws is passed to its onError.
         */
        public void setWriteListener(WriteListener writeListener) {
            try {
                writeListener.onWritePossible();
            } catch (IOException e) {
                writeListener.onError(e);
            }
        }

    }

}
