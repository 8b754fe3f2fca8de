package lannolin;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binding between an external branch pattern and a git reference pattern.
 * Binding is in the form externalBranch:gitBranch, for example: <br>
 *     {@code trunk:refs/heads/master}
 *
 * Both parts of the binding may contain wildcards ('*'); the number of wildcards
 * on both sides must be equal.
 */
public class BranchBinding {

    public static final BranchBindingComparator COMPARATOR = new BranchBindingComparator();

    private String source;
    private String target;

    /**
     * Return true if the sources or the targets of the given bindings match each other.
     *
     * @param a one of the bindings
     * @param b other binding
     */
    public static boolean overlaps(@NotNull BranchBinding a, @NotNull BranchBinding b) {
        if (PathPatternUtil.matchesSegments(a.getSource(), b.getSource()))
            return true;
        else
        if (PathPatternUtil.matchesSegments(a.getTarget(), b.getTarget()))
            return true;
        else
            return false;
    }

    /**
     * Parse the branch binding from a string of the form "externalBranchPattern:branchRef" and validate it.
     */
    public static @Nullable BranchBinding parse(@Nullable String cliBinding) throws BranchBindingException {
        if (cliBinding == null) return null;

        try {
            int colon = findSeparatorIndex(cliBinding, ':', "refs/");
            if (colon == -1) throw new BranchBindingException("Bad format of branch binding "+cliBinding+": it doesn't contain char ':' or contains it multiple times");
            String externalBranch = stripSlashes(cliBinding.substring(0, colon));
            String gitBranch = cliBinding.substring(colon + 1);
            BranchBinding result = new BranchBinding(externalBranch, gitBranch);
            result.validate();
            return result;
        } catch (IllegalArgumentException e) {
            throw new BranchBindingException(e);
        }
    }

    /**
     * Simple parsing of branch binding "externalBranchPattern:branchRef".
     * If no separator can be found, {@link IllegalArgumentException} is thrown.
     */
    public BranchBinding(@NotNull String cliBinding) {
        int colon = findSeparatorIndex(cliBinding, ':', "refs/");
        if (colon == -1) throw new IllegalArgumentException("Bad format of branch binding "+cliBinding+": it doesn't contain char ':' or contains it multiple times");
        String externalBranch = stripSlashes(cliBinding.substring(0, colon));
        String gitBranch = cliBinding.substring(colon + 1);
        this.source = externalBranch;
        this.target = gitBranch;
    }

    public BranchBinding(@NotNull String externalBranch, @NotNull String branchRef) {
        this.source = externalBranch;
        this.target = branchRef;
    }

