package com.obvelor.util.text;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.StrUtil;
import com.obvelor.util.module.ModuleITKOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class allows the caller to generate strings according to a particular
 * pattern. The default patterns are as follows:
 *   <tt>\</tt> the next character is literal
 *   <tt>D</tt> any numeric digit 0-9
 *   <tt>H</tt> any digit or letter A-F
 *   <tt>h</tt> any digit or letter a-f
 *   <tt>X</tt> any hex digit (0-9, a-f, A-F) 
 *   <tt>A</tt> any alphanumeric digit, character or number
 *   <tt>L</tt> any capital letter
 *   <tt>l</tt> any lowercase letter
 *   <tt>P</tt> any punctuation character
 *   <tt>.</tt> any printable ASCII character (space (0x20) through DEL(0x7f))
 *
 *   Further, each character in the pattern may be further qualified as
 *   follows:
 *     <tt>{f,o}</tt> this character may not be 'f' or 'o' (case sensitive)
 *     <tt>*(n)</tt> this character appears n times (n is an integer)
 *     <tt>*(m-n)</tt> this character appears between m and n times, inclusive
 *     <tt>[a,E,o,p]</tt> this character may be either a, E, o, or p. The entries
 *								in the pick list are literal characters, not the
 *								classes described above
 * There are class variables defined for the characters giving the special
 * ranges above.
 */
public class StringGenerator {

	// various escape sequences
	/**
	 * The escape character to allow literal inclusion of characters.  Any
	 * character that follows this will be literal by default.
	 */
	public static final char ESCAPE = '\\';
	/**
	 * The escape character to allow literal inclusion of characters.  Any
	 * character that follows this will be literal by default.
	 */
	public static final String ESCAPE_STRING = ESCAPE + "";

	// types of pick sets
	/**
	 * Any digit 0 through 9.
	 */
	public static final char DIGIT = 'D';
	/**
	 * Any uppercase hex digit A through F or 0 through 9.
	 */
	public static final char UPPER_HEX = 'H';
	/**
	 * Any lowercase hex digit a through f or 0 through 9.
	 */
	public static final char LOWER_HEX = 'h';
	/**
	 * Any hex digit, upper or lower case, or numeric 0 through 9.
	 */
	public static final char HEX = 'X';
	/**
	 * Any one capital letter.
	 */
	public static final char UPPER_LETTER = 'L';
	/**
	 * Any one lowercase letter.
	 */
	public static final char LOWER_LETTER = 'l';
	/**
	 * Any one numeric or alphabetical character.
	 */
	public static final char ALPHA_NUM = 'A';
	/**
	 * Any one punctuation character.
	 * @see #PUNCTUATION_CHARACTERS punctuation characters
	 */
	public static final char PUNCTUATION = 'P';
	/**
	 * Any printable character.
	 */
	public static final char PRINTABLE = '.';

	private static final class Literal extends Term {
		private char literal;

		Literal(char literal) {
			this.literal = literal;
		}

		protected char nextChar() {
			return literal;
		}
	}

	private static final class StringRange extends Term {
		private String range;

		StringRange(String range) {
			this.range = range;
		}

		protected char nextChar() {
			// The range must be non-empty, because Random.nextInt rejects a bound of 0.
			return range.charAt(rng.nextInt(range.length()));
		}
	}

	private static final class CharRange extends Term {
		private int start;
		private int length;

		CharRange(int start, int end) {
			this.start = start;
			// The range is inclusive of both ends; 32..127 gives a length of 96.
			this.length = end - start + 1;
		}

		protected char nextChar() {
			return (char) (rng.nextInt(length) + start);
		}
	}

	/**
	 * Keys pair two class characters, and the value is a class that covers both.
	 */
	private static final Map<String, Character> PROMOTION_MAP = new HashMap<String, Character>();

