/*
 * A single method receives a whole collection at once, which may be null.
 */
package descriptor

/**
 * A member that collects what a MemberVisitor appends to it.
 */
interface MemberDescriptor {
    fun appendAll(collection: Collection<*>?)
}
