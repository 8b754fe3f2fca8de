/*
 * Empty package-private class with no fields or methods.
 */
package lannolin;

class Placeholder {
}