	static {
		PROMOTION_MAP.put("HD", UPPER_HEX); // promote digits to hex
		PROMOTION_MAP.put("hD", LOWER_HEX);
		PROMOTION_MAP.put("XD", HEX);
		
		PROMOTION_MAP.put("AD", ALPHA_NUM); // promote digits to alpha-numeric
		PROMOTION_MAP.put("AH", ALPHA_NUM); // promote (*hex) to alpha-numeric
		PROMOTION_MAP.put("Ah", ALPHA_NUM);
		PROMOTION_MAP.put("AX", ALPHA_NUM);
		PROMOTION_MAP.put("AL", ALPHA_NUM); // promote capital letters
		PROMOTION_MAP.put("Al", ALPHA_NUM); // promote lowercase letters
		
		PROMOTION_MAP.put(".D", PRINTABLE); // promote digits and hex to any printable char
		PROMOTION_MAP.put(".H", PRINTABLE);
		PROMOTION_MAP.put(".h", PRINTABLE);
		PROMOTION_MAP.put(".X", PRINTABLE);
		PROMOTION_MAP.put(".L", PRINTABLE); // promote capital letters to any printable char
		PROMOTION_MAP.put(".l", PRINTABLE); // promote lowercase letters to any printable char
		PROMOTION_MAP.put(".A", PRINTABLE); // promote alphanumeric to any printable char
		PROMOTION_MAP.put(".P", PRINTABLE); // promote punctuation to any printable char

		PROMOTION_MAP.put("HL", ALPHA_NUM); // promote hex to letters (assumes either capital or low)
		PROMOTION_MAP.put("hl", ALPHA_NUM);

		PROMOTION_MAP.put("HX", HEX);		// promote single-case hex to mixed-case hex
		PROMOTION_MAP.put("hX", HEX);
		PROMOTION_MAP.put("Hh", HEX);		// promote upper and lowercase hex letters to hex

		PROMOTION_MAP.put("hL", ALPHA_NUM); 
		PROMOTION_MAP.put("XL", ALPHA_NUM); 

		PROMOTION_MAP.put("Hl", ALPHA_NUM); 
		PROMOTION_MAP.put("Xl", ALPHA_NUM); 

		PROMOTION_MAP.put("Ll", ALPHA_NUM); 

		PROMOTION_MAP.put("PD", PRINTABLE); 
		PROMOTION_MAP.put("PH", PRINTABLE); 
		PROMOTION_MAP.put("Ph", PRINTABLE); 
		PROMOTION_MAP.put("PX", PRINTABLE); 
		PROMOTION_MAP.put("PL", PRINTABLE); 
		PROMOTION_MAP.put("Pl", PRINTABLE); 
		PROMOTION_MAP.put("PA", PRINTABLE); 

		PROMOTION_MAP.put("LD", ALPHA_NUM); // promote capital letters and digits to alpha-numeric
		PROMOTION_MAP.put("lD", ALPHA_NUM);
	}

	/**
	 * The punctuation characters we'll use in the range of all punctuation
	 * characters.
	 */
	@NonNls
	private static final String PUNCTUATION_CHARACTERS = ".,-\\/";

	private static final String DIGITS = "0123456789";
	@NonNls
	private static final String UPPERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	@NonNls
	private static final String LOWERS = "abcdefghijklmnopqrstuvwxyz";
	private static final String HEX_DIGITS_LOWERS = DIGITS + LOWERS.substring(0, 6);
	private static final String HEX_DIGITS_UPPERS = DIGITS + UPPERS.substring(0, 6);
	/**
	 * The digits occur twice in these 32 characters, so X picks a digit 20 times in 32.
	 */
	private static final String HEX_DIGITS = HEX_DIGITS_LOWERS + HEX_DIGITS_UPPERS;
	private static final String LETTERS_AND_DIGITS = DIGITS + UPPERS + LOWERS;

	/**
	 * The characters that must be escaped when they appear literally in a
	 * generated pattern.
	 */
	@NonNls
	private static final String ESCAPE_THESE = "*{[";

	/**
	 * Takes a literal string and converts that to a pattern that will generate it.
	 */
	public static final String createPatternFrom(String generatedString) {
		StringBuilder buffer = new StringBuilder(generatedString.length());
		for (int loop = 0; loop < generatedString.length(); loop++) {
			buffer.append(getPatternFor(generatedString.charAt(loop)));
		}
		return buffer.toString();
	}

	private static final String getPatternFor(char gen) {
		char pattern;

		// The order of the checks matters. Digits also appear in the hex strings, and A-F and a-f
		// also appear in the letter strings, so '7' gives "D", 'B' gives "H" and 'q' gives "l".
		if (DIGITS.indexOf(gen) >= 0) {
			pattern = DIGIT;
		} else if (HEX_DIGITS_UPPERS.indexOf(gen) >= 0) {
			pattern = UPPER_HEX;
		} else if (HEX_DIGITS_LOWERS.indexOf(gen) >= 0) {
			pattern = LOWER_HEX;
		} else if (UPPERS.indexOf(gen) >= 0) {
			pattern = UPPER_LETTER;
		} else if (LOWERS.indexOf(gen) >= 0) {
			pattern = LOWER_LETTER;
		} else if (PUNCTUATION_CHARACTERS.indexOf(gen) >= 0) {
			pattern = PUNCTUATION;
		} else {
			pattern = gen;
		}

		// Only '*', '{' and '[' get a backslash. For example, "a1-Z" becomes "hDPL".
		return ESCAPE_THESE.indexOf(pattern) < 0 ? pattern + "": (ESCAPE + ""
				+ pattern);
	}

