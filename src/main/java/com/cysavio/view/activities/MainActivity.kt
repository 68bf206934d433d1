package com.cysavio.view.activities

import app.dialog.SocialClubSignupDialog
import kotlinx.coroutines.delay

class MainActivity {
    /**
     * Shows SocialClubSignupDialog after a fixed delay.
     */
    class DelayedDialogTask(
        private val activity: MainActivity
    ) {
        suspend fun run() {
            // Cancelling the coroutine during this delay stops the dialog from showing.
            delay(5000) // Wait for 5 seconds
            SocialClubSignupDialog(activity).show()
        }
    }
}
