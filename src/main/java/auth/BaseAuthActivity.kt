package auth

import app.ui3.BaseAdActivity

/**
 * Base of the Telegram sign-in screens (phone number and code).
 */
open class BaseAuthActivity : BaseAdActivity()
