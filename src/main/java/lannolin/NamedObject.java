/*
 * Marker interface that adds nothing to Labeled.
 */
package lannolin;

public interface NamedObject extends Labeled {
}
