// Stand-in for pocketsphinx-android's SegmentIterator (not served here).
package edu.cmu.pocketsphinx;

import java.util.Iterator;

public class SegmentIterator implements Iterator<Segment> {
    private final Iterator<Segment> it;

    SegmentIterator(Iterator<Segment> it) {
        this.it = it;
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public Segment next() {
        return it.next();
    }
}
