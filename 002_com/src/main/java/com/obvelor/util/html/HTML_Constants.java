/*
 * Holds upper-case HTML element names, and a few values of the INPUT element's TYPE attribute, as
 * public static strings grouped by role: frames, head, formatting, physical and logical styles,
 * lists, forms, tables, applets, images, maps, marquees and body. The fields are static but not
 * final, so they are not compile-time constants: they are read at run time and cannot serve as
 * switch case labels. The class only groups these names and holds no behaviour.
 */
package com.obvelor.util.html;

import com.obvelor.lisa.annotations.NonNls;

/**
 * A class to hold the strings for HTML tags.
 */
@SuppressWarnings("ClassWithoutLogger")
public class HTML_Constants
{
	/**
	 * Private, so the class is never instantiated; its members are used only through the class
	 * name.
	 */
	private HTML_Constants()
	{
	}

    /**
     * Each value is spelled in upper case, so a comparison with lower-case markup such as <html>
     * has to ignore case or upper-case the name first.
     */
    @NonNls
    public static String html = "HTML";
    @NonNls public static String comment = "COMMENT";

	// Frames
    @NonNls public static String frameset = "FRAMESET";
    @NonNls public static String frame = "FRAME";
    @NonNls public static String noframes = "NOFRAMES";

	// Head Block
    @NonNls public static String head = "HEAD";
    /**
     * Head-block elements, expected inside HEAD rather than BODY.
     */
    @NonNls public static String base = "BASE";
    @NonNls public static String basefont = "BASEFONT";
    @NonNls public static String isindex = "ISINDEX";
    @NonNls public static String link = "LINK";
    @NonNls public static String meta = "META";
    @NonNls public static String nextid = "NEXTID";
    @NonNls public static String title = "TITLE";

	// Body Block
    @NonNls public static String a = "A";

	// formatting blocks
    @NonNls public static String address = "ADDRESS";
    @NonNls public static String blockquote = "BLOCKQUOTE";
    @NonNls public static String br = "BR";
    /**
     * Formatting elements that shape blocks of text.
     */
    @NonNls public static String center = "CENTER";
    @NonNls public static String div = "DIV";
    @NonNls public static String font = "FONT";
    @NonNls public static String h = "H";
    @NonNls public static String listing = "LISTING";
    @NonNls public static String nobr = "NOBR";
    @NonNls public static String p = "P";
    @NonNls public static String plaintext = "PLAINTEXT";
    @NonNls public static String pre = "PRE";
    @NonNls public static String wbr = "WBR";
    @NonNls public static String xmp = "XMP";

	// Physical Styles
    @NonNls public static String b = "B";
    @NonNls public static String big = "BIG";
    @NonNls public static String blink = "BLINK";
    @NonNls public static String i = "I";
    @NonNls public static String small = "SMALL";
    @NonNls public static String strike = "STRIKE";
    @NonNls public static String sub = "SUB";
    @NonNls public static String sup = "SUP";
    @NonNls public static String tt = "TT";

	// Logical Styles
    @NonNls public static String cite = "CITE";
    @NonNls public static String code = "CODE";
    @NonNls public static String dfn = "DFN";
    @NonNls public static String em = "EM";
    @NonNls public static String kbd = "KBD";
    @NonNls public static String samp = "SAMP";
    @NonNls public static String strong = "STRONG";
    @NonNls public static String vari = "VAR";

	// Lists
    @NonNls public static String dl = "DL";
    @NonNls public static String dt = "DT";
    @NonNls public static String dd = "DD";
    @NonNls public static String dir = "DIR";
    @NonNls public static String li = "LI";
    @NonNls public static String menu = "MENU";
    @NonNls public static String ol = "OL";
    @NonNls public static String ul = "UL";

	// Forms
    @NonNls public static String form = "FORM";
    /**
     * Form control elements, placed inside FORM.
     */
    @NonNls public static String input = "INPUT";
    @NonNls public static String select = "SELECT";
    @NonNls public static String option = "OPTION";
    @NonNls public static String textarea = "TEXTAREA";

//	type=
    @NonNls public static String text = "TEXT";
    /**
     * These are values of the INPUT element's TYPE attribute, not element names; TEXT above is
     * also such a value.
     */
    @NonNls public static String radio = "RADIO";
    @NonNls public static String checkbox = "CHECKBOX";
    @NonNls public static String hidden = "HIDDEN";
    @NonNls public static String submit = "SUBMIT";
    @NonNls public static String button = "BUTTON";
    @NonNls public static String image = "IMAGE";

	// Tables
    @NonNls public static String table = "TABLE";
    /**
     * Parts of a table: TR holds TD and TH cells, and CAPTION titles the table.
     */
    @NonNls public static String caption = "CAPTION";
    @NonNls public static String tr = "TR";
    @NonNls public static String td = "TD";
    @NonNls public static String th = "TH";

	// Applets
    @NonNls public static String applet = "APPLET";
    /**
     * PARAM passes named values to an APPLET.
     */
    @NonNls public static String param = "PARAM";

	// Images
    @NonNls public static String bgsound = "BGSOUND";
    @NonNls public static String hr = "HR";
    @NonNls public static String img = "IMG";

	// Maps
    @NonNls public static String map = "MAP"; // 'map'
    /**
     * AREA marks a region inside a MAP.
     */
    @NonNls public static String area = "AREA"; // 'area'

	// Marquees
    @NonNls public static String marquee = "MARQUEE";

	// Body
    @NonNls public static String body = "BODY";
}
