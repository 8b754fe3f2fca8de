/*
 * Maps keys to one or more values. A lone value is kept as a bare object and is moved into a
 * ValueSet from the injected ValueSource once a second value arrives. Every method branches on
 * whether the stored object is absent, a ValueSet or a bare value, and get hides this by always
 * returning a read-only Set.
 */
package lannolin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MultiMap {
  public static MultiMap newListMultiMap() {
    return new MultiMap(new ListSetFactory());
  }

  public static MultiMap newHashSetMultiMap() {
    return new MultiMap(new HashSetFactory());
  }

  public static MultiMap newDefaultMultiMap() {
    return new MultiMap(new HashSetFactory());
  }

  /**
   * Holds either a bare value or a ValueSet per key; remove deletes a key rather than leaving it
   * mapped to an empty set.
   */
  private final Map map = new HashMap();
  private final ValueSource valueFactory;

  private MultiMap(ValueSource valueFactory) {
    this.valueFactory = valueFactory;
  }

  public String toString() {
    return this.map.toString();
  }

  /**
   * Returns true for a first value, the ValueSet's answer once a set exists, and on promotion
   * false if the new value equals the bare one.
   */
  public boolean put(Object key, Object value) {
    Object obj = this.map.get(key);
    if(obj == null) {
      this.map.put(key, value);
      return true;
    } else if(obj instanceof ValueSet) {
      return ((ValueSet)obj).add(value);
    } else {
      ValueSet valueSet = (ValueSet)this.valueFactory.getValue();
      valueSet.add(obj);
      valueSet.add(value);
      this.map.put(key, valueSet);
      return !obj.equals(value);
    }
  }

  public boolean containsKey(Object key) {
    return this.map.containsKey(key);
  }

  public boolean remove(Object key, Object value) {
    Object valueInMap = this.map.get(key);
    if(valueInMap == null) {
      return false;
    } else if(valueInMap instanceof ValueSet) {
      ValueSet valueSet = (ValueSet)valueInMap;
      boolean result = valueSet.remove(value);
      // Drops the key once its set empties, so containsKey and keys stop reporting it.
      if(valueSet.isEmpty()) {
        this.map.remove(key);
      }

      return result;
    } else if(valueInMap.equals(value)) {
      this.map.remove(key);
      return true;
    } else {
      return false;
    }
  }

  @NotNull
  public Set get(Object key) {
    Object obj = this.map.get(key);
    if(obj == null) {
      return Collections.emptySet();
    } else if(obj instanceof ValueSet) {
      return Collections.unmodifiableSet((Set)obj);
    } else {
      // Wraps a bare value in a one-element ListSet so callers get a Set in every case.
      ListSet listSet = new ListSet();
      listSet.add(obj);
      return Collections.unmodifiableSet(listSet);
    }
  }

  public Object removeKey(Object key) {
    return this.map.remove(key);
  }

  public Set keys() {
    return this.map.keySet();
  }
}
