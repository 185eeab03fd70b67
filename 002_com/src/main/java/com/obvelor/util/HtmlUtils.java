package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * manipulate parts of an HTML document
 */
public class HtmlUtils {

    public static @NonNls final String copyrightNotice = "Copyright 2013 Example Software Co. All rights reserved";

    
    /**
     * Only ENCODE is tested for; any other mode value decodes.
     */
    public static final int ENCODE = 1;
    @NonNls private static final String OPEN_BRACE_BRACE_ENC = "%7B%7B"; // {{
    @NonNls private static final String CLOSE_BRACE_BRACE_ENC = "%7D%7D"; // }}
    public static final int DECODE = 0;
    /**
     * Used whenever the encoding passed in is null or empty.
     */
    @NonNls public static final String DEF_ENC = "ISO-8859-1";
    
	private static final Log logger = LogFactory.getLog("com.obvelor.util.HtmlUtils");


    /**
     * helper for dealing with HTTP POST argument blocks
     * @param postBuffer
     * @return String with any spaces changed to '+'
     */    
    public static String encodeForPOST(final String postBuffer) {
        // null is returned as null.
        if (postBuffer != null && postBuffer.indexOf(' ') != -1) {
            return postBuffer.replace(' ', '+');
        }
        return postBuffer;
    }
    
    
    public static String decodeFromPOST(final String postBuffer) {
        return decodeFromPOST(postBuffer, "UTF-8");
    }
    
    /**
     * helper for dealing with HTTP POST argument blocks
     * @param postBuffer
     * @return String with any spaces changed to ' '
     */    
    public static String decodeFromPOST(final String postBuffer, final String charset) {
        // null and "" come back unchanged, as does the input when the charset is unsupported.
        // Malformed % escapes are not caught here.
        if (postBuffer == null || postBuffer.length() == 0) {
            return postBuffer;
        }
        try {
            return URLDecoder.decode(postBuffer, charset);
        }catch(final UnsupportedEncodingException ex) {
            return postBuffer;
        }
    }
    
    
    /**
     * replaces spaces with '+' and '&' with '|' so a URL can be passed
     * as a single token
     * 
     * @param input
     * @return
     */
    public static String encodeUrlTokenSwitch(final String input) {
        // null gives "", not null. The round trip is not exact: "a+b c" encodes to "a+b+c", which
        // decodes to "a b c".
        if (input == null) return "";
        String s = input.replace(' ', '+');
        return s.replace('&', '|');
    }
    
    /**
     * reverses encodeUrlTokenSwitch
     * @see encodeUrlTokenSwitch java doc
     * @param input
     * @return
     */
    public static String decodeUrlTokenSwitch(final String input) {
        if (input == null) return "";
        
        String s = input.replace('+', ' ');
        return s.replace('|', '&');
    }
    
    
    /**
     * escapes '<' in property values inserted into HTML so they do not
     * break the HTML and/or forms
     * @param s
     * @return
     */
    public static String cleanHTMLProps(final String s) {
        // Only '<' is escaped, so "a<b" becomes "a&lt;b". null gives a single space, and a string
        // without '<' is returned as the same instance.
        final char sOld = '<';
        final String sNew = "&lt;";
        if (s == null) return " ";
        int z = s.indexOf(sOld);
        if (z < 0) return s;
        StringBuilder sb = new StringBuilder();
        final char[] ch = s.toCharArray();
        for (int i=0; i<s.length(); i++) {
            if (ch[i] == sOld) {
                sb.append(sNew);
            }else {
                sb.append(ch[i]);
            }
        }
        return sb.toString();
    }
    
    
    
