/*
 * Runs a Play Core in-app update for one activity. checkAppUpdate asks the update manager for
 * update info. When an update of the requested type is available, it registers this object as the
 * install-state listener, ties unregistration to the activity's destruction and launches the
 * update flow. When onStateUpdate reports a downloaded update, a non-cancelable dialog appears,
 * held back until the activity is resumed; its button unregisters the listener and completes the
 * install. The companion onResume uses a separate manager to relaunch a flow that is already in
 * progress.
 */
package com.cysavio.utilities

import timber.log.Timber
import android.app.Activity
import android.content.Context
import android.content.IntentSender

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.ralmedex.co.ke.sendyy.R

class AppUpdateUtil(private val context: AppCompatActivity) : InstallStateUpdatedListener {
    /**
     * The manager is created once per instance, and every use below goes through a safe call.
     */
    private var appUpdateManager: AppUpdateManager? = AppUpdateManagerFactory.create(context)

    private fun popupDialogForCompleteUpdate() {
        val dialog = AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.text_update_title))
            setMessage(context.getString(R.string.text_update_downloaded))
            setCancelable(false)
            setPositiveButton(context.getString(R.string.text_restart)) { dialogFragment, _ ->
                dialogFragment.dismiss()
                // Unregistering first stops further state callbacks from reaching this object
                // before completeUpdate installs the downloaded update.
                appUpdateManager?.unregisterListener(this@AppUpdateUtil)
                appUpdateManager?.completeUpdate()
            }
        }.create()
        dialog.show()
    }

    /**
     * Every other install status is ignored, so download progress, failure or cancellation shows
     * nothing.
     */
    override fun onStateUpdate(state: InstallState) {
        // 11: the update has been downloaded
        if (state.installStatus() == 11) {
            val lifecycle = context.lifecycle
            // The dialog waits until the activity is resumed before it is shown.
            if (lifecycle.currentState
                    .isAtLeast(Lifecycle.State.RESUMED)
            ) {
                popupDialogForCompleteUpdate()
            } else {
                // The activity is not resumed yet, so a one-shot observer waits for the next
                // ON_RESUME, removes itself so the dialog is shown only once, then shows it.
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            lifecycle.removeObserver(this)
                            popupDialogForCompleteUpdate()
                        }
                    }
                })
            }
        }
    }

    /**
     * updateRtype is an AppUpdateType value checked against what Play allows; if the info task
     * fails or that type is not allowed, nothing happens.
     */
    fun checkAppUpdate(updateRtype: Int) {
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(updateRtype)) {
                    // Each call that finds an update registers again, and the ON_DESTROY observer
                    // added next pairs each registration with an unregistration.
                    appUpdateManager?.registerListener(this@AppUpdateUtil)
                    context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            appUpdateManager?.unregisterListener(this@AppUpdateUtil)
                        }
                    })
                    try {
                        // The flow's outcome comes back to the activity's result callback under
                        // APP_UPDATE_REQUEST_CODE.
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo, updateRtype, context,
                            APP_UPDATE_REQUEST_CODE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        Timber.e(e)
                    }
                }
            }
        })
    }

    companion object {

        /**
         * Request code the activity matches when the update flow returns its result.
         */
        const val APP_UPDATE_REQUEST_CODE = 100

        /**
         * Meant to be called from an activity's onResume; context must be an Activity, or the cast
         * below throws ClassCastException.
         */
        fun onResume(context: Context) {
            AppUpdateManagerFactory.create(context)?.let { appUpdateManager ->
                appUpdateManager.appUpdateInfo?.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                    override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                        // Only an interrupted developer-triggered flow is resumed, and it always
                        // restarts as IMMEDIATE whatever type was first requested.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.IMMEDIATE,
                                context as Activity, APP_UPDATE_REQUEST_CODE
                            )
                        }
                    }
                })
            }
        }
    }
}
