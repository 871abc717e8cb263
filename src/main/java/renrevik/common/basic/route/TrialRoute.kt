package renrevik.common.basic.route

import android.content.Context

/**
 * A navigation route (a caller's @Serializable route) whose paid feature may be tried once before
 * paying.
 */
interface TrialRoute {
    // Whether a trial of this route is still left.
    fun hasTrial(): Boolean

    // Called after navigating to the route on a trial, to record that the trial was used.
    fun trialed(context: Context)
}
