package com.obvelor.util.html;

import com.obvelor.lisa.annotations.NonNls;

public class HTMLHelp {
	/**
	 * Decodes a form value: letters and digits are kept, '+' becomes a space
	 * and %XX escapes (hexadecimal digits) become HTML character references.
	 * Other characters are dropped.
	 * 
	 * @param sContent
	 * @return decoded value
	 */
	public static String decodeFormValue(String sContent) {
		StringBuffer buffer = new StringBuffer();
		int nLength = sContent.length();
		int iFirstNum, iSecondNum, iDec;
		char ch;
		// Each escape digit is weighted by 16: "%27" gives 2*16+7 = 39 and appends "&#39" with no
		// semicolon. Spaces, quotes, and a '%' without two hexadecimal digits after it are dropped.
		for (int i = 0; i < nLength; i++) {
			ch = sContent.charAt(i);
			if (Character.isLetterOrDigit(ch)) {
				buffer.append(ch);
			} else if (ch == '+') {
				buffer.append(' ');
			} else if (ch == '%' && i < nLength - 2 && Character.digit(sContent.charAt(i + 1), 16) >= 0
					&& Character.digit(sContent.charAt(i + 2), 16) >= 0) {
				iFirstNum = Character.digit(sContent.charAt(i + 1), 16);
				iSecondNum = Character.digit(sContent.charAt(i + 2), 16);
				iDec = iFirstNum * 16 + iSecondNum;
				buffer.append("&#" + iDec + ""); //$NON-NLS-1$ //$NON-NLS-2$
				// Together with the loop's i++, this skips both escape digits.
				i = i + 2;
			}
		}
		return buffer.toString();
	}

	/**
	 * Replaces '+' with spaces and returns the leading run of letters and
	 * digits.
	 * 
	 * @param sContent
	 * @return stripped value
	 */
	public static String stripEncodingOfFormValue(String sContent) {
		// A '+' turns into a space, which is not a letter or digit, so the result also stops at
		// the first '+'. "cron%27s" gives "cron".
		String c = sContent.replace('+', ' ');
		StringBuffer sb = new StringBuffer(c);
		StringBuffer sNew = new StringBuffer();
		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt(i);
			if (!Character.isLetterOrDigit(ch)) {
				break;
			}
			sNew.append(ch);
		}
		return sNew.toString();
	}

	/**
	 * Form value decode that doubles the single quotation mark (ASCII #39) so
	 * that it can be inserted into a SQL string literal.
	 * 
	 * @param sContent
	 * @return decoded value
	 */
	public static String makeFormValueSQLFriendly(String sContent) {
		StringBuffer buffer = new StringBuffer();
		int nLength = sContent.length();
		int iFirstNum, iSecondNum, iDec;
		char ch;
		for (int i = 0; i < nLength; i++) {
			ch = sContent.charAt(i);
			// A literal single quote is dropped here. Only the escaped form "%27" is doubled.
			if (Character.isLetterOrDigit(ch)) {
				buffer.append(ch);
			} else if (ch == '+') {
				buffer.append(" "); //$NON-NLS-1$
			} else if (ch == '%' && i < nLength - 2 && Character.digit(sContent.charAt(i + 1), 16) >= 0
					&& Character.digit(sContent.charAt(i + 2), 16) >= 0) {
				iFirstNum = Character.digit(sContent.charAt(i + 1), 16);
				iSecondNum = Character.digit(sContent.charAt(i + 2), 16);
				iDec = iFirstNum * 16 + iSecondNum;
				if (iDec == 39) {
					buffer.append("''"); //$NON-NLS-1$
				} else {
					// iDec lies between 0 and 15*16+15 = 255. "%41" gives 4*16+1 = 65, which is
					// appended as that character.
					char b = (char) iDec;
					Character c = new Character(b);
					buffer.append(c.toString());
				}
				i = i + 2;
			}
		}
		return buffer.toString();
	}

	@NonNls
	public static void main(String args[]) {
		// Prints each sample with the three decodings, tab-separated.
		String aS[] = new String[] { "cron's Disease", "cron%27s+Disease", "cron%27s Di%20se%41se%27", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"cron%27s Di%se%ase%", "abcdefghijklmnopqrstuvwxyz" }; //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("Original\treEncodeFormValue\tstripEncodingOfFormValue\tSQLFriendly"); //$NON-NLS-1$
		System.out.println("========\t=================\t========================"); //$NON-NLS-1$
		for (int i = 0; i < aS.length; i++) {
			System.out.println(aS[i] + "\t" + decodeFormValue(aS[i]) + "\t" + //$NON-NLS-1$ //$NON-NLS-2$
					stripEncodingOfFormValue(aS[i]) + "\t" + makeFormValueSQLFriendly(aS[i])); //$NON-NLS-1$
		}
	}
}
