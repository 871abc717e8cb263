package renrevik.common.basic.model

import androidx.compose.runtime.RememberObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs [remembered] while the object is remembered by a composition. The coroutine runs on the main
 * thread, so it may read and write snapshot state, and it is cancelled once the object is forgotten
 * or its remember is abandoned.
 */
abstract class BasicRememberObserver : RememberObserver {
    private var scope: CoroutineScope? = null

    abstract suspend fun remembered()

    override fun onRemembered() {
        scope?.cancel()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).also {
            it.launch { remembered() }
        }
    }

    override fun onForgotten() {
        scope?.cancel()
        scope = null
    }

    override fun onAbandoned() {
        onForgotten()
    }
}