	/**
	 * This function takes two patterns and attempts to generate a pattern that
	 * matches them both. This is NOT an exact science but if the returned
	 * pattern is used to generate strings, all of the generated strings would
	 * match as described in the literal pattern.
	 */
	public static final String mergePatterns(String pattern1, String pattern2) {
		if (pattern1 == null) {
			return pattern2;
		}

		if (pattern2 == null) {
			return pattern1;
		}

		// Both patterns are expanded to one element per generated character, so repeat counts come
		// back written out, for example "D*(3)" as "DDD".
		List<String> p1 = expandPattern(pattern1);
		List<String> p2 = expandPattern(pattern2);
		int min = StrictMath.min(p1.size(), p2.size());
		if (min == 0) {
			return p1.isEmpty() ? pattern2 : pattern1;
		}
		int last = min - 1;

		for (int loop = 0; loop < min; loop++) {
			p1.set(loop, merge(p1.get(loop), p2.get(loop)));
		}
		// Elements beyond the shorter pattern are folded into its last position. For "DD" and
		// "DDL", the extra "L" merges with the last "D" through "LD" into "A", which gives "DA".
		while (p1.size() < p2.size()) {
			p1.set(last, merge(p2.remove(min), p1.get(last)));
		}
		while (p2.size() < p1.size()) {
			p1.set(last, merge(p1.remove(min), p1.get(last)));
		}

		StringBuilder buffer = new StringBuilder(min);
		for (String element : p1) {
			buffer.append(element);
		}

		return buffer.toString();
	}

	/**
	 * This function expands the pattern into individual singleton patterns.
	 */
	private static final List<String> expandPattern(String pattern) {
		List<String> result = new ArrayList<String>();

		for (int loop = 0; loop < pattern.length(); loop++) {
			String single = null;
			char ch = pattern.charAt(loop);
			int count = 1;

			if (ch == ESCAPE) {
				// The post-increment runs before loop + 1 is evaluated, so this takes two
				// characters, the backslash and the one it escapes, and leaves loop on the escaped
				// character.
				single = pattern.substring(loop++, loop + 1);
			}
			else if (ch == '[') {
				// An unclosed '[' is kept as a single one-character element.
				int p = pattern.indexOf(']', loop);
				if (p < 0) {
					single = pattern.substring(loop, loop + 1);
				} else {
					single = pattern.substring(loop, p + 1);
					loop = p;
				}
			} else {
				single = pattern.substring(loop, loop + 1);
			}

			if (loop + 1 < pattern.length() && pattern.charAt(loop + 1) == '{') {
				int p = pattern.indexOf('}', loop + 1);
				if (p >= 0) {
					single = single + pattern.substring(loop + 1, p + 1);
					loop = p;
				}
			}

			// Only the first number is used, so "D*(2-5)" expands to exactly two "D" elements.
			if (loop + 2 < pattern.length() && pattern.substring(loop + 1, loop + 3).equals("*(")) {
				int p = pattern.indexOf(')', loop + 3);
				if (p >= 0) {
					String[] numbers = parseRangeNumbers(pattern.substring(loop + 3, p));
					count = Integer.parseInt(numbers[0]);
					loop = p;
				}
			}

			for (int i = 0; i < count; i++) {
				result.add(single);
			}
		}

		return result;
	}

	@NonNls
	private static final Pattern NUMBER_SPLITTER = Pattern.compile("\\s*[,\\-\\s]\\s*");

	/**
	 * Splits on a comma, hyphen or whitespace with optional spaces around it, so "2-5", "2, 5" and
	 * "2 5" all give ["2","5"]. Because of the leading-separator rule below, "*(-3)" reads as a
	 * count of 3.
	 */
	private static String[] parseRangeNumbers(String str) {
		String[] numbers = NUMBER_SPLITTER.split(str);
		//
		// a leading separator (such as a minus sign) leaves an empty first
		// element; drop it
		//
		if (numbers.length > 1 && StrUtil.isEmpty(numbers[0])) {
			String[] work = new String[numbers.length - 1];
			System.arraycopy(numbers, 1, work, 0, work.length);
			numbers = work;
		}

		return numbers;
	}

