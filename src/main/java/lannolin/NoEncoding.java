/*
 * Encoding with no state or behaviour, backing the shared Encoding.NONE constant.
 */
package lannolin;

final class NoEncoding implements Encoding {
	NoEncoding() {
	}
}
