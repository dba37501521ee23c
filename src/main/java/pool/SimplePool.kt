/*
 * A fixed-capacity pool that works as a stack. release pushes onto the end of the array and
 * acquire pops the most recently released instance, and size counts the filled slots starting at
 * index 0.
 */
package pool

import androidx.core.util.Pools.Pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val items: Array<Any?>
    private var size = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        items = arrayOfNulls(maxPoolSize)
    }

    private operator fun contains(o: Any): Boolean {
        var i = 0
        while (i < size) {
            if (items[i] === o) {
                return true
            }
            i++
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // The check uses identity, so releasing the same instance twice throws
        // IllegalStateException, while an equal but distinct object is accepted.
        check(!contains(instance)) { "Already in the pool!" }
        // When the pool is full, the instance is not kept and false is returned.
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    override fun acquire(): T? {
        return if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex] as T
            // Clearing the slot removes the pool's reference to the object it hands out.
            items[lastPooledIndex] = null
            size--
            instance
        } else null
    }
}
