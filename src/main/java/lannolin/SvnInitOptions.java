/*
 * Immutable value holding the switches chosen when an SVN remote is initialised: five boolean
 * processing flags and an integer threshold. Equality, hashing and the text form all cover the
 * same six fields, so two instances built from the same arguments are interchangeable as map keys.
 */
package lannolin;

/**
 * <p>Init parameters of an SVN remote
 */
public class SvnInitOptions {

    /**
     * Every flag is off and the threshold is 32; its hash code works out to 32, since all boolean
     * terms fold to zero before the threshold is added.
     */
    public static final SvnInitOptions DEFAULT = new SvnInitOptions(false, false, false, false, false, 32);

    private final boolean processExternals;
    private final boolean processIgnores;
    private final boolean processEols;
    private final boolean processTags;
    private final boolean processOtherProperties;
    private final int gitSvnAttributesThreshold;

    public SvnInitOptions(boolean processExternals, boolean processIgnores, boolean processEols, boolean processTags, boolean processOtherProperties, int gitSvnAttributesThreshold) {
        this.processExternals = processExternals;
        this.processIgnores = processIgnores;
        this.processEols = processEols;
        this.processTags = processTags;
        this.processOtherProperties = processOtherProperties;
        this.gitSvnAttributesThreshold = gitSvnAttributesThreshold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain SvnInitOptions, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        SvnInitOptions that = (SvnInitOptions) o;

        if (processEols != that.processEols) return false;
        if (processExternals != that.processExternals) return false;
        if (processIgnores != that.processIgnores) return false;
        if (processTags != that.processTags) return false;

        if (processOtherProperties != that.processOtherProperties) return false;

        if (gitSvnAttributesThreshold != that.gitSvnAttributesThreshold) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same fields that equals checks, with each boolean as 1 or
        // 0, so equal objects always hash alike; for example, processExternals true alone with
        // threshold 0 gives 31^5 = 28629151.
        int result;
        result = (processExternals ? 1 : 0);
        result = 31 * result + (processIgnores ? 1 : 0);
        result = 31 * result + (processEols ? 1 : 0);
        result = 31 * result + (processTags ? 1 : 0);
        result = 31 * result + (processOtherProperties ? 1 : 0);
        result = 31 * result + gitSvnAttributesThreshold;
        return result;
    }

    @Override
    public String toString() {
        return "[init parameters: processExternals=" + processExternals +
                "; processIgnores=" + processIgnores +
                "; processEols=" + processEols +
                "; processTags=" + processTags +
                ";processOtherProperties=" + processOtherProperties +
                ";gitSvnAttributesThreshold=" + gitSvnAttributesThreshold +
                "]";
    }

    public boolean isProcessOtherProperties() {
        return processOtherProperties;
    }

    public int getGitSvnAttributesThreshold() {
        return gitSvnAttributesThreshold;
    }
}
