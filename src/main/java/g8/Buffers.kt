@file:JvmName("Buffers")

package g8

import f8.Buffer
import f8.Options
import f8.Segment
import f8.Utf8

/**
 * Shared lookup table of the 16 lowercase hex digits, in order, so a nibble value indexes its
 * digit.
 */
private val HEX_DIGIT_BYTES: ByteArray = Utf8.encode("0123456789abcdef")

// Returned when the buffer is exhausted before a selection could be made.
private const val PREFIX_EXHAUSTED = -2

/**
 * Throws IllegalStateException if the cursor is already attached to a buffer; otherwise attaches
 * it to this buffer.
 */
fun Buffer.readAndWriteUnsafe(unsafeCursor: Buffer.UnsafeCursor): Buffer.UnsafeCursor {
  val cursor = f8.BufferDefaults.resolveDefaultParameter(unsafeCursor)
  check(cursor.buffer == null) { "already attached to a buffer" }

  cursor.buffer = this
  cursor.readWrite = true
  return cursor
}

/**
 * Returns the shared table itself, not a copy; a write through it changes it for every caller.
 */
fun hexDigitBytes(): ByteArray = HEX_DIGIT_BYTES

/** Returns true if the range within this buffer starting at `segmentPos` in `segment` is equal to `bytes[bytesOffset..bytesLimit)`.  */
fun rangeEquals(
  segment: Segment, segmentPos: Int, bytes: ByteArray, bytesOffset: Int, bytesLimit: Int,
): Boolean {
  var segment = segment
  var segmentPos = segmentPos
  var segmentLimit = segment.limit
  var segmentData = segment.data

  var i = bytesOffset
  while (i < bytesLimit) {
    // A segment's readable bytes run from `pos` up to, but not including, `limit`, so reaching
    // `limit` moves to the next segment.
    if (segmentPos == segmentLimit) {
      segment = segment.next!!
      segmentData = segment.data
      segmentPos = segment.pos
      segmentLimit = segment.limit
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
fun Buffer.readUtf8Line(newline: Long): String =
  when {
    // The `newline > 0` guard keeps the '\r' lookup off index -1 on an empty line. For "ab\r\n"
    // with newline = 3, this returns "ab" and consumes 4 bytes.
    newline > 0 && getByte(newline - 1L) == '\r'.code.toByte() -> {
      // Read everything until '\r\n', then skip the '\r\n'.
      val result = readUtf8(newline - 1L)
      skip(2L)
      result
    }
    else -> {
      // Read everything until '\n', then skip the '\n'.
      val result = readUtf8(newline)
      skip(1L)
      result
    }
  }

/**
 * Walks the trie of `options` over the bytes of this buffer and returns the index of the longest
 * option that is a prefix of the buffer, or -1 if none is. If the buffer is exhausted before a
 * decision can be made, returns -2 when `selectTruncated` is true.
 */
fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
  val head = this.head ?: return if (selectTruncated) PREFIX_EXHAUSTED else -1

  var segment: Segment? = head
  var data = head.data
  var pos = head.pos
  var limit = head.limit

  // Each trie node starts with two ints: a scan length (negative) or a branch count (positive),
  // then an option index or -1. A step of 0 or more is a final option index; a negative step -n
  // continues at trie position n.
  val trie = options.trie()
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
          segment = segment!!.next!!
          pos = segment.pos
          data = segment.data
          limit = segment.limit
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
        segment = segment.next!!
        pos = segment.pos
        data = segment.data
        limit = segment.limit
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
