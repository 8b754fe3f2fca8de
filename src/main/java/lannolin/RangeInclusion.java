/*
 * Two-valued choice between including and excluding, named for range handling.
 */
package lannolin;

public enum RangeInclusion {
	INCLUDING,
	EXCLUDING;
}
