@file:JvmName("SegmentedByteStrings")

package g8

import f8.SegmentedByteString

/** Returns the index of `value` in `array`, or `-(insertionIndex + 1)`. */
fun IntArray.binarySearchRange(value: Int, fromIndex: Int, endIndex: Int): Int {
  var left = fromIndex
  var right = endIndex - 1
  while (left <= right) {
    // `ushr` binds looser than `+`, so the sum is halved, and the unsigned shift keeps the
    // midpoint right even when the sum overflows Int.
    val mid = left + right ushr 1
    val midVal = get(mid)
    when {
      midVal < value -> left = mid + 1
      midVal > value -> right = mid - 1
      else -> return mid
    }
  }
  // For example, searching [1, 3, 5] for 4 gives -3, which encodes insertion point 2.
  return -left - 1
}

fun SegmentedByteString.segment(offset: Int): Int {
  // On a miss, `inv()` turns `-(insertion + 1)` back into the insertion index.
  when (val s = directory().binarySearchRange(offset + 1, fromIndex = 0, endIndex = segments().size)) {
    // exact match
    in 0..Int.MAX_VALUE -> return s
    // no exact match: use the insertion index
    else -> return s.inv()
  }
}
