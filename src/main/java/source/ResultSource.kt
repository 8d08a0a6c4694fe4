package source

/**
 * What MemberVisitor.createResult builds its result from.
 */
interface ResultSource
