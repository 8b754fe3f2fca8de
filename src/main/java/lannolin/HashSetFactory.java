package lannolin;

import org.jetbrains.annotations.NotNull;

class HashSetFactory implements ValueSource {
  private HashSetFactory() {
  }

  // Package-visible entry point; the tag argument is not used.
  HashSetFactory(SyntheticTag tag) {
    this();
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
