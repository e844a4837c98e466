/*
 * Resolves raw animation resources by name each time a property is read.
 */
package bike.x.shared.resources

object Animations {

    val closeLockAnimation: Int
        get() = rawResourceFor("lock_animation")

    val closeChainLockAnimation: Int
        get() = rawResourceFor("lock_chain_animation")
}
