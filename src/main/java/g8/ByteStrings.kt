/*
 * Byte-string helpers: hex digit lookup and parsing, writing a byte string's backing array into a
 * buffer, and mapping a code point count in UTF-8 bytes to a UTF-16 char index. The index mapping
 * decodes and validates the UTF-8 one code point at a time and stops at the requested count or at
 * the first sequence it rejects.
 */
@file:JvmName("ByteStrings")

package g8

import f8.Buffer
import f8.ByteString

private val HEX_DIGIT_CHARS = charArrayOf(
  '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
)

/**
 * Returns -1 instead of throwing when the prefix cannot be mapped.
 */
fun codePointIndexToCharIndex(utf8: ByteArray, codePointCount: Int): Int = utf16CharCount(utf8, codePointCount)

fun decodeHexDigit(char: Char): Int = hexDigitValue(char)

/**
 * Returns the number of UTF-16 chars taken by the first `codePointCount` code points of `utf8`.
 * Returns -1 if a control character, a replacement character or malformed UTF-8 comes before
 * that point.
 */
private fun utf16CharCount(utf8: ByteArray, codePointCount: Int): Int {
  val utf8Size = utf8.size
  var utf8ByteIndex = 0
  var utf16Index = 0
  var codePointIndex = 0

  // Each pass decodes one code point starting at `utf8ByteIndex`; `utf16Index` holds the chars
  // taken by all code points before it.
  while (utf8ByteIndex < utf8Size) {
    val b0 = utf8[utf8ByteIndex].toInt()
    val codePoint: Int
    val utf8BytesPerCodePoint: Int

    if (b0 >= 0) {
      // 1 byte character
      codePoint = b0
      utf8BytesPerCodePoint = 1
    } else if (b0 shr 5 == -0x2) {
      // 2 byte character
      if (utf8Size <= utf8ByteIndex + 1) {
        // A truncated or malformed sequence still yields the index when it sits exactly at
        // position `codePointCount`, since only earlier code points are counted.
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b1 = utf8[utf8ByteIndex + 1].toInt()
      if (b1 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      // The xor constant cancels the sign-extended high bits and the marker bits of both bytes;
      // for bytes C3 A9, b0 shl 6 is 0xFFFFF0C0 and b1 xor 0xf80 is 0xFFFFF029, giving 0xE9.
      codePoint = b1 xor 0xf80 xor (b0 shl 6)
      // Below 0x80 the value fits in one byte, so this two-byte form is rejected.
      if (codePoint < 0x80) {
        // overlong encoding
        return if (codePointIndex == codePointCount) utf16Index else -1
      }
      utf8BytesPerCodePoint = 2
    } else if (b0 shr 4 == -0x2) {
      // 3 byte character
      if (utf8Size <= utf8ByteIndex + 2) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b1 = utf8[utf8ByteIndex + 1].toInt()
      if (b1 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b2 = utf8[utf8ByteIndex + 2].toInt()
      if (b2 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      // Same cancelling trick over three bytes, leaving only the 16 payload bits.
      codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
      if (codePoint < 0x800) {
        // overlong encoding
        return if (codePointIndex == codePointCount) utf16Index else -1
      } else if (codePoint in 0xd800..0xdfff) {
        // surrogate code point not allowed in UTF-8
        return if (codePointIndex == codePointCount) utf16Index else -1
      }
      utf8BytesPerCodePoint = 3
    } else if (b0 shr 3 == -0x2) {
      // 4 byte character
      if (utf8Size <= utf8ByteIndex + 3) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b1 = utf8[utf8ByteIndex + 1].toInt()
      if (b1 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b2 = utf8[utf8ByteIndex + 2].toInt()
      if (b2 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      val b3 = utf8[utf8ByteIndex + 3].toInt()
      if (b3 and 0xc0 != 0x80) {
        return if (codePointIndex == codePointCount) utf16Index else -1
      }

      codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
      // Valid four-byte values lie in 0x10000..0x10ffff; anything else is rejected.
      if (codePoint > 0x10ffff) {
        // out of range
        return if (codePointIndex == codePointCount) utf16Index else -1
      } else if (codePoint in 0xd800..0xdfff) {
        // surrogate code point not allowed in UTF-8
        return if (codePointIndex == codePointCount) utf16Index else -1
      } else if (codePoint < 0x10000) {
        // overlong encoding
        return if (codePointIndex == codePointCount) utf16Index else -1
      }
      utf8BytesPerCodePoint = 4
    } else {
      return if (codePointIndex == codePointCount) utf16Index else -1
    }

    // Post-increment compares the old count, so with `codePointCount` 0 the first valid code point
    // returns 0, and the target code point is never checked for control characters.
    if (codePointIndex++ == codePointCount) return utf16Index

    // control characters (except '\n' and '\r') and the replacement character are rejected
    if (codePoint != '\n'.code && codePoint != '\r'.code &&
      (codePoint in 0..0x1f || codePoint in 0x7f..0x9f) || codePoint == 0xfffd
    ) {
      return -1
    }

    // code points outside the BMP take a surrogate pair
    utf16Index += if (codePoint < 0x10000) 1 else 2
    utf8ByteIndex += utf8BytesPerCodePoint
  }

  // Reached when the array ends before `codePointCount` code points, returning the chars of the
  // whole input.
  return utf16Index
}

fun ByteString.write(
  buffer: Buffer,
  offset: Int,
  byteCount: Int,
) {
  // Copies `byteCount` bytes starting at `offset` of the backing array into `buffer`.
  buffer.write(internalArray(), offset, byteCount)
}

/**
 * Accepts both letter cases; for example, 'B' and 'b' both give 11.
 */
private fun hexDigitValue(char: Char): Int =
  when (char) {
    in '0'..'9' -> char - '0'
    in 'a'..'f' -> char - 'a' + 10
    in 'A'..'F' -> char - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $char")
  }

/**
 * Returns `HEX_DIGIT_CHARS` itself, so a write into it changes what every later caller sees.
 */
fun hexDigitChars(): CharArray = HEX_DIGIT_CHARS
