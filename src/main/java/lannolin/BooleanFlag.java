/*
 * Holds a mutable on/off flag that starts false unless the constructor is given true.
 */
package lannolin;

public final class BooleanFlag {
  private boolean enabled;

  public BooleanFlag() {
    this(false);
  }

  public BooleanFlag(boolean enabled) {
    this.enabled = enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
