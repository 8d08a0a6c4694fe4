// Stand-in for pocketsphinx-android's SegmentList (not served here): the word segments of the
// current hypothesis.
package edu.cmu.pocketsphinx;

import java.util.List;

public class SegmentList implements Iterable<Segment> {
    private final List<Segment> segments;

    SegmentList(List<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public SegmentIterator iterator() {
        return new SegmentIterator(segments.iterator());
    }
}
