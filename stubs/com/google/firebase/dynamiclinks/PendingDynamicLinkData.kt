// Stands in for the dynamic-link result of Firebase Dynamic Links (see FirebaseDynamicLinks here): the
// deep link that was opened.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