    /**
     * remove all HTML anchor tags within content, including IE compat mode < a href 
     * @param content
     * @return filtered content
     */
    public static String removeHrefs(String content) {
        // content must not be null. Phase 1 removes opening tags in the listed spellings, from '<'
        // through the next '>'. Phase 2 then removes closing tags from the phase 1 output.
        // Example: x<a href="u">y</a>z becomes xyz. When no '>' follows a match, the rest of the
        // text is kept as is.
        final StringBuilder muff = new StringBuilder();
        final String propval = ""; // just remove for time being
        
        int len = content.length();
        int nextSearchPos = 0;
        
        for (int phase = 1; phase < 3; phase++) {
            if (phase == 2) {
                // Phase 2 starts over on the result of phase 1, not on the original content.
                content = muff.toString();
                len = content.length();
                nextSearchPos = 0;
                muff.setLength(0);
            }
            while (nextSearchPos < len) {
                int low;
                if (phase == 1) {
                    low    = content.indexOf("<A HREF", nextSearchPos);
                    low = earliest(low, content.indexOf("<a href", nextSearchPos));
                    low = earliest(low, content.indexOf("<A href", nextSearchPos));
                    low = earliest(low, content.indexOf("<A Href", nextSearchPos));
                    // IE compat modes
                    low = earliest(low, content.indexOf("< a href", nextSearchPos));
                    low = earliest(low, content.indexOf("< A HREF", nextSearchPos));
                    low = earliest(low, content.indexOf("< a Href", nextSearchPos));
                    low = earliest(low, content.indexOf("< A HRef", nextSearchPos));
                    low = earliest(low, content.indexOf("< a HRef", nextSearchPos));
                    low = earliest(low, content.indexOf("<A HRef", nextSearchPos));
                    low = earliest(low, content.indexOf("<a HRef", nextSearchPos));
                    
                    // CLASS obviously
                    low = earliest(low, content.indexOf("<a CLASS", nextSearchPos));
                    low = earliest(low, content.indexOf("<a class", nextSearchPos));
                    low = earliest(low, content.indexOf("<a Class", nextSearchPos));
                    low = earliest(low, content.indexOf("<A CLASS", nextSearchPos));
                    low = earliest(low, content.indexOf("<A class", nextSearchPos));
                    low = earliest(low, content.indexOf("<A Class", nextSearchPos));
                }else {
                    low    = closeTagIndexOf(content, "</A", nextSearchPos);
                    low = earliest(low, closeTagIndexOf(content, "</a", nextSearchPos));
                }
                if (low == -1) {
                    muff.append(content.substring(nextSearchPos));
                    break;
                }else {
                    final int high = content.indexOf(">", low);
                    if (high == -1) {
                        muff.append(content.substring(nextSearchPos));
                        break;
                    }else {
                        muff.append(content.substring(nextSearchPos, low));
                        muff.append(propval);
                        nextSearchPos = high + 1;
                    }
                }
                
            }
        }
        
        
        return muff.toString();
    }
    
    private static int earliest(final int a, final int b) {
        if (a == -1) return b;
        if (b == -1) return a;
        return Math.min(a, b);
    }
    
    private static int closeTagIndexOf(final String content, final String tag, final int from) {
        int i = content.indexOf(tag, from);
        while (i != -1 && i + tag.length() < content.length()
                && content.charAt(i + tag.length()) != '>'
                && !Character.isWhitespace(content.charAt(i + tag.length()))) {
            i = content.indexOf(tag, i + 1);
        }
        return i;
    }
    
    
    
    
    /**
     * encode or decode embedded parameters in URLs to avoid URL encoding the
     * full path leaving the parameters intact
     * @param url to encode/decode
     * @param mode ENCODE or DECODE
     * @return
     */
    public static String encodeDecodeURLString(String url, final int mode) {
    
        // Path parameters are converted only when the path has a list. The query list is converted
        // unconditionally.
        final YouRL l = new YouRL(url);
        ParameterList pl = l.getPathParameterList();
            
        if (pl != null) {
            encodeDecodeParams(pl, mode);
        }
        
        l.applyPathParameterList(pl);
        
        pl = l.getQueryParameterList();
        encodeDecodeParams(pl, mode);
        l.applyQueryParameterList(pl);
        url = l.toString();
        return url;
    }
    
    
    
    /**
     * do a single pass over a parameter list encoding or decoding
     * @param pl
     * @param mode
     */
    public static void encodeDecodeParams(final ParameterList pl, final int mode) {
        final Enumeration terms_en = pl.terms();
        while (terms_en.hasMoreElements()) {
            final Parameter p = (Parameter) terms_en.nextElement();
            // Parameters reporting isSingle keep their value untouched.
            if (p.isSingle()) continue;
            String s = p.getValue();
            
            s = encodeDecodeString(s, mode);
             
            p.setValue(s);
        }
    }
    
   

