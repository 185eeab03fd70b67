package com.obvelor.util.l10n;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class L10NUtils {
	
    protected static Log log = LogFactory.getLog(L10NUtils.class); 

    private L10NUtils() {
		super();
	}
	
	/**
	 * Undoes pseudo-L10N by keeping only the text between the first space and the " ~~" marker
	 * @param s the possibly pseudo-localized string
	 * @return the extracted text, or the input unchanged if it is not pseudo-localized
	 */
    public static String undoPseudoL10N(String s) {
        if (s == null)
            return s;
        if (s.contains(" ") && s.contains(" ~~")) {
            try {
                s = s.substring(s.indexOf(" ") + 1, s.indexOf(" ~~"));
                log.info("Undid l10n [" + s + "]");
            }
            catch (Exception ex) {
            }
        }
        return s;
    }
}
