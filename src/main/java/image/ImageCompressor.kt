package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/** Reads a picture file and encodes it as JPEG for upload. */
class ImageCompressor {

    /** The JPEG bytes of the picture at [path] at the given quality (0-100); empty if unreadable. */
    fun encode(path: String, quality: Int): ByteArray {
        val bitmap: Bitmap = BitmapFactory.decodeFile(path) ?: return ByteArray(0)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    companion object {
        @JvmField
        val encoder = ImageCompressor()

        fun compress(path: String, quality: Int): ByteArray = encoder.encode(path, quality)
    }
}
