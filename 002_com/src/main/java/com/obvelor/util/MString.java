package com.obvelor.util;

import java.util.Arrays;

/**
 * MString is designed to provide most of the char access functionality provided
 * by a normal
 * String object. The design of this object is to allow editing of the character
 * array without
 * having to continually reallocate, and to provide various searching algorithms
 * and other
 * ways to minimize garbage collection. TODO: some extraneous methods in here ,
 * should detect and remove
 */
public class MString {
    /**
     * Only the first currSize chars are valid. The array is HEADROOM times maxSize, for example 16
     * gives 20 chars.
     */
    private char[] buffer = new char[0];
    private int maxSize;
    private int currSize = 0;
    private static final float HEADROOM = 1.25f; // allocate more than maxSize to leave headroom

    private MString() {
    }

    /**
     * Constructs an MString with a buffer of the given size
     * 
     * @param initialSize
     *            the size of the buffer
     */
    public MString(int initialSize) {
        resetBufferSize(initialSize);
    }

    /**
     * Constructs an MString with the given initial value and capacity
     * 
     * @param initial
     *            the initial value
     * @param initialSize
     *            the size of the buffer
     */
    public MString(String initial, int initialSize) {
        // Sized first, so an initial value up to initialSize chars fits without reallocating.
        resetBufferSize(initialSize);
        set(initial);
    }

    /**
     * Constructs an MString with the given initial value
     * 
     * @param initial
     *            the initial value
     */
    public MString(String initial) {
        set(initial);
    }

    /**
     * Constructs an MString with the given inial values
     * 
     * @param buff
     *            the initial value
     * @param offset
     *            offset within buff
     * @param count
     *            number of chars to copy
     */
    public MString(char[] buff, int offset, int count) {
        set(buff, offset, count);
    }

    /**
     * Returns the number of characters in this object
     */
    public int length() {
        return currSize;
    }

    /**
     * Returns the buffer from this object. The length of this buffer is not
     * equal to the number of characters in it,
     * use length() for that data
     */
    public char[] getBuffer() {
        // Returns the internal array itself. Writes to it change this MString, and chars past
        // length() are stale.
        return buffer;
    }

    /**
     * Returns the buffer from this object. The length of this buffer is not
     * equal to the number of characters in it,
     * use length() for that data
     */
    public char[] toCharArray() {
        return buffer;
    }

    /**
     * Returns the character at the given position, 0-based. Note no bounds
     * checking is performed
     * 
     * @param num
     *            the position of the char to get
     * @return the char at the given position
     */
    public char charAt(int num) {
        // Indexes past length() but inside the array return stale chars instead of failing.
        return buffer[num];
    }

    /**
     * Returns a portion of this MString from "from" to "to", similar to String.
     * Note no bounds checking is performed
     * 
     * @param from
     *            the starting offset in this MString
     * @param to
     *            the ending offset in this MString
     * @return an MString that is a subset of this MString
     */
    public MString subMstring(int from, int to) {
        // The end index is exclusive. The result gets its own copy of the chars.
        return new MString(buffer, from, to - from);
    }

    /**
     * Returns a portion of this MString from "from" to "to", similar to String.
     * Note no bounds checking is performed
     * 
     * @param from
     *            the starting offset in this MString
     * @param to
     *            the ending offset in this MString
     * @return a String that is a subset of this MString
     */
    public String substring(int from, int to) {
        return new String(buffer, from, to - from);
    }

    /**
     * Returns a portion of this MString from "from" to the length, similar to
     * String. Note no bounds checking is performed
     * 
     * @param from
     *            the starting offset in this MString
     * @return a String that is a subset of this MString
     */
    public MString subMstring(int from) {
        return new MString(buffer, from, currSize - from);
    }

    /**
     * Returns a portion of this MString from "from" to the length, similar to
     * String. Note no bounds checking is performed
     * 
     * @param from
     *            the starting offset in this MString
     * @return a String that is a subset of this MString
     */
    public String substring(int from) {
        return (new String(buffer, from, currSize - from));
    }

    /**
     * Returns a string representation of this MString
     */
    @Override
    public String toString() {
        return new String(buffer, 0, currSize);
    }

    /**
     * Returns a string representation of this MString, or null if it is empty
     */
    public String toNullString() {
        // Empty content gives null, not "".
        if (currSize > 0) {
            return new String(buffer, 0, currSize);
        }
        return null;
    }

    /**
     * Trims whitespace (end only) from this MString. Note this does not
     * decrement the internal buffer, just the
     * number of chars in the buffer
     */
    public void trim() {
        int i = currSize;
        // Stops with at least one character left. isSpaceChar matches Unicode space separators
        // only, not tabs or line breaks.
        while ((i > 1) && (Character.isSpaceChar(buffer[i - 1]))) {
            i--;
        }
        currSize = i;
    }

    public void concat(String t) {
        grow(currSize + t.length());
        t.getChars(0, t.length(), buffer, currSize);
        currSize += t.length();
    }

    public void concat(MString t) {
        int len = t.length();
        grow(currSize + len);
        System.arraycopy(t.buffer, 0, buffer, currSize, len);
        currSize += len;
    }

