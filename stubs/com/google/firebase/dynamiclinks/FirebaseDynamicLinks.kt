// Stand-in for Firebase Dynamic Links (not served here): the link is the one the intent carries
// (intent.data), handed over as a completed Task of the served play-services-tasks.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {

    /** Succeeds with the intent's link, or with null when the intent carries none. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> =
        Tasks.forResult(intent.data?.let { PendingDynamicLinkData(it) })

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
