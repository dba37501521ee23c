package app.callbacks

import android.app.Activity
import java.net.URL

/**
 * Settings of one eID session: the hosting activity, the backend base URL (ending with "/") and
 * the certificate pins of that backend ("*" turns pinning off).
 */
class AalConfig(
    val activity: Activity,
    val endpoint: URL,
    val certHashes: List<String>
)