    /**
     * Enlarges the buffer, keeping the content, when newSize exceeds maxSize
     */
    private void grow(int newSize) {
        if (newSize > maxSize) {
            buffer = Arrays.copyOf(buffer, (int) (newSize * HEADROOM));
            maxSize = newSize;
        }
    }

    /**
     * Resets the data in this MString, length() will now return 0. The actual
     * character buffer is not deleted
     */
    public void reset() {
        // Keeps the buffer and maxSize, so later sets up to maxSize do not reallocate.
        currSize = 0;
    }

    /**
     * Resets the internal buffer size of this MString and empties it
     * 
     * @param newMaxSize
     *            the new maximum length
     */
    private void resetBufferSize(int newMaxSize) {
        // Discards existing content. For example, newMaxSize 10 gives a 12-char array, truncated
        // from 12.5.
        buffer = new char[(int) (newMaxSize * HEADROOM)];
        maxSize = newMaxSize;
        currSize = 0;
    }

    /**
     * Sets the contents of this MString to the characters in the provided MString
     * 
     * @param t
     *            the new contents of this MString
     */
    public void set(MString t) {
        if (t == null) {
            reset();
            return;
        }
        // Reallocates only when the new content exceeds maxSize. The buffer never shrinks.
        if (t.length() > maxSize) {
            resetBufferSize(t.length());
        }
        for (int i = 0; i < t.length(); i++) {
            buffer[i] = t.charAt(i);
        }
        currSize = t.length();
    }

    /**
     * Sets the contents of this MString to the characters in the provided String
     * 
     * @param t
     *            the new contents of this MString
     */

    public void set(String t) {
        if (t == null) {
            reset();
            return;
        }
        if (t.length() > maxSize) {
            resetBufferSize(t.length());
        }
        for (int i = 0; i < t.length(); i++) {
            buffer[i] = t.charAt(i);
        }
        currSize = t.length();
    }

    /**
     * Sets the contents of this MString to the characters provided by start and
     * end from the given buffer
     * 
     * @param buff
     *            the new contents of this MString
     * @param offset
     *            the starting offset
     * @param num
     *            the number of chars to copy
     */
    public void set(char[] buff, int offset, int num) {
        // offset plus num must lie within buff.
        if (num > maxSize) {
            resetBufferSize(num);
        }
        int j = 0;
        for (int i = 0; i < num; i++) {
            buffer[i] = buff[i + offset];
        }
        currSize = num;
    }

    /**
     * Shifts the contents of this MString to the left,
     */
    public void shiftLeft(int off) {
        // Drops the first off chars. off must not exceed length(), or currSize goes negative.
        if (off == 0) {
            return;
        }
        for (int i = off, j = 0; i < currSize; i++, j++) {
            buffer[j] = buffer[i];
        }
        currSize -= off;
    }

    /**
     * Returns the offset of the given character within this MString, or -1 if
     * not found
     * 
     * @param c
     *            the char to look for
     */

    public int indexOf(char c) {
        return indexOf(c, 0);
    }

    /**
     * Returns the offset of the given string within this MString, or -1 if not
     * found
     * 
     * @param s
     *            the string to look for
     */
    public int indexOf(String s) {
        return indexOf(s, 0);
    }

