/*
 * Package-private marker interface that adds no methods to Set.
 */
package lannolin;

import java.util.Set;

interface ValueSet extends Set {
}
