/*
 * Runs a block on the host activity's UI thread; skipped when detached.
 */
package com.elmenix.android.mesagneeventi.utils

import androidx.fragment.app.Fragment

fun Fragment.onUiThread(f: () -> Unit) {
    activity?.runOnUiThread(f)
}
