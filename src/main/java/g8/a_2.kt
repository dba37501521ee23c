@file:JvmName("a_2")

package g8

import f8.D_2
import f8.d_2
import f8.q
import f8.v_2

/**
 * Shared lookup table of the 16 lowercase hex digits, in order, so a nibble value indexes its
 * digit.
 */
private val a: ByteArray = D_2.a("0123456789abcdef")

// Returned when the buffer is exhausted before a selection could be made.
private const val PREFIX_EXHAUSTED = -2

/**
 * Throws IllegalStateException if the cursor is already attached to a buffer; otherwise attaches
 * it to this buffer.
 */
fun d_2.a(unsafeCursor: d_2.a_2): d_2.a_2 {
  val cursor = f8.b_2.f(unsafeCursor)
  check(cursor.a == null) { "already attached to a buffer" }

  cursor.a = this
  cursor.b = true
  return cursor
}

/**
 * Returns the shared table itself, not a copy; a write through it changes it for every caller.
 */
fun b(): ByteArray = a

/** Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to `bytes[bytesOffset..bytesLimit)`.  */
fun c(
  segment: v_2, segmentPos: Int, bytes: ByteArray, bytesOffset: Int, bytesLimit: Int,
): Boolean {
  var segment = segment
  var segmentPos = segmentPos
  var segmentLimit = segment.c
  var segmentData = segment.a

  var i = bytesOffset
  while (i < bytesLimit) {
    // A segment's readable bytes run from `b` up to, but not including, `c`, so reaching `c` moves
    // to the next segment.
    if (segmentPos == segmentLimit) {
      segment = segment.f!!
      segmentData = segment.a
      segmentPos = segment.b
      segmentLimit = segment.c
    }

    if (segmentData[segmentPos] != bytes[i]) {
      return false
    }

    segmentPos++
    i++
  }

  return true
}

/**
 * Reads the `newline` bytes before a line terminator as UTF-8 and consumes the terminator,
 * which is either `\n` or `\r\n`.
 */
fun d_2.d(newline: Long): String =
  when {
    // The `newline > 0` guard keeps the '\r' lookup off index -1 on an empty line. For "ab\r\n"
    // with newline = 3, this returns "ab" and consumes 4 bytes.
    newline > 0 && X(newline - 1L) == '\r'.code.toByte() -> {
      // Read everything until '\r\n', then skip the '\r\n'.
      val result = O0(newline - 1L)
      skip(2L)
      result
    }
    else -> {
      // Read everything until '\n', then skip the '\n'.
      val result = O0(newline)
      skip(1L)
      result
    }
  }

/**
 * Walks the trie of `options` over the bytes of this buffer and returns the index of the longest
 * option that is a prefix of the buffer, or -1 if none is. If the buffer is exhausted before a
 * decision can be made, returns -2 when `selectTruncated` is true.
 */
fun d_2.e(options: q, selectTruncated: Boolean = false): Int {
  val head = this.a ?: return if (selectTruncated) PREFIX_EXHAUSTED else -1

  var segment: v_2? = head
  var data = head.a
  var pos = head.b
  var limit = head.c

  // Each trie node starts with two ints: a scan length (negative) or a branch count (positive),
  // then an option index or -1. A step of 0 or more is a final option index; a negative step -n
  // continues at trie position n.
  val trie = options.k()
  var triePos = 0
  var prefixIndex = -1

  navigate@ while (true) {
    val scanOrSelect = trie[triePos++]
    val possiblePrefixIndex = trie[triePos++]
    if (possiblePrefixIndex != -1) {
      prefixIndex = possiblePrefixIndex
    }

    val nextStep: Int

    // This check comes after the node's prefix index is read, so an option that ends exactly at
    // the end of the buffer is still recorded.
    if (segment == null) {
      break@navigate
    } else if (scanOrSelect < 0) {
      // Scan: the next bytes must match a fixed run of trie entries.
      val scanByteCount = -1 * scanOrSelect
      val trieLimit = triePos + scanByteCount
      while (true) {
        // Masking to 0..255 lets the signed byte compare with the unsigned values stored in the
        // trie.
        val byte = data[pos++].toInt() and 0xff
        if (byte != trie[triePos++]) return prefixIndex
        val scanComplete = triePos == trieLimit

        if (pos == limit) {
          segment = segment!!.f!!
          pos = segment.b
          data = segment.a
          limit = segment.c
          // The segment list is circular, so returning to `head` means the buffer is used up. An
          // unfinished scan is then truncated; a finished one takes one more pass, which records
          // the node's prefix index.
          if (segment === head) {
            if (!scanComplete) break@navigate
            segment = null
          }
        }

        if (scanComplete) {
          nextStep = trie[triePos]
          break
        }
      }
    } else {
      // Select: the next byte picks one of several trie branches.
      val selectChoiceCount = scanOrSelect
      val byte = data[pos++].toInt() and 0xff
      val selectLimit = triePos + selectChoiceCount
      while (true) {
        if (triePos == selectLimit) return prefixIndex
        if (byte == trie[triePos]) {
          // A select node lists its `selectChoiceCount` bytes first, then the same number of
          // steps, in matching order.
          nextStep = trie[triePos + selectChoiceCount]
          break
        }
        triePos++
      }

      if (pos == limit) {
        segment = segment.f!!
        pos = segment.b
        data = segment.a
        limit = segment.c
        if (segment === head) {
          segment = null
        }
      }
    }

    if (nextStep >= 0) return nextStep
    triePos = -nextStep
  }

  // Exhaustion returns -2 here even if a shorter option already matched.
  if (selectTruncated) return PREFIX_EXHAUSTED

  return prefixIndex
}
