package renrevik.common.basic.logger

import android.util.Log

/**
 * Writes to android.util.Log under one tag.
 */
class Logger internal constructor(private val tag: String) {
    fun error(throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}

object RenrevikLogger {
    /**
     * The tag is the simple name of the class that declares [func], e.g. `RenrevikLogger.logger {}`
     * inside BasicControlManager logs as "BasicControlManager".
     */
    fun logger(func: () -> Unit): Logger {
        val tag = func.javaClass.name.substringBefore('$').substringAfterLast('.')
        return Logger(tag)
    }
}
