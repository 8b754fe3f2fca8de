package lannolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CollectionUtils {

  /**
   * @return copy, sorted by {@code comparator}, of the given {@code collection}.
   */
  public static <T> List<T> sortedCopy(Collection<T> collection, Comparator<T> comparator) {
    final List<T> list = new ArrayList<T>(collection);
    list.sort(comparator);
    return list;
  }

  /**
   * @return copy, sorted by natural comparator, of the given {@code collection}.
   */
  public static <T extends Comparable<T>> List<T> sortedNaturalCopy(Collection<T> collection) {
    final ArrayList<T> list = new ArrayList<T>(collection);
    Collections.sort(list);
    return list;
  }

  /**
   * @return a subset of {@code set1} that does not contain any elements from {@code set2}.
   */
  public static <T> Set<T> difference(Collection<T> set1, Collection<T> set2) {
    final HashSet<T> result = new HashSet<T>(set1);
    result.removeAll(set2);
    return result;
  }

  /**
   * Reverses the given list and returns {@code list}.
   */
  public static <T> List<T> reversed(List<T> list) {
    Collections.reverse(list);
    return list;
  }

  /**
   * @return New list that contains all elements of the given {@code others} lists.
   */
  @SafeVarargs
  @NotNull
  public static <T> List<T> concat(@NotNull List<T>... others) {
    int size = 0;
    for (final List<T> other : others) {
      size += other.size();
    }

    final ArrayList<T> result = new ArrayList<T>(size);
    for (final List<T> other : others) {
      result.addAll(other);
    }
    return result;
  }

  /**
   * @return Union of all given {@code collections}.
   */
  public static <T> Set<T> union(Collection<T>... collections) {
    final Set<T> result = new HashSet<T>();
    for (final Collection<T> collection : collections) {
      result.addAll(collection);
    }
    return result;
  }
}
