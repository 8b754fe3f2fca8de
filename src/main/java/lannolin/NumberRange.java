package lannolin;

/**
 * <p/>This class represents a range of numbers, and can be used to decide if 
 * numbers are contained by the range, asking explicitly if the numbers are 
 * contained by the range's edges or not. A limit is also stored with the range.
 * <p/>Ranges can be incrementing or decrementing.
 * 
 */
public class NumberRange {
	private RangeInclusion fromInclusion;
	private RangeInclusion toInclusion;
	private long from;
	private long to;
	private long limit;

	public NumberRange(long from, RangeInclusion fromInclusion, long to, RangeInclusion toInclusion, long limit) {
		this.from = (from < 0L) ? Long.MAX_VALUE : from;
		this.to = (to < 0L) ? Long.MAX_VALUE : to;
		this.fromInclusion = fromInclusion;
		this.toInclusion = toInclusion;
		this.limit = (limit < 0L) ? Long.MAX_VALUE : limit;
	}

	public long getLimit() {
		return this.limit;
	}

	public long getTo() {
		return this.to;
	}

	public RangeInclusion getToInclusion() {
		return this.toInclusion;
	}

	public long getFrom() {
		return this.from;
	}

	public RangeInclusion getFromInclusion() {
		return this.fromInclusion;
	}

	public boolean isDescending() {
		return (this.getTo() < this.getFrom());
	}

	/**
	 * Checks if the given number should be included in this range.
	 * 
	 * @param rev
	 *            Number to check against this range
	 * @return True if number should be in range, false otherwise
	 */
	public boolean contains(long rev) {
		// is it in increasing range?
		boolean inc = (this.getTo() > this.getFrom());

		// set from and to
		long from = inc ? this.getFrom() : this.getTo();
		long to = inc ? this.getTo() : this.getFrom();

		// set fromIncluded and toIncluded
		RangeInclusion fromIncluded = inc ? this.getFromInclusion() : this.getToInclusion();
		RangeInclusion toIncluded = inc ? this.getToInclusion() : this.getFromInclusion();

		if ((rev <= to && (rev != to || toIncluded != RangeInclusion.EXCLUDING)) && (rev >= from && (rev != from || fromIncluded != RangeInclusion.EXCLUDING)))
			return true;

		return false;
	}

	/**
	 * Outputs a String representation of the range. Eg.: <br/>
	 * (1:5] -> Range from 1 (excluded) to 5 (included) <br/>
	 * [1:5) -> Range from 1 (included) to 5 (excluded) <br/>
	 * (5:1] -> Range from 5 (excluded) to 1 (included)
	 * 
	 * @return String representing this range
	 */
	@Override
	public String toString() {
		return (this.getFromInclusion() == RangeInclusion.EXCLUDING ? "(" : "[")
				+ this.getFrom()
				+ ":"
				+ this.getTo()
				+ (this.getToInclusion() == RangeInclusion.EXCLUDING ? ")" : "]");
	}
}
