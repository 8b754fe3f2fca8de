/*
 * Splits a path into segments on slashes with a StringTokenizer that drops the slashes, so
 * "/a//b/" yields just "a" then "b".
 */
package lannolin;

import java.util.Iterator;
import java.util.StringTokenizer;

class SegmentIterator implements Iterator {
    final StringTokenizer tokenizer;
    final SegmentIterable source;

    SegmentIterator(SegmentIterable outer) {
      source = outer;
      tokenizer = new StringTokenizer(source.path, "/", false);
    }

    @Override
    public boolean hasNext() {
      return tokenizer.hasMoreTokens();
    }

    /**
     * Throws NoSuchElementException once no segment remains, so check hasNext first.
     */
    public String nextSegment() {
      return tokenizer.nextToken();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
      return nextSegment();
    }
  }