    /**
     * Linear scan from offset. An offset at or past length() gives -1.
     */
    public int indexOf(char c, int offset) {
        for (int i = offset; i < currSize; i++) {
            if (buffer[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfIgnoreCase(char c, int offset) {
        // Compares upper-case forms of both chars.
        char ourc = Character.toUpperCase(c);
        for (int i = offset; i < currSize; i++) {
            if (Character.toUpperCase(buffer[i]) == ourc) {
                return i;
            }
        }

        return -1;
    }

    /**
     * s must be non-empty, because its first char is read to find candidates.
     */
    public int indexOf(String s, int offset) {
        if (offset + s.length() > currSize) {
            return -1;
        }

        // Starts one before offset so the first scan begins exactly at offset.
        int currentFind = offset - 1;

        while ((currentFind = indexOf(s.charAt(0), currentFind + 1)) != -1) {

            // A candidate too near the end means no later one can fit either, so the search ends
            // here.
            if (currentFind + s.length() > currSize) {
                return -1;
            }

            boolean foundIt = true;
            // The first char already matched, so checking starts at index 1.
            for (int i = 1; i < s.length(); i++) {
                if (buffer[currentFind + i] != s.charAt(i)) {
                    foundIt = false;
                    break;
                }
            }
            if (foundIt == true) {
                return currentFind;
            }
        }

        return (-1);
    }

    /**
     * Same algorithm as the String version, on an MString pattern.
     */
    public int indexOf(MString s, int offset) {
        if (offset + s.length() > currSize) {
            return -1;
        }

        int currentFind = offset - 1;

        while ((currentFind = indexOf(s.charAt(0), currentFind + 1)) != -1) {

            if (currentFind + s.length() > currSize) {
                return -1;
            }

            boolean foundIt = true;
            for (int i = 1; i < s.length(); i++) {
                if (buffer[currentFind + i] != s.charAt(i)) {
                    foundIt = false;
                    break;
                }
            }
            if (foundIt == true) {
                return currentFind;
            }
        }

        return (-1);
    }

    public int indexOfIgnoreCase(String s) {
        return indexOfIgnoreCase(s, 0);
    }

    public int indexOfIgnoreCase(String s, int offset) {

        if (offset + s.length() > currSize) {
            return -1;
        }

        int currentFind = offset - 1;

        // Case-insensitive form of the String search, comparing upper-case forms char by char.
        while ((currentFind = indexOfIgnoreCase(s.charAt(0), currentFind + 1)) != -1) {

            if (currentFind + s.length() > currSize) {
                return -1;
            }

            boolean foundIt = true;
            for (int i = 1; i < s.length(); i++) {
                if (Character.toUpperCase(buffer[currentFind + i]) != Character.toUpperCase(s.charAt(i))) {
                    foundIt = false;
                    break;
                }
            }
            if (foundIt == true) {
                return currentFind;
            }
        }

        return (-1);
    }

    public int indexOfIgnoreCase(MString s, int offset) {

        if (offset + s.length() > currSize) {
            return -1;
        }

        int currentFind = offset - 1;

        while ((currentFind = indexOfIgnoreCase(s.charAt(0), currentFind + 1)) != -1) {

            if (currentFind + s.length() > currSize) {
                return -1;
            }

            boolean foundIt = true;
            for (int i = 1; i < s.length(); i++) {
                if (Character.toUpperCase(buffer[currentFind + i]) != Character.toUpperCase(s.charAt(i))) {
                    foundIt = false;
                    break;
                }
            }
            if (foundIt == true) {
                return currentFind;
            }
        }

        return (-1);
    }

    /**
     * Returns true if this MString starts with the given String
     * 
     * @param t
     *            the String
     * @return true if this MString starts with the given String
     */
    public boolean startsWith(String t) {
        if (t.length() > currSize) {
            return (false);
        }
        for (int i = 0; i < t.length(); i++) {

            if (buffer[i] != t.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean startsWithIgnoreCase(String t) {
        if (t.length() > currSize) {
            return (false);
        }
        for (int i = 0; i < t.length(); i++) {

            if (Character.toUpperCase(buffer[i]) != Character.toUpperCase(t.charAt(i))) {
                return (false);
            }
        }
        return (true);
    }

    public boolean endsWith(String t) {
        if (t.length() > currSize) {
            return false;
        }
        // Aligns t with the end. For example, a length of 10 and t of length 3 compare from index
        // 7.
        int offset = currSize - t.length();
        for (int i = t.length() - 1; i >= 0; i--) {
            if (buffer[offset + i] != t.charAt(i)) {
                return (false);
            }
        }
        return (true);
    }

    public boolean endsWithIgnoreCase(String t) {
        if (t.length() > currSize) {
            return (false);
        }
        int offset = currSize - t.length();
        for (int i = t.length() - 1; i >= 0; i--) {
            if (Character.toUpperCase(buffer[offset + i]) != Character.toUpperCase(t.charAt(i))) {
                return (false);
            }
        }
        return (true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MString mString = (MString) o;

        // Compares only the first length() chars. hashCode uses the same chars, so the two stay
        // consistent.
        if (currSize != mString.currSize) {
            return false;
        }
        for (int i = 0; i < currSize; i++) {
            if (buffer[i] != mString.buffer[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < currSize; i++) {
            h = 31 * h + buffer[i];
        }
        return h;
    }

    public boolean equalsIgnoreCase(String t) {
        if (t.length() != currSize) {
            return false;
        }
        for (int i = 0; i < currSize; i++) {

            if (Character.toUpperCase(buffer[i]) != Character.toUpperCase(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean equalsIgnoreCase(MString t) {
        if (t.length() != currSize) {
            return false;
        }
        for (int i = 0; i < currSize; i++) {

            if (Character.toUpperCase(buffer[i]) != Character.toUpperCase(t.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int compareTo(String t) {
        // Compares the common prefix and returns -1, 0 or 1. A strict prefix orders first.
        int len = Math.min(t.length(), currSize);
        for (int i = 0; i < len; i++) {
            if (buffer[i] > t.charAt(i)) {
                return 1;
            } else if (buffer[i] < t.charAt(i)) {
                return -1;
            }

        }
        return Integer.signum(currSize - t.length());
    }

    public int compareTo(MString t) {
        return compareTo(t.toString());
    }

    public void getBytes(int a, int b, byte c[], int d) {
        // Like String's: each char's low eight bits
        for (int i = a; i < b; i++) {
            c[d + i - a] = (byte) buffer[i];
        }
    }

    public void getChars(int a, int b, char c[], int d) {
        System.arraycopy(buffer, a, c, d, b - a);
    }

    public int lastIndexOf(int c) {
        for (int i = currSize - 1; i >= 0; i--) {
            if (buffer[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public boolean regionMatches() {
        return true;
    }

    public static void main(String args[]) {

        MString ms = new MString(16);
        String s = new String();
    }

}
