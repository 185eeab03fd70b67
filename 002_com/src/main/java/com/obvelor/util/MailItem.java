package com.obvelor.util;

/**
 * A small mail item
 */
public class MailItem {

    /**
     * Creates a note
     * 
     * @param m
     *            the text
     */
    public MailItem(String m) {

    }

    /**
     * Creates a note
     * 
     * @param t
     *            who to send to
     * @param f
     *            copy-to address
     * @param rm
     *            reply to address
     * @param m
     *            the text
     */
    public MailItem(String t, String f, String rm, String m) {

    }

}
