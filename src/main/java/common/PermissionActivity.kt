package common

import base.BaseActivity

/**
 * Base of the screens that may ask for runtime permissions before they go on.
 */
open class PermissionActivity : BaseActivity()
