package result

/**
 * What MemberVisitor.createResult returns.
 */
interface VisitResult