	/**
	 * This function merges two simple patterns where simple is either a single
	 * character or [x,y,z]-type pick list or either followed by an exclusion
	 * list {abc}.
	 */
	private static final String merge(String p1, String p2) {
		if (p1.equals(p2)) {
			return p1;
		}

		String pattern;
		String[] pd1 = splitOnExcludes(p1);
		String[] pd2 = splitOnExcludes(p2);
		String excludes = null;
		if (pd1[0].startsWith("[") || pd2[0].startsWith("[")) {
			pattern = doPickListMerge(pd1[0], pd2[0]);
		} else {
			// Only the last character of each base is compared, so an escaped "\*" takes part as
			// '*'.
			char pat = pd1[0].charAt(pd1[0].length() - 1);
			char merge = pd2[0].charAt(pd2[0].length() - 1);
			// Each pair is stored in only one order, so the lookup tries both. A pair that is not
			// in the map, such as 'D' with a literal '-', falls back to PRINTABLE.
			Character map = PROMOTION_MAP.get("" + pat + merge);
			if (map == null) {
				map = PROMOTION_MAP.get("" + merge + pat);
			}
			pat = map == null ? PRINTABLE : map.charValue();
			pattern = ESCAPE_THESE.indexOf(pat) < 0 ? pat + "" : (ESCAPE + ""
					+ pat);
		}

		// Exclusion lists are combined as the union of both.
		if (pd1[1] != null || pd2[1] != null) {
			excludes = mergeLists(pd1[1], pd2[1], '{', '}');
		}

		return pattern + (excludes == null ? "" : excludes);
	}

	private static final String[] splitOnExcludes(String pat) {
		String[] result = new String[2];
		int p = pat.indexOf('{');

		if (p < 0) {
			result[0] = pat;
			result[1] = null;
		} else {
			result[0] = pat.substring(0, p);
			result[1] = pat.substring(p);
		}

		return result;
	}

	/**
	 * This is the logic invoked when either or both patterns are pick lists.
	 */
	private static final String doPickListMerge(String pat1, String pat2) {
		if (pat1.equals(pat2)) {
			return pat1;
		}

		if (pat1.startsWith("[") && pat2.startsWith("[")) { // both are lists so easy solution
			return mergeLists(pat1, pat2, '[', ']');
		}

		// one is pick list of characters that just need to be merged to the other char.
		String pickList = pat1.startsWith("[") ? pat1 : pat2;
		String mergeWith = pat1.startsWith("[") ? pat2 : pat1;
		// Each pick entry is classified and folded into the other side one at a time. For "[a,7]"
		// against "D", 'a' gives "h", "hD" promotes to "h", and '7' then keeps "h".
		String[] parts = pickList.substring(1, pickList.length() - 1).split(",");
		for (String part : parts) {
			mergeWith = merge(getPatternFor(part.charAt(0)), mergeWith);
		}

		return mergeWith;
	}

	/**
	 * This function merges two lists by gathering all elements from each list
	 * and building a new list.
	 */
	private static final String mergeLists(String p1, String p2, char b, char e) {
		if (p1 == null) {
			return p2;
		}
		if (p2 == null) {
			return p1;
		}

		// The TreeSet drops duplicates and sorts the entries, so "[b,a]" and "[a,c]" give
		// "[a,b,c]".
		String[] l1 = p1.substring(1, p1.length() - 1).split(",");
		String[] l2 = p2.substring(1, p2.length() - 1).split(",");
		Set<String> set = new TreeSet<String>();
		for (String ll : l1) {
			set.add(ll);
		}
		for (String ll : l2) {
			set.add(ll);
		}

		StringBuilder buffer = new StringBuilder();
		buffer.append(b);
		for (String ele : set) {
			// Any length above 1 means an entry follows the opening bracket, so a comma is needed.
			if (buffer.length() > 1) {
				buffer.append(',');
			}
			buffer.append(ele);
		}
		buffer.append(e);

		return buffer.toString();
	}

	/**
	 * This function attempts to make an valid string from this pattern.  If it
	 * is unable to do so, it will return false, otherwise true.
	 */
	public static boolean isValidPattern(String pattern) {
		// Generating one sample runs the full parse. Only a PatternSyntaxException counts as
		// invalid; any other exception propagates.
		StringGenerator ss = new StringGenerator(pattern);

		try {
			ss.generate();
		} catch (PatternSyntaxException pse) {
			return false;
		}

		return true;
	}

