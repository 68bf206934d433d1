/*
 * Tells the user whether their social club application was approved or declined, choosing title,
 * message and face icon from approved. Either the close icon or the confirm button dismisses the
 * dialog and posts approval status 2 for copId through OrderViewModel. The result is observed on
 * lifecycleOwner. On success the stored user is updated to match, and errors are shown as toasts.
 */
package app.dialog

import timber.log.Timber
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.toast

class SocialClubStatusDialog(
    private val activity: Activity,
    private val lifecycleOwner: LifecycleOwner,
    private val copId:String,
    private val approved:Boolean,
    private val repository: OrderViewModel?
) : AppCompatDialog(activity) {

    private fun setUpViews(){

        findViewById<ImageView>(R.id.XRES_IMG_CLOSE)!!.setOnClickListener {
            dismiss()
            // The dialog is dismissed before the request, but the observer is bound to
            // lifecycleOwner rather than the dialog, so the result is still handled.
            submitSocialStatus()
        }

        if (approved){
            findViewById<TextView>(R.id.XRES_TXT_TITLE)!!.text = activity.getString(R.string.your_application_has_been_approved)
            findViewById<TextView>(R.id.XRES_TXT_MESSAGE)!!.text = activity.getString(R.string.join_the_ralmedex_social_approved)
            findViewById<ImageView>(R.id.XRES_IMG_LOGO)!!.setImageDrawable(loadDrawable(R.drawable.ic_happy_face))
        }else{
            findViewById<TextView>(R.id.XRES_TXT_TITLE)!!.text = activity.getString(R.string.your_application_has_been_declined)
            findViewById<TextView>(R.id.XRES_TXT_MESSAGE)!!.text = activity.getString(R.string.join_the_ralmedex_social_declined)
            findViewById<ImageView>(R.id.XRES_IMG_LOGO)!!.setImageDrawable(loadDrawable(R.drawable.ic_sad_face))
        }

        findViewById<Button>(R.id.XRES_BTN_CONFIRM)!!.setOnClickListener {
            dismiss()
            submitSocialStatus()
        }

    }

    private fun submitSocialStatus(){
        val params = JsonObject()
        // The same value 2 is sent whether approved is true or false, and the same value is
        // written to the stored user on success.
        params.addProperty("social_media_business_approval_status", 2)
        // With a null repository nothing is sent or observed.
        val data = repository?.updateSocialMedia(copId,params)

        data?.observe(lifecycleOwner, Observer<ApiResult> {
            when(it.status){
                ResultStatus.SUCCESS-> {
                    Timber.d("-- data ${it.json}")
                    // A null stored user skips the field update, and that value is still passed to
                    // saveUser.
                    val user = StorageUtils.getUser()
                    user?.social_media_business_approval_status = 2
                    StorageUtils.saveUser(user)
                }
                ResultStatus.ERROR-> {
                    Timber.e("-- error ${it.throwable}")
                    // A throwable gives a processed message; otherwise a generic status-update
                    // error string is shown.
                    if(it.throwable!= null) {
                        activity.toast(ErrorUtils.processError(it.throwable))
                    }else{
                        activity.toast(activity.getString(R.string.update_social_status_error))
                    }
                }
                else->{

                }
            }
        })
    }

    /**
     * The !! turns a missing drawable into a NullPointerException instead of a blank icon.
     */
    fun loadDrawable(@DrawableRes icon:Int): Drawable {
        return ContextCompat.getDrawable(activity,icon)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.dialog_status_socialclub)
        //make dialog width match parent
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //prevent dialog from being closed when touched outside
        this.setCancelable(false)
        Utils.setUpDialogStatusBar(this)

        // Must follow setContentView, since the views it fills are looked up in the inflated
        // layout.
        setUpViews()
    }
}