    /**
     * @see #parse
     */
    @Override
    public String toString() {
        return source + ":" + target;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        BranchBinding that = (BranchBinding) other;

        if (!source.equals(that.source)) return false;
        if (!target.equals(that.target)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getTarget().hashCode();
    }

    public @NotNull String getSource() {
        return source;
    }

    public @NotNull GitRef getTargetRef() {
        if (target.length()==0)
            throw new IllegalStateException("Cannot get git reference of binding "+toString()+": it is wildcard");
        GitRef ref = GitRef.ofFullName(target);
        return ref;
    }

    /**
     * Is mapping definition for the branch is wildcardized?
     */
    public boolean isWildcard() {
        return PathPatternUtil.containsWildcard(source) || PathPatternUtil.containsWildcard(target);
    }

    /**
     * Check if binding is consistent: both patterns are valid, it has the same number of asterisks
     * on the right and left hand side, and the right hand side is a full git reference name.
     */
    public void validate() throws BranchBindingException {
        String external = getSource();
        String branch = getTarget();

        int asteriskCount1 = countAsterisks(external);
        int asteriskCount2 = countAsterisks(branch);

        // check patterns first
        PathPatternUtil.validatePattern(external);
        PathPatternUtil.validatePattern(branch);

        if (asteriskCount1 != asteriskCount2)
            throw new BranchBindingException("Number of asterisks ('*') on the left and right side of the mapping definition " +
                    "differs, when it should be equal.");

        // this is additional check, i.e. that after expansion/mapping operation the pattern will be complete git reference
        if (!GitRef.isFullName(branch))
            throw new BranchBindingException("Git reference name " + branch + " of " + toString() + " mapping has incorrect format (probably it doesn't start with \"refs/\")");
    }

    public boolean matchesSource(@NotNull String externalName) {
        return matchesPattern(source, externalName);
    }

    /*
        pattern and value must contain only slashes as path separators
    */
    public static boolean matchesPattern(@NotNull  String pattern, @NotNull String value) {
        String[] patternChunks = pattern.length()==0 ? new String[0] : pattern.split("/");
        String[] chunks = value.length()==0 ? new String[0] : value.split("/");
        if (chunks.length != patternChunks.length) return false;

        for (int i = 0; i<chunks.length; i++) {
            String patternChunk = patternChunks[i];
            String chunk = chunks[i];
            boolean matches = PathPatternUtil.matchesPattern(patternChunk, chunk);
            if (!matches) return false;
        }
        return true;
    }

    public static boolean matchesPatternIgnoreCase(@NotNull  String pattern, @NotNull String value) {
        String[] patternChunks = pattern.length()==0 ? new String[0] : pattern.split("/");
        String[] chunks = value.length()==0 ? new String[0] : value.split("/");
        if (chunks.length != patternChunks.length) return false;

        for (int i = 0; i<chunks.length; i++) {
            String patternChunk = patternChunks[i];
            String chunk = chunks[i];
            boolean matches = PathPatternUtil.globMatches(patternChunk, chunk);
            if (!matches) return false;
        }
        return true;
    }

    /**
     * @param externalName the value that is matched against the left side of binding definition
     * @return The result with replaced asterisks in the target branch. Where asterisks are replaced with the corresponding substrings of
     * the {@code externalName}. Performs the reverse operation to {@link #mapRef(GitRef)}.
     */
    public @Nullable BranchBinding mapSourceToTarget(@NotNull String externalName) {
        if (matchesSource(externalName))
            return expandTarget(externalName);
        else
            return null;
    }
    /**
     * @param ref {@link GitRef} to use to map the branches.
     * @return The result with replaced asterisks on the left side of the binding.
     * Where asterisks are replaced with the corresponding substrings of the input ref name.
     * Performs the reverse operation to {@link #mapSourceToTarget}.
     */
    public @Nullable BranchBinding mapRef(@NotNull GitRef ref) {
        return mapRefToSource(ref.getName());
    }

    /**
     * Return {@code true} if the target patterns of this and the given binding match each other.
     *
     * @param other binding to check
     */
    public boolean hasSameTarget(@NotNull BranchBinding other) {
        return PathPatternUtil.matchesSegments(getTarget(), other.getTarget());
    }

    public int getWildcardCount() {
        return countAsterisks(getSource());
    }

    /* internals */

    private boolean matchesTarget(@NotNull String refName) {
        String[] rightMaskSegments = target.split("/");
        String[] refSegments = refName.split("/");

        if (refSegments.length != rightMaskSegments.length)
            return false;

        for (int i = 0; i<refSegments.length; i++) {
            String rightMaskSegment = rightMaskSegments[i];
            String refSegment = refSegments[i];
            boolean matches = PathPatternUtil.matchesPattern(rightMaskSegment, refSegment);
            if (!matches) return false;
        }
        return true;
    }

    private @Nullable BranchBinding mapRefToSource(@NotNull String refName) {
        if (matchesTarget(refName)) {
            return expandSource(refName);
        } else
            return null;
    }

    private @NotNull String getTarget() {
        return target;
    }

    protected static int countAsterisks(@NotNull String s) {
        int result = 0;
        for (int i = 0; i<s.length(); i++) {
            if (s.charAt(i)=='*') result++;
        }
        return result;
    }

    /**
     * Given the path name obeying pattern definition specified as left hand side of the binding
     * construct a fully specified name of the target ref.
     * (non-wildcardized BranchBinding for the input path)
     *
     * @param externalName branch/tag path on external VCS that must have the form of the source pattern
     * @return null if the expanded target is a malformed path
     */
    private @Nullable BranchBinding expandTarget(@NotNull  String externalName) {
        String left = source;
        String right = target;

        if (left==null) left="";
        if (right==null) right="";

        Iterable<String> external = PathPatternUtil.segments(externalName);
        Iterable<String> lhs = PathPatternUtil.segments(left);

        right = mapExternalToGitRef(left, right, external, lhs);

        if (isMalformedPath(right)) {
            return null;
        } else {
            BranchBinding result = new BranchBinding(externalName, right);
            return result;
        }
    }

    /**
     * Creates a non-wildcardized BranchBinding
     */
    private @Nullable BranchBinding expandSource(@NotNull String refName) {
        String left = source;
        String right = target;

        if (left==null) left="";
        if (right==null) right="";

        Iterable<String> refPath = PathPatternUtil.segments(refName);
        Iterable<String> branchRef = PathPatternUtil.segments(right);

        String expanded = mapGitRefToExternal(left, right, refPath, branchRef);

        if (isMalformedPath(expanded)) {
            return null;
        } else {
            BranchBinding result = new BranchBinding(expanded, refName);
            return result;
        }
    }

    private String mapExternalToGitRef(String externalPattern, String gitPattern, Iterable<String> externalName, Iterable<String> externalPattern1) {
        Iterator<String> external = externalName.iterator();
        Iterator<String> lhs = externalPattern1.iterator();

        String result = gitPattern;

        while (external.hasNext() && lhs.hasNext()) {
            String segment = external.next();
            String patternSegment = lhs.next();
            if (!PathPatternUtil.containsWildcard(patternSegment)) continue;
            String[] list = PathPatternUtil.matchWithWildcards(patternSegment, segment);
            Log.check(list);
            for (String replaceValue : list) {
                result = replaceFirstChar(result, '*', replaceValue);
            }
        }

        return result;
    }

    private String mapGitRefToExternal(String externalPattern, String gitPattern, Iterable<String> externalName, Iterable<String> externalPattern1) {
        Iterator<String> external = externalName.iterator();
        Iterator<String> lhs = externalPattern1.iterator();

        String result = externalPattern;

        while (external.hasNext() && lhs.hasNext()) {
            String segment = external.next();
            String patternSegment = lhs.next();
            if (!PathPatternUtil.containsWildcard(patternSegment)) continue;
            String[] list = PathPatternUtil.matchWithWildcards(patternSegment, segment);
            Log.check(list);
            for (String replaceValue : list) {
                result = replaceFirstChar(result, '*', replaceValue);
            }
        }

        return result;

    }

    private static boolean isMalformedPath(@NotNull String path) {
        int length = path.length();
        for (int i = 0; i< length; i++) {
            char c = path.charAt(i);
            if (c=='/') {
                if ( i-1 >= 0 && path.charAt(i-1)=='/')
                    return true;

                // leading slash
                if (i==0)
                    return true;

                // trailing slash
                if (i==length-1)
                    return true;
            }
        }

        return false;
    }

    private static @NotNull String stripSlashes(@NotNull String pattern) {
        if (pattern.startsWith("/")) {
            pattern = pattern.substring("/".length());
        }
        if (pattern.endsWith("/")) {
            pattern = pattern.substring(0, pattern.length() - "/".length());
        }
        return pattern;
    }

    // replaces only the first occurrence of the char
    private static String replaceFirstChar(String in, char c, String replacement) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i<in.length(); i++) {
            char arg = in.charAt(i);
            if (arg == c) {
                b.append(replacement);
                if (i+1<in.length()) {
                    b.append(in.substring(i+1));
                }
                break;
            } else {
                b.append(arg);
            }
        }
        return b.toString();
    }

    /**
     * Find separator index in the input string.
     * If the separator occurs exactly once, its index is returned.
     * Otherwise the last separator that is directly followed by the refs prefix is used;
     * -1 is returned if there is none.
     */
    private static int findSeparatorIndex(@NotNull String cliBinding, char chr, @NotNull String refsPrefix) {
        int colon = -1;
        for (int i = 0; i < cliBinding.length(); i++) {
            if (cliBinding.charAt(i) == chr) {
                if (colon!=-1) {
                    colon=-1;
                    break;
                }
                colon=i;
            }
        }

        if (colon>=0) return colon;

        // try to find the separator that is followed by refs/
        return cliBinding.lastIndexOf(chr+refsPrefix);
    }

}
