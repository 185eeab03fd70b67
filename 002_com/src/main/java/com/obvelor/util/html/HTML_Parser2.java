/*
 * Declares HTML_Parser2 as an empty public class with no members.
 */
package com.obvelor.util.html;

public class HTML_Parser2
{
}
