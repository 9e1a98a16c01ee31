package app.screen.dispatch

import android.content.Context

/** The capability holder's sensor helper; nothing in the tree reads it beyond holding it. */
class SensorHelper(val context: Context)
