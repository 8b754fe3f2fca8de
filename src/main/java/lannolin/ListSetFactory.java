/*
 * Hands out a new empty ListValueSet on every getValue call, for MultiMap keys that gain a second
 * value.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

class ListSetFactory implements ValueSource {
  ListSetFactory() {
  }

  @NotNull
  public ValueSet createListSet() {
    return new ListValueSet();
  }

  @Override
  @NotNull
  public Object getValue() {
    return this.createListSet();
  }
}
