package com.obvelor.lisaint.utils;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Regular expression helpers of the integration agent (its own copy).
 */
public class DoNotUseThisRegexUtil {

  private DoNotUseThisRegexUtil() {
  }

  /**
   * Searches the input for the first match of the regular expression.
   *
   * @param regex  the regular expression
   * @param target the text to search
   * @return the first match, or null if there is none
   * @throws PatternSyntaxException if the regex does not compile
   */
  public static MatchResult findMatchResult(String regex, String target) throws PatternSyntaxException {
    Matcher m = Pattern.compile(regex).matcher(target);
    return m.find() ? m.toMatchResult() : null;
  }
}