	/**
	 * A single generator, seeded from the clock, is shared by every instance and term.
	 */
	private static final Random rng = new Random(System.currentTimeMillis());

	private String pattern;
	private transient List<Term> terms = new LinkedList<Term>();
	private transient int maximumSize;

	/**
	 * This constructor takes a specification for how a particular string is
	 * to be generated. Each character in the specification will be copied to the
	 * returned string unless it is a special character, a pick list of
	 * characters or a range quantifier.
	 * @param specification The specification which is the pattern used in the
	 * generation.
	 */
	public StringGenerator(String specification) {
		setPattern(specification);
	}

	/**
	 * This function returns the pattern that this generator will use to generate
	 * all strings.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * This function sets the pattern that this generator will use to generate
	 * all strings.
	 */
	public void setPattern(String ptrn) {
		pattern = ptrn;
		terms.clear();
	}

	/**
	 * This function gets the next pseudo-random string that matches the
	 * original specification.
	 */
	public String generate() throws PatternSyntaxException {
		if (StrUtil.isEmpty(pattern)) {
			return "";
		}
		// The pattern is parsed only while terms is empty; setPattern clears it to force a new
		// parse.
		synchronized (terms) {
			if (terms.size() == 0) {
				parseThePattern();
			}
		}

		// maximumSize only sizes the buffer and does not limit the output.
		StringBuilder buffer = new StringBuilder(maximumSize);
		for (Term term : terms) {
			term.generate(buffer);
		}

		return buffer.toString();
	}

	private void parseThePattern() {
		Object[] shuttle = new Object[2];

		terms.clear();
		maximumSize = 0;

		Term term = null;
		for (int index = 0; index < pattern.length(); index++) {
			char ch = pattern.charAt(index);

			switch (ch) {
			case DIGIT:
				term = new StringRange(DIGITS);
				break;
			case UPPER_HEX:
				term = new StringRange(HEX_DIGITS_UPPERS);
				break;
			case LOWER_HEX:
				term = new StringRange(HEX_DIGITS_LOWERS);
				break;
			case HEX:
				term = new StringRange(HEX_DIGITS);
				break;
			case UPPER_LETTER:
				term = new StringRange(UPPERS);
				break;
			case LOWER_LETTER:
				term = new StringRange(LOWERS);
				break;
			case ALPHA_NUM:
				term = new StringRange(LETTERS_AND_DIGITS);
				break;
			case PRINTABLE:
				// 32 through 127 inclusive, which is 96 characters.
				term = new CharRange(32, 127);
				break;
			case PUNCTUATION:
				term = new StringRange(PUNCTUATION_CHARACTERS);
				break;
			case '[':
				parsePickList(shuttle, index);
				term = (Term) shuttle[0];
				// Parsing resumes at ']', so the loop's increment steps past it.
				index = (Integer) shuttle[1];
				break;
			case ESCAPE:
				index++;
				if (index < pattern.length()) {
					term = new Literal(pattern.charAt(index));
				} else {
					throw new PatternSyntaxException(
							ModuleITKOUtils.resources.get("autogen.util.text.StringGenerator.str.41", new String[]{
									ESCAPE_STRING}), pattern, index - 1);
				}
				break;
			default:
				term = new Literal(ch);
				break;
			}

			// Modifiers attach to the term just built, and index moves past them before the term
			// is added.
			index = handleModifiers(term, index, shuttle);
			terms.add(term);
		}
	}

	private void parsePickList(Object[] shuttle, int index) {
		// pick list entries are single characters separated by commas
		parseList(shuttle, index, ']', "pick");
		// Each entry is drawn with equal weight, so a repeated entry is picked more often;
		// "[a,a,b]" yields 'a' two times in three.
		shuttle[0] = new StringRange(shuttle[0].toString());
	}

