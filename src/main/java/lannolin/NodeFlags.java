package lannolin;

class NodeFlags {
  boolean granted;
  boolean readable;
  boolean owned;

  NodeFlags() {
  }

  @Override
  public String toString() {
    return (this.granted ? "g" : "-") + (this.readable ? "r" : "-") + (this.owned ? "o" : "-");
  }
}
