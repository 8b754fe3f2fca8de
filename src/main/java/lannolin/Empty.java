/*
 * Declares a package-private class with no members or behavior at all.
 */
package lannolin;

class Empty {
}