    /**
     * encode a string into a URL part safely (ie for javascript apis)
     * @param s
     * @return encoded string with spaces replaced with %20 etc etc etc
     */
    public static String encodeURLPart(final String s) {
        // Uses ISO-8859-1 and restores {{ and }}, with spaces as %20. Example: "a b{{x}}" becomes
        // "a%20b{{x}}".
        return encodeDecodeString(s, ENCODE, null, true, false, false);
    }
    
    
    /**
     * decode a string into a URL part safely (ie for javascript apis)
     * @param s
     * @see encodeURLPart
     * @return decoded string
     */
    public static String decodeURLPart(final String s) {
        return encodeDecodeString(s, DECODE, null, true, false, false);
    }
    
    
   
    
    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +   
     * @param s
     * @param mode ENCODE or DECODE
     * @return encoded/decoded string or s as passed in if null
     */
    public static String encodeDecodeString(final String s, final int mode) {
        // Defaults: ISO-8859-1, {{ }} restored, no XML encoding, spaces as '+'.
        return encodeDecodeString(s, mode, null, true);
    }
    
    
    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +
     * 
     * @param s
     * @param mode ENCODE or DECODE
     * @param undecodeSpecial true if we are to substitute back the deliberately encoded {{ }} strings
     * @return encoded/decoded string or s as passed in if null
     */
    public static String encodeDecodeString(final String s, final int mode, final boolean undecodeSpecial) {
        return encodeDecodeString(s, mode, null, undecodeSpecial);
    }



    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +
     * 
     * @param s
     * @param mode ENCODE or DECODE
     * @param enc string
     * @return encoded/decoded string or s is null
     */
    public static String encodeDecodeString(final String s, final int mode, final String enc) {
        return encodeDecodeString(s, mode, enc, true);
    }
    
    
   
    

    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +
     * 
     * @param s
     * @param mode ENCODE or DECODE
     * @param enc string or null for ISO-8859-1
     * @return encoded/decoded string or s is null
     */
    public static String encodeDecodeString(final String s, final int mode, final String enc, final boolean undecodeSpecial) {
        return encodeDecodeString(s, mode, enc, undecodeSpecial, false);
    }
    
    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +
     * 
     * @param s
     * @param mode ENCODE or DECODE
     * @param enc string or null for ISO-8859-1
     * @param undecodeSpecial when ECS UI encodes stuff its {{...}} is unencoded back
     * @param usesUnicode
     * @return encoded/decoded string or s is null
     */
    public static String encodeDecodeString(final String s, final int mode, final String enc, final boolean undecodeSpecial, final boolean usesUnicode) {
        return encodeDecodeString(s, mode, enc, undecodeSpecial, usesUnicode, true);
    }
    
    /**
     * do encode/decode on rules of ECS Utils regarding as urlencode goes to +
     * 
     * @param s
     * @param mode ENCODE or DECODE
     * @param enc string or null for ISO-8859-1
     * @param undecodeSpecial when ECS UI encodes stuff its {{...}} is unencoded back
     * @param usesUnicode
     * @param xwwwformurlencoded use application/x-www-form-urlencoded scheme, changes spaces to + else %20
     * @return encoded/decoded string or s is null
     */
    public static String encodeDecodeString(String s, final int mode, final String enc, final boolean undecodeSpecial, final boolean usesUnicode, final boolean xwwwformurlencoded) {
        // On any exception the error is logged and the string as converted so far is returned.
        // With an unsupported enc, that is the input unchanged.
        if (s == null) return null;
        try {
            if (mode == ENCODE) {
                // do encoding - blind encode the string
                if(usesUnicode) {
                    s = XMLUtils.encodeString(s);
                 }else if (StrUtil.isEmpty(enc)) {
                    s = URLEncoder.encode(s, DEF_ENC);
                } else {
                    s = URLEncoder.encode(s, enc);
                }
                
                
                if (undecodeSpecial) {
                    // The whole encoded "{{|}}" is replaced first. Handling the braces alone would
                    // leave the bar as %7C between them.
                    s = StrUtil.replaceString(s, "%7B%7B%7C%7D%7D", "{{|}}");
                    s = StrUtil.replaceString(s, OPEN_BRACE_BRACE_ENC, "{{");
                    s = StrUtil.replaceString(s, CLOSE_BRACE_BRACE_ENC, "}}");
                }
                
                if (!xwwwformurlencoded) {
                    // After URLEncoder a literal plus is already %2B, so every remaining '+'
                    // stands for a space.
                    s = s.replaceAll("\\+", "%20");
                }
                    
                
            } else {
                // do decoding - blind decode the string
                if (usesUnicode) {
                    // Decoding ignores undecodeSpecial and xwwwformurlencoded, and URLDecoder
                    // turns '+' into a space either way.
                    s = XMLUtils.decodeString(s);
                } else if (StrUtil.isEmpty(enc)) {
                    s = URLDecoder.decode(s, DEF_ENC);
                } else {
                    s = URLDecoder.decode(s, enc);
                }
            }
        } catch (final Exception e) {
            logger.error(e, e);
        }
        return s;
    }

}
