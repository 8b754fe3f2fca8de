package lannolin;

import org.jetbrains.annotations.NotNull;

class ListSetFactory implements ValueSource {
  private ListSetFactory() {
  }

  // Package-visible entry point; the tag argument is not used.
  ListSetFactory(SyntheticTag tag) {
    this();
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
