/*
 * Records whether a commit was reached from the left, right or required side.
 */
package lannolin;

class NodeFlags {
  boolean fromLeft;
  boolean fromRight;
  boolean fromRequired;

  NodeFlags() {
  }

  @Override
  public String toString() {
    return (this.fromLeft ? "g" : "-") + (this.fromRight ? "r" : "-") + (this.fromRequired ? "o" : "-");
  }
}
