/*
 * Represents one parsed HTML tag: its name as a StringBuffer with a lazily built String copy, the
 * raw text inside the brackets, the child text and two offsets. Attributes are parsed from that
 * raw content on the first getAttributes call and kept until resetForReuse. The class also acts as
 * its own pool factory for recycling instances, and toString renders the tag back with an
 * upper-case name.
 */
package com.obvelor.util.html;

import com.obvelor.util.ObjectPoolFactory;
import com.obvelor.util.StrUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * 
 * Simple Object to represent HTML tag attributes
 * 
 */
public class HTML_Tag implements ObjectPoolFactory {

    private static Category cat =
	Category.getInstance("com.obvelor.lisa.util.html.HTML_Tag");

    private static boolean debug;

    static {
	if( cat.isDebugEnabled()) { debug=true; } else { debug = false; }
    }

    //
    //
    //	Start Pool APIs here
    //
    //
	
	public Object makePooledObject() throws Exception {
		return new HTML_Tag(null);
	}

	/**
	 * Brings the instance back to the state of a fresh HTML_Tag(null), except that it keeps the
	 * emptied attribute table. attribYet goes false, so the next getAttributes parses the new
	 * content into a new table.
	 */
	public void resetForReuse(Object o) {
		HTML_Tag n = (HTML_Tag)o;
		n.name = null;
		n.myNode = null;
		n.strName = null;
		if( n.attribute != null )
		    n.attribute.clear();
		n.content = null;
		n.attribYet = false;

		n.text = null;
		n.group = false;
		n.close = false;
		n.number = null;
		n.openOffset = 0;
		n.textOffset = 0;
		
	}

	//
	//
	//	End of Pool APIs
	//
	//

    public HTML_Tag(StringBuffer tagName) {
	name = tagName;
    }
     
    public void setNode(HTML_Node node) {
	myNode = node;
    }

    public HTML_Node getNode() { return myNode; }

    /**
     * Clears the cached String so that getName derives it again from the new buffer; with debug
     * logging on, the String is built at once.
     */
    public void setName(StringBuffer tagName) { 
	name = tagName; 
	strName = null;
	if( debug && name != null )
	    strName = name.toString();
    }

    public StringBuffer getNameSB() { return name; }

    /**
     * Caches the first conversion, so later edits to the same buffer are not seen until setName is
     * called again.
     */
    public String getName() { 
	if( strName != null )
	    return strName;
	if( name != null )
	    strName = name.toString();
	return strName;
    }

    /**
     * Parses only once, so content changed after the first call is not reflected until
     * resetForReuse.
     */
    public Hashtable getAttributes() {
	if( attribYet == false ) {
	    attribute = makeAttributes( content );
	    attribYet = true;
	}
	return attribute;
    }

    public StringBuffer getChildText() { return text; }
    
    public int getOpenOffset() { return openOffset; }
    public void setOpenOffset( int openOffset ) { this.openOffset = openOffset; }
    
    public int getTextOffset() { return textOffset; }
    public void setTextOffset( int textOffset ) { this.textOffset = textOffset; }

    private StringBuffer name = null;		// U*S*E thru above API's!
    private HTML_Node myNode = null;
    private String strName = null;
    private Hashtable attribute = null;
    public StringBuffer content = null;
    
    boolean attribYet = false;
    StringBuffer text = null;
    
    //
    //	For Plane reconstruction of page
    //
    boolean group = false;
    boolean close = false;
    String number = null;
    
    int openOffset;
    int textOffset;
	
    public String toString() {
        StringBuffer sb = new StringBuffer(128);
		if( number != null )
			sb.append("(").append(number).append(") ");
        sb.append("<").append(StrUtil.safeString(name).toUpperCase()).append(" ");
        toAttributeString(sb);
        sb.append(">");
        return sb.toString();
    }

    /**
     * Entries come out in Hashtable order, not in source order, and values are written without
     * their quotes.
     */
    private void toAttributeString(StringBuffer sb) {
	Hashtable ht = getAttributes();
	if( ht == null || ht.size() == 0) {
	    return;
	}
	boolean first = true;
	Iterator i = ht.entrySet().iterator();
	while(i.hasNext() ) {
	    Map.Entry e = (Map.Entry) i.next();
	    if( first == false )
		sb.append(" ");
	    sb.append(e.getKey().toString()).append("=").append(e.getValue().toString());
	    first = false;
	}
    }
	
	//
	//	The *contents* of <TAG contents>
	//
    public static Hashtable makeAttributes( StringBuffer content ) {
    	// Walks content as a two-state machine: characters build a lower-cased name until an
    	// unquoted '=', then build the value as written. Unquoted whitespace stores the pair if a
    	// value was started and then starts over. Example: href="a b" WIDTH=5 checked gives href=a
    	// b and width=5, while checked, having no '=', is dropped. A later duplicate name
    	// overwrites the earlier one.
    	Hashtable attribute = new Hashtable();
		if( content == null || content.length() == 0) {
		    return attribute;
		}
		int nStateName = 1;
		int nStateValue = 2;
		int nState = nStateName;
		StringBuffer sName = new StringBuffer( 32 );
		StringBuffer sValue = new StringBuffer( 32 );
		boolean inQuote = false;
		char quoteChar = ' ';
		for( int i = 0; i < content.length(); i++ ) {
		    char chr = content.charAt(i);
		    // A quote of the other kind inside an open quote is not a delimiter; it falls through
		    // and is appended.
		    if( chr == '"' || chr == '\'' ) {
			if( inQuote == false ) {
			    inQuote = true;
			    quoteChar = chr;
			    continue;
			} else if ( chr == quoteChar ) {
			    inQuote = false;
			    continue;
			}
		    } else {
			if( inQuote == false && Character.isWhitespace( chr ) ) {
			    //
			    //	If we are in value state, store name=value
			    //
			    if( nState == nStateValue ) {
				attribute.put( sName.toString(), sValue.toString() );
			    }
			    sName.setLength(0);
			    sValue.setLength(0);
			    nState = nStateName;
			    continue;
			}
			if( chr == '=' && nState == nStateName ) {
			    nState = nStateValue;
			    continue;
			}
		    }
		    if( nState == nStateName ) {
			sName.append(Character.toLowerCase(chr));
		    } else {
			sValue.append(chr);
		    }
		}
		// The last pair has no trailing whitespace to store it, so it is stored here.
		if( nState == nStateValue ) {
		    attribute.put( sName.toString(), sValue.toString() );
		}
		return attribute;
    }

}
