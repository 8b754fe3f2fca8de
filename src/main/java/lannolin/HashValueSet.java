/*
 * Marks a hash-based set, with no ordering, as a ValueSet.
 */
package lannolin;

import java.util.HashSet;

final class HashValueSet extends HashSet implements ValueSet {
}
