/*
 * Marks the insertion-ordered, list-backed ListSet as a ValueSet.
 */
package lannolin;

final class ListValueSet extends ListSet implements ValueSet {
}
