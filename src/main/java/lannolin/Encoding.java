/*
 * Common type for encodings; NONE is one shared NoEncoding instance.
 */
package lannolin;

public interface Encoding {
	Encoding NONE = new NoEncoding();
}
