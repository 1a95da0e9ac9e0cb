/*
 * Broadcast receiver whose onReceive leaves the context and intent untouched.
 */
package com.elmenix.android.mesagneeventi.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
    }
}
