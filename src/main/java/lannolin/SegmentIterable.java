/*
 * Wraps a slash-separated path so each loop over it gets a fresh segment iterator.
 */
package lannolin;

import java.util.Iterator;

final class SegmentIterable implements Iterable {
    final String path;

    SegmentIterable(String path) {
      this.path = path;
    }

    @Override
    public Iterator iterator() {
      return new SegmentIterator(this);
    }
  }
