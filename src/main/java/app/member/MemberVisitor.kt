/*
 * Abstract visitor whose subclasses handle single members and member pairs, then build a
 * VisitResult from a ResultSource.
 */
package app.member

import descriptor.MemberDescriptor
import result.VisitResult
import source.ResultSource

abstract class MemberVisitor {
    abstract fun visitMember(member: MemberDescriptor)

    abstract fun visitMemberPair(memberOne: MemberDescriptor, memberTwo: MemberDescriptor)

    abstract fun createResult(source: ResultSource): VisitResult

    /**
     * Defaults to passing the possibly null collection straight to the member's appendAll.
     */
    open fun appendTo(member: MemberDescriptor, collection: Collection<*>?) {
        member.appendAll(collection)
    }
}
