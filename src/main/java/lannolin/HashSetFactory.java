/*
 * Hands out a new empty HashValueSet on every getValue call, for MultiMap keys that gain a second
 * value.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

class HashSetFactory implements ValueSource {
  HashSetFactory() {
  }

  @NotNull
  public ValueSet createHashSet() {
    return new HashValueSet();
  }

  @Override
  @NotNull
  public Object getValue() {
    return this.createHashSet();
  }
}
