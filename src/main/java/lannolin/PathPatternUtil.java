package lannolin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class PathPatternUtil {

  /**
   * Counts the '/'-separated segments of a path.
   * 
   * A <tt>null</tt> or empty path has 0 segments. Otherwise the result is the
   * number of slashes plus one, so empty segments count as well, e.g. the path
   * <tt>"foo///bar"</tt> has 4 segments (<tt>"foo"</tt>, <tt>""</tt>,
   * <tt>""</tt> and <tt>"bar"</tt>), and a leading or trailing slash adds an
   * empty segment.
   * 
   * @return the number of segments in the path
   */
  public static int countSegments(@Nullable String path) {
    if (path == null) {
      return 0;
    }
    int length = path.length();
    if (length == 0) {
      return 0;
    }
    int result = 1; // at least one segment
    int i = 0;
    do {
      if (path.charAt(i) == '/') {
        result++;
      }
    } while (++i < length);
    return result;
  }

  @NotNull
  public static String stripLeadingSlash(@NotNull String path) {
    if (path.length() == 0) {
      return path;
    }
    // Callers must pass a path starting with '/' unless it is empty.
    Log.check(path.charAt(0) == '/');
    return path.substring(1);
  }

  /**
   * Returns <tt>path</tt> relative to <tt>base</tt>.
   * 
   * @return <ul>
   *         <li><code>""</code> if <tt>path</tt> is <tt>null</tt> or empty,
   *         or if <tt>path.equals(base)</tt>,</li>
   *         <li><tt>path</tt> itself if <tt>base</tt> is <tt>null</tt> or
   *         empty,</li>
   *         <li><tt>null</tt> if <tt>path</tt> is not a child of
   *         <tt>base</tt>,</li>
   *         <li>otherwise the remaining part of <tt>path</tt>.</li>
   *         </ul>
   */
  @SuppressWarnings("SimplifiableIfStatement")
  @Nullable
  public static String relativePath(@Nullable String base, @Nullable String path) {
    if (path == null || path.length() == 0) {
      Log.check(path == null || path.length() == 0);
      return "";
    } else if (path.equals(base)) {
      return "";
    } else if (base == null || base.length() == 0) {
      return path; // will return the full path
    }
    // The '/' keeps "foo" from counting as a base of "foobar".
    if (!path.startsWith(base + '/')) { // include '/' as separator
      return null;
    }
    // The +1 skips the separator, e.g. base "a" and path "a/b/c" give "b/c".
    return path.substring(base.length() + 1, path.length());
  }

  /**
   * Iterates over the non-empty '/'-separated segments of a path.
   */
  @NotNull
  public static Iterable segments(@NotNull String path) {
    return new SegmentIterable(path);
  }

  /**
   * Checks whether two paths have the same number of segments and each pair
   * of segments matches, where either side may contain '*' wildcards.
   */
  public static boolean matchesSegments(
      @NotNull String path,
      @NotNull String pattern) {
    if (countSegments(path) != countSegments(pattern)) {
      return false;
    }
    Iterator pathIterator = segments(path).iterator();
    Iterator patternIterator = segments(pattern).iterator();
    while (pathIterator.hasNext() && patternIterator.hasNext()) {
      if (!segmentMatches((String) pathIterator.next(), (String) patternIterator.next())) {
        return false;
      }
    }
    return true;
  }

  // Adds the text between 'from' and the previous wildcard end (if any) and returns the new end.
  private static int appendSegment(String text, int nextTo, int from, List accumulator, int prevFrom) {
    if (prevFrom != -1) {
      accumulator.add(text.substring(from, prevFrom));
    }
    return nextTo;
  }

  /**
   * Matches <tt>text</tt> against the wildcard pattern <tt>pattern</tt>.
   *
   * @return the texts matched by the '*' wildcards, or null if it doesn't match
   */
  @Nullable
  public static String[] matchWithWildcards(@NotNull String pattern, @NotNull String text) {
    // patterns - array of pattern subparts between * wildcards
    int[] patFrom = new int[pattern.length() + 1];
    // There is at most one part per character plus the trailing one, so pattern.length() + 1
    // entries always suffice.
    int[] patTo = new int[pattern.length() + 1];
    // number of parts

    int numParts = 0;
    int pFrom = 0;
    int pTo = 0;
    for (int pi = 0; pi < pattern.length(); ++pi) {
      switch (pattern.charAt(pi)) {
        case '*':
          patFrom[numParts] = pFrom;
          patTo[numParts] = pTo;
          numParts++;
          // mass asterisks

          while (pi + 1 < pattern.length() && pattern.charAt(pi + 1) == '*') {
            // A run of '*' counts as one wildcard, so a part between two wildcards is never empty.
            // Only the first and last parts can be empty.
            pi++;
          }
          // advance start
          pFrom = pi + 1;
          pTo = pFrom;
          break;
        default:
          pTo++;
      }
    }

    patFrom[numParts] = pFrom;
    patTo[numParts] = pTo;
    // The part after the last '*' is always stored, even when empty. So numParts is one more than
    // the number of '*' runs, and it is 1 only when the pattern has no '*'.
    numParts++;

    int grTo;
    grTo = text.length();
    if (numParts == 1) {
      // no wildcards, check if patterns matches and return
      return text.equals(pattern) ? new String[]{} : null;
    }
    // Parts are matched from the last to the first. Each part must end at or before grTo, which is
    // the start of the part matched just before it. Example: "a*b*c" against "axbyc" matches "c"
    // at 4, "b" at 2 and "a" at 0, and returns ["x", "y"].
    int prevFrom = -1;
    List accumulator = new ArrayList();

    // jump from right to left along pattern
    for (int pi = numParts - 1; pi >= 0; pi--) {

      int pf = patFrom[pi];
      int pt = patTo[pi];
      int pl = pt - pf;

      // at pi=0 pattern should match exactly since if will be the only part
      // left in pattern
      if (pi == 0) {
        String pStr = pattern.substring(pf, pt);
        if (!text.substring(0, grTo).startsWith(pStr)) {
          return null;
        }
        // prevFrom equals grTo here, and the startsWith check above guarantees pl <= grTo, so this
        // is exactly the text covered by the first '*'.
        String wMatch = text.substring(pl, prevFrom);
        accumulator.add(wMatch);
        grTo = 0;
      } else if (pf == pt) {
        // remember last end
        prevFrom = grTo;
      }
      // if asterisk at last part - match it with the tail
      else // For asterisked parts the following matching algorithm used
      // (first matched with the end of the text)
      // After, successful matching next asterisked part
      // is matched with the rightest lhs part to previous asterisked
      // part. For patterns A*B, A*B+, A* it forces get a matching that
      // maximize the lengths of wildcards at right.
      if (pi == numParts - 1) {
        String pStr = pattern.substring(pf, pt);
        // The last part is anchored at the end of the text. The grTo < pl test also keeps the
        // substring call in range.
        if (grTo < pl ||
            !pStr.equals(text.substring(grTo - pl,
                grTo))) return null;
        // Adds the text between this part's end and the previous part's start as one wildcard
        // match, then makes this part's start the new prevFrom. On the first call prevFrom is -1
        // and nothing is added.
        prevFrom = appendSegment(text, grTo - pl, grTo, accumulator, prevFrom);
        grTo = grTo - pl;
      }
      // find pattern subpart at pi before the current end
      else {
        // A middle part takes its rightmost occurrence before grTo. This leaves the most text to
        // the left for the earlier parts, so a miss here means no other placement could succeed.
        int ind = lastIndexOfSegmentPart(text, pattern, pf, pt, grTo);
        if (ind < 0) return null;
        prevFrom = appendSegment(text, ind - pl, ind, accumulator, prevFrom);
        grTo = ind - pl;
      }
    }

    // Matches were collected right to left; reversing puts them in wildcard order.
    Collections.reverse(accumulator);
    return grTo == 0 ?
            (String[]) accumulator.toArray(new String[accumulator.size()]) :
            null;
  }

  /**
   * Finds the rightmost occurrence of a part of the pattern in a string.
   *
   * @param aPath string to search in
   * @param wPath the pattern
   * @param pFrom from index into the wPath
   * @param pTo   to index into the wPath
   * @param sEnd  only aPath[0, sEnd) is searched
   * @return end index of the rightmost occurrence in aPath, or -1
   */
  private static int lastIndexOfSegmentPart(String aPath, String wPath, int pFrom, int pTo, int sEnd) {
    // Returns an end index, not a start, so callers subtract the part length. The part must be
    // non-empty, which holds for middle parts.
    int pLen = pTo - pFrom;
    if (sEnd < pLen) return -1;

    char sym = wPath.charAt(pTo - 1);
    String subWPath;
    do {
      // iterate by symbols within the segment
      if (aPath.charAt(sEnd - 1) == sym) {
        subWPath = aPath.substring(sEnd - pLen, sEnd);
        if (subWPath.equals(wPath.substring(pFrom, pTo))) return sEnd;
      }

      sEnd--;// look to left

    } while (sEnd >= pLen);
    return -1;
  }

  public static boolean matchesPattern(@NotNull String pattern, @NotNull String text) {
    // "*" matches any text, including empty text; a pattern without '*' must equal the text.
    if (!pattern.equals("*") && !pattern.equals(text)) {
      if (pattern.indexOf('*') >= 0) {
        return matchWithWildcards(pattern, text) != null;
      }
      return false;
    }
    return true;
  }

  /**
   * Implements simple glob pattern matcher supporting '*' asterisk wildcard only
   *
   * @param pattern - may contain '*'
   * @param text - string to check
   * @return true if text matches the pattern
   */
  public static boolean globMatches(@NotNull String pattern, @NotNull String text) {
    // An empty pattern matches only empty text.
    if (pattern.length() == 0) return (text.length() == 0);
    int lastIndex = 0;
    int partStart = 0;
    for (int nextIndex = 0; nextIndex <= pattern.length(); nextIndex++) {
      if (nextIndex == pattern.length() || pattern.charAt(nextIndex) == '*') {
        String part = pattern.substring(partStart, nextIndex);
        if (!(part.length() == 0)) {
          boolean isFirst = (partStart == 0);
          boolean isLast = (nextIndex == pattern.length());
          // the last chunk has to match at the end of the string
          int pathIndex = isLast ? text.lastIndexOf(part) : text.indexOf(part, lastIndex);
          // Also covers -1, when the part is absent.
          if (pathIndex < lastIndex) {
            return false;
          }
          // Without a leading '*', the first part must start the text.
          if (isFirst && pathIndex != 0) {
            return false;
          }
          lastIndex = pathIndex + part.length();
          if (isLast && lastIndex != text.length()) {
            return false;
          }
        }
        // Skips the '*'. Consecutive '*' produce empty parts, which are ignored, so "*" or "**"
        // matches any text.
        partStart = nextIndex + "*".length();
      }
    }
    return true;
  }

  /**
   * Checks if this pattern contains asterisk
   *
   * @return true if asterisk is found in this pattern
   */
  public static boolean containsWildcard(@NotNull String pattern) {
    return pattern.contains("*");
  }

  /**
   * checks if each segment (which is token between two forward slashes ('/'))
   * is exactly equal or the pattern segment is a star (asterisk)
   *
   * @param pattern - segments may be "*"
   * @param text path to check
   * @return true if path matched to pattern
   */
  public static boolean segmentsWildcardMatch(@NotNull String pattern, @NotNull String text) {
    final String[] patternSegments = pattern.split("/");
    final String[] textSegments = text.split("/");
    // String.split drops trailing empty strings, so "a/b/" and "a/b" give equal segments, while a
    // leading '/' yields an empty first segment.
    if (patternSegments.length != textSegments.length) return false;

    for (int i = 0, bSize = patternSegments.length; i < bSize; ++i) {
      // Only a whole pattern segment of "*" is a wildcard; "a*" is compared literally.
      if (!(patternSegments[i].equals(textSegments[i]) || patternSegments[i].equals("*"))) return false;
    }
    return true;
  }

  public static boolean isAscii(char ch) {
    return 0 <= ch && ch < 128;
  }

  /**
   * Encodes each segment of the path so that it can be used as a ref name.
   */
  @NotNull
  public static String encodePath(@NotNull String path) {
    if (path.length() == 0) return "";

    Iterable iterable = segments(path);

    StringBuilder result = new StringBuilder();
    for (Object aSegment: iterable) {
      String segment = (String) aSegment;
      result.append(encodeSegment(segment));
      result.append('/');
    }
    // Drops the '/' after the last segment. Math.max keeps 0 when no segment was appended.
    result.setLength(Math.max(0, result.length() - 1));
    return result.toString();
  }

  /**
   * URL-decodes each segment of the path.
   *
   * @throws BranchBindingException if a segment can't be decoded
   */
  @NotNull
  public static String decodePath(@NotNull String path) throws BranchBindingException {
    if (path.length() == 0) return "";

    Iterable iterable = segments(path);

    StringBuilder result = new StringBuilder();
    for (Object pathSegment: iterable) {
      String segment = (String) pathSegment;
      result.append(decodeSegment(segment));
      result.append('/');
    }
    result.setLength(Math.max(0, result.length() - 1));
    return result.toString();
  }

  @NotNull
  private static String encodeSegment(@NotNull String segment) {
    try {
      return escapeChars(segment);
    }
    catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this fallback is not reached in practice.
      return segment;
    }
  }

  @NotNull
  private static String decodeSegment(@NotNull String segment) throws BranchBindingException {
    try {
      return urlDecode(segment);
    }
    catch (UnsupportedEncodingException e) {
      return segment;
    }
  }

  @NotNull
  private static String escapeChars(@NotNull String str) throws UnsupportedEncodingException {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (needsEncoding(str, i, ch)) {
        String toAppend;
        if (isEncodableChar(ch)) {
          // URLEncoder writes a space as '+', so %20 is used instead. A literal '+' is always
          // percent-encoded, so decodePath can read every '+' as itself.
          toAppend = URLEncoder.encode(String.valueOf(ch), "UTF-8").replace("+", "%20");
        }
        else {
          // URLEncoder leaves '*' and '.' unchanged, so they are escaped by hand.
          toAppend = escapeSpecial(ch);
        }
        result.append(toAppend);
      }
      else {
        result.append(ch);
      }
    }

    return result.toString();
  }

  @NotNull
  private static String urlDecode(@NotNull String s) throws UnsupportedEncodingException, BranchBindingException {
    try {
      // URLDecoder turns '+' into a space; rewriting it as %2B first keeps it a plus.
      return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }
    catch (IllegalArgumentException e) {
      // Malformed escapes such as a lone '%' or "%zz" make URLDecoder throw
      // IllegalArgumentException.
      throw new BranchBindingException(e);
    }
  }

  private static boolean needsEncoding(String str, int i, char ch) {
    return needsPercentEncoding(ch) || isWindowsRestricted(ch) || isReservedPosition(str, i, ch);
  }

  private static boolean isReservedPosition(String str, int i, char ch) {
    // These follow git ref-name rules: a name may not start or end with '.', contain ".." or "@{",
    // or end in ".lock". Encoding one character of each sequence breaks it, e.g. "a..b" becomes
    // "a%2E.b" and "x.lock" becomes "x%2Elock".
    return (ch == '.' && i == 0) || (ch == '.' && i == str.length() - 1) ||
           (ch == '.' && nextCharIs(str, i, '.')) || (ch == '@' && nextCharIs(str, i, '{')) ||
           (str.endsWith(".lock") && i == str.length() - ".lock".length());
  }

  private static boolean isWindowsRestricted(char ch) {
    // Encoding depends on the host OS, so a name may encode differently on Windows than elsewhere.
    // Decoding does not depend on it.
    if (GitRepository.isWindows()) {
      return !isAllowedOnWindows(ch);
    }

    return false;
  }

  private static boolean nextCharIs(String str, int i, char ch) {
    return i + 1 < str.length() && str.charAt(i + 1) == ch;
  }

  private static boolean needsPercentEncoding(char ch) {
    // '%' is encoded so that decoding can tell an escape from a literal percent sign.
    return !isAllowedInRefName(ch) || ch == ';' || ch == '%' || ch == '+' || ch == 127/*DEL*/;
  }

  private static boolean isAllowedInRefName(char ch) {
    if (!isAscii(ch)) return false;
    // Rejects control characters, space, non-ASCII characters and characters git forbids in ref
    // names. URLEncoder writes these as UTF-8 percent escapes.
    if ((ch >= 0 && ch <= 32) || //0x20 - SP
        ch == '~' || //0x7e
        ch == '^' ||
        ch == ':' ||
        ch == '\\' ||
        ch == '?' ||
        ch == '[' ||
        ch == '*'
        ) {
      return false;
    }
    return true;
  }

  private static boolean isAllowedOnWindows(char ch) {
    return ch != '\\' && ch != ':' && ch != '*' && ch != '?' && ch != '"' && ch != '<' && ch != '>' && ch != '|' && ch != '`';
  }


  private static boolean isEncodableChar(char ch) {
    return ch != '*' && ch != '.';
  }

  private static String escapeSpecial(char ch) {
    switch (ch) {
      case '*':
        return "%2A";
      case '.':
        return "%2E";
    }

    return String.valueOf(ch);
  }

  public static boolean isValidPattern(@NotNull String pattern) {
    // An empty pattern is valid. Otherwise every segment must be non-empty, so "a//b" and "/a" are
    // rejected.
    return  pattern.length() == 0 || !(pattern.startsWith("/") || pattern.endsWith("/") || pattern.contains("//"));
  }

  /**
   * Validates supplied branch binding pattern
   * @param pattern - branch binding pattern
   * @throws BranchBindingException - if pattern isn't valid
   */
  public static void validatePattern(@NotNull String pattern) throws BranchBindingException {
    if (!isValidPattern(pattern)) {
        throw new BranchBindingException("Pattern \"" + pattern + "\" is not empty and doesn't have format segment1/segment2/.../segmentN");
    }
  }

  public static boolean isPathWithin(@NotNull SvnUrl toCheck, @NotNull SvnUrl baseURL) {
    // User info is removed from both URLs so that credentials do not affect the comparison.
    SvnUrl fromCheck = toCheck.withoutUserInfo();
    baseURL = baseURL.withoutUserInfo();

    return SVNPathUtil.isWithinBasePath(fromCheck.getDecodedString(), baseURL.getDecodedString());
  }

  // matching of simple base patterns (without path separators - '/'):
  private static boolean segmentMatches(@NotNull String pattern, @NotNull String path) {
    // A bare "*" on either side matches any segment.
    if ("*".equals(pattern) || "*".equals(path)) return true;

    if (pattern.equals(path)) return true;

    int segPatStar = pattern.indexOf('*');
    String segPatPart = (segPatStar == -1 ? pattern : pattern.substring(0, segPatStar));

    int pathStar = path.indexOf('*');
    String pathPart = pathStar == -1 ? path : path.substring(0, pathStar);

    if (segPatStar == -1 && pathStar == -1) return false; //segments are different, but don't have wildcards

    if (segPatStar == -1) { // only path has '*'
        // Roles swap here so that the side holding the '*' is used as the pattern.
        return matchesPattern(path, pattern);
    }
    else if (pathStar == -1) { // path has no '*', check pattern match 
        return matchesPattern(pattern, path);
    }

    // both have wildcards: the parts before the first '*' have to be compatible
    if (!(pathPart.startsWith(segPatPart) || segPatPart.startsWith(pathPart))) return false;

    // Only the text before the first '*' and after the last '*' is compared. One side only has to
    // be a prefix (or suffix) of the other, so "ab*" and "a*c" match.
    int rhsAs = pattern.lastIndexOf('*');
    String segPatPart2 = rhsAs == -1 ? pattern : pattern.substring(rhsAs + 1);

    int lhsAs = path.lastIndexOf('*');
    String pathPart2 = lhsAs == -1 ? path : path.substring(lhsAs + 1);

    // the parts after the last '*' have to be compatible as well
    return pathPart2.endsWith(segPatPart2) || segPatPart2.endsWith(pathPart2);
  }
}