	private int handleModifiers(Term term, int index, Object[] shuttle) {
		// A space stands in for "no next character"; it is neither '{' nor '*', so no modifier is
		// parsed at the end of the pattern.
		char ch = index < pattern.length() - 1 ? pattern.charAt(index + 1) : ' ';

		// this is an exclusion list and should be handled first
		if (ch == '{') {
			parseList(shuttle, index + 1, '}', "exclusion");
			term.setExclusions(shuttle[0].toString());
			if (excludesAll(term, shuttle[0].toString())) {
				throw new PatternSyntaxException("exclusion list leaves no character to choose", pattern, index + 1);
			}
			index = ((Integer) shuttle[1]).intValue();
			ch = index < pattern.length() - 1 ? pattern.charAt(index + 1) : ' ';
		}

		if (ch == '*' && index < pattern.length() - 2 && pattern.charAt(index + 2) == '(') {
			// The search for ')' starts at the term character, and the post-increment leaves index
			// on '*', so index + 2 is the first character inside the parentheses. For "D*(2-4)", p
			// is 6 and the substring is "2-4".
			int p = pattern.indexOf(')', index++);

			if (p < 0) {
				throw new PatternSyntaxException(ModuleITKOUtils.resources
						.get("autogen.util.text.StringGenerator.str.44", new String[0]), pattern, index);
			}
			String[] numbers = parseRangeNumbers(pattern.substring(index + 2, p));
			// Exactly one or two numbers are allowed, and a lone number must not be blank.
			if (numbers.length != 1 && numbers.length != 2 || numbers.length == 1 && numbers[0].trim().length() == 0) {
				throw new PatternSyntaxException(ModuleITKOUtils.resources
						.get("autogen.util.text.StringGenerator.str.45", new String[0]), pattern, index);
			}
			int min, max;
			try {
				min = Integer.parseInt(numbers[0]);
				max = numbers.length == 1 ? min : Integer.parseInt(numbers[1]);
				// min must be at least 1 and max at least min, so "*(0)" and "*(5-2)" fail. The
				// NumberFormatException is rethrown as a PatternSyntaxException.
				if (min < 1 || max < min) {
					throw new NumberFormatException();
				}
				term.setCounts(min, max);
				index = p;
			} catch (NumberFormatException nfe) {
				throw new PatternSyntaxException(ModuleITKOUtils.resources
						.get("autogen.util.text.StringGenerator.str.46", new String[0]), pattern, index);
			}
		}

		return index;
	}

	private static boolean excludesAll(Term term, String exclusions) {
		if (term instanceof Literal) {
			return exclusions.indexOf(((Literal) term).literal) >= 0;
		}
		if (term instanceof StringRange) {
			String range = ((StringRange) term).range;
			for (int i = 0; i < range.length(); i++) {
				if (exclusions.indexOf(range.charAt(i)) < 0) {
					return false;
				}
			}
			return true;
		}
		CharRange r = (CharRange) term;
		for (int c = r.start; c < r.start + r.length; c++) {
			if (exclusions.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	private void parseList(Object[] shuttle, int index, char ender, String noun) {
		int end = pattern.indexOf(ender, index);
		if (end < 0) {
			throw new PatternSyntaxException(
					ModuleITKOUtils.resources.get("autogen.util.text.StringGenerator.str.47", new Object[]{
							noun, Character.valueOf(ender)}), pattern, index);
		}

		String[] elements = StrUtil.makeArrayFromCommas(pattern.substring(index + 1, end));
		StringBuilder buffer = new StringBuilder(elements.length);
		for (String element : elements) {
			if (element.length() > 1) {
				throw new PatternSyntaxException(ModuleITKOUtils.resources.get("autogen.util.text.StringGenerator.str.48", new String[]{
						noun}), pattern, index);
			} else {
				buffer.append(element.charAt(0));
			}
		}

		shuttle[0] = buffer.toString();
		// shuttle[0] holds the collected characters and shuttle[1] the position of the closing
		// bracket.
		shuttle[1] = end;
	}

	/**
	 * One pattern position. nextChar supplies a candidate, and min and max, both 1 by default, set
	 * how many characters it emits.
	 */
	private abstract static class Term {

		private String exclusions;
		private int min;
		private int max = 1;

		protected abstract char nextChar();

		protected Term() {
			min = 1;
		}

		void setExclusions(String exclusions) {
			this.exclusions = exclusions;
		}

		void setCounts(int min, int max) {
			this.min = min;
			this.max = max;
		}
		
		final void generate(StringBuilder buffer) {
			// The repeat count is chosen uniformly between min and max inclusive. For *(2-4),
			// nextInt(3) gives 0..2, so 2 to 4 characters; with the defaults 1 and 1 it is always
			// exactly one.
			int loops = min + rng.nextInt(max - min + 1);
			for (int count = 0; count < loops; count++) {
				char ch = nextChar();
				if (exclusions != null) {
					// The retry loop ends only once nextChar yields a character outside the
					// exclusions, so an exclusion list must leave at least one candidate in the
					// term's range.
					while (exclusions.indexOf((int)ch) >= 0) {
						ch = nextChar();
					}
				}
				buffer.append(ch);
			}
		}
	}
}
