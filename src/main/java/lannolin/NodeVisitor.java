package lannolin;

import org.jetbrains.annotations.NotNull;

public interface NodeVisitor {
  // return false to stop walk
  boolean process(@NotNull Node node);
}
