/*
 * Checks that MemberVisitor.appendTo passes its collection, null included, straight to the
 * descriptor's appendAll.
 */
package app.member;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import descriptor.MemberDescriptor;
import org.junit.Test;
import result.VisitResult;
import source.ResultSource;

public class MemberVisitorTest {
    @Test
    public void appendToHandsTheCollectionOn() {
        List<Collection<?>> received = new ArrayList<Collection<?>>();
        // The method reference implements appendAll, so each call appends its argument to
        // received.
        MemberDescriptor member = received::add;
        // Only the three abstract methods are stubbed; appendTo is not overridden, so the
        // inherited one is what runs.
        MemberVisitor visitor = new MemberVisitor() {
            @Override
            public void visitMember(MemberDescriptor member) {
            }

            @Override
            public void visitMemberPair(MemberDescriptor memberOne, MemberDescriptor memberTwo) {
            }

            @Override
            public VisitResult createResult(ResultSource source) {
                return null;
            }
        };
        List<String> names = Arrays.asList("a", "b");
        visitor.appendTo(member, names);
        visitor.appendTo(member, null);
        // List equality shows the names list and then null arrived in call order, unchanged.
        assertEquals(Arrays.asList(names, null), received);
    }
}
