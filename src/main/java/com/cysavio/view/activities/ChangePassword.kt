/*
 * An activity that lets the current account change its password. onCreate inflates the layout,
 * injects the analytics fields and runs initViews, which gets the view model and picks the user
 * from stored account settings. A button click runs submitForm, which checks the three fields
 * locally and then calls requestPasswordChange. That method observes the view model's result,
 * toggling setLoading while the call runs and showing a success message, a server-sent reason or a
 * processed error. setLoading disables every input and the button while a request is in flight, so
 * a second submit cannot start meanwhile.
 */
package com.cysavio.view.activities

import timber.log.Timber
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.api.ApiResult
import app.api.entities.ResultStatus
import app.network.callbacks.OrderViewModel
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.classes.others.validatePassword
import com.cysavio.model.UserItem
import com.cysavio.utilities.ErrorUtils
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.utilities.getAfterCheck
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.json.JSONException
import javax.inject.Inject

class ChangePassword : AppCompatActivity(), View.OnClickListener {
	private var viewModel: OrderViewModel? = null
	
	@Inject
	lateinit var analytics: AnalyticsTracker
	@Inject
	lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper
	
	/**
	 * Filled by initViews through loadUserAccount and may be null; submitForm dereferences it with
	 * !! once all local checks pass.
	 */
	private var user: UserItem? = null
	
	private fun submitForm() {
		// The trim predicate strips leading and trailing characters at or below a space, so "
		// abc\n" becomes "abc"; the trimmed strings are what get compared and sent.
		val oldPassword = findViewById<AppCompatEditText>(R.id.etOldPassword).text.toString().trim { it <= ' ' }
		val newPassword = findViewById<AppCompatEditText>(R.id.etNewPassword).text.toString().trim { it <= ' ' }
		val confirmPassword = findViewById<AppCompatEditText>(R.id.etConfirmNewPassword).text.toString().trim { it <= ' ' }
		
		googleAnalyticsProvider.logEvent("enter_old_password")
		googleAnalyticsProvider.logEvent("enter_new_password")
		googleAnalyticsProvider.logEvent("confirm_new_password")
		// Stops at the first field that fails, leaving the later fields unchecked for that click.
		if (!validatePassword(findViewById(R.id.etOldPassword))) return
		if (!validatePassword(findViewById(R.id.etNewPassword))) return
		if (!validatePassword(findViewById(R.id.etConfirmNewPassword))) return
		
		// Sameness is tested before the confirm match, so when old equals new, a mismatching
		// confirmation is not flagged.
		if (oldPassword == newPassword) { //message to suggest that old password can't match new one
			Utils.showMessage(applicationContext, R.string.text_old_password_same_new_password)
		} else if (newPassword != confirmPassword) { //confirm password mis matched
			findViewById<AppCompatEditText>(R.id.etConfirmNewPassword).error = getString(R.string.text_change_password_mismatch_error)
		} else {
			requestPasswordChange(user!!, oldPassword, newPassword)
		}
	}
	
	private fun initViews() {
		viewModel =
			ViewModelProviders.of(this).get(OrderViewModel::class.java)
		
		analytics.trackEvent("Change Password")
		
		user = loadUserAccount()
		
		findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(
			ContextCompat.getColor(
				applicationContext,
				R.color.colorAccent
			), PorterDuff.Mode.SRC_IN
		)
		
		findViewById<Button>(R.id.bChangePassword).setOnClickListener(this)
	}
	
	private fun setLoading(loading: Boolean) {
		if (loading) {
			findViewById<ProgressBar>(R.id.progressBar).visibility =
				View.VISIBLE
			findViewById<AppCompatEditText>(R.id.etOldPassword).isEnabled =
				false
			findViewById<AppCompatEditText>(R.id.etNewPassword).isEnabled =
				false
			findViewById<AppCompatEditText>(R.id.etConfirmNewPassword).isEnabled =
				false
			findViewById<Button>(R.id.bChangePassword).apply {
				isEnabled = false
				text = getString(R.string.text_changing_password)
			}
		} else {
			findViewById<ProgressBar>(R.id.progressBar).visibility =
				View.INVISIBLE
			findViewById<AppCompatEditText>(R.id.etOldPassword).isEnabled =
				true
			findViewById<AppCompatEditText>(R.id.etNewPassword).isEnabled =
				true
			findViewById<AppCompatEditText>(R.id.etConfirmNewPassword).isEnabled =
				true
			findViewById<Button>(R.id.bChangePassword).apply {
				isEnabled = true
				text = getString(R.string.text_change_password)
			}
		}
	}
	
	private fun requestPasswordChange(
		user: UserItem,
		oldPassword: String,
		newPassword: String
	) {
		// Nothing is sent if viewModel is still null, so initViews must have run; each submit
		// attaches a fresh observer to the returned result, tied to this activity's lifecycle.
		viewModel?.changePassword(
			user,
			oldPassword,
			newPassword
		)?.observe(this, object : Observer<ApiResult> {
			override fun onChanged(result: ApiResult) {
				when (result.status) {
					ResultStatus.LOADING -> {
						setLoading(true)
					}
					ResultStatus.SUCCESS -> {
						setLoading(false)
						try {
							// Success is taken only from the body's "status" reading true;
							// otherwise the body's "reason" text, or the generic error when
							// absent, is shown and the screen stays open.
							if (result.json?.get("status")?.asBoolean!!) {
								analytics.trackEvent("Change Password")
								googleAnalyticsProvider.logEvent("update_password")
								Utils.showMessage(
									applicationContext,
									R.string.text_change_password_success
								)
								finish()
							} else {
								Utils.showMessageFromString(
									applicationContext,
									result.json?.getAfterCheck("reason")?.asString ?: getString(R.string.text_generic_error)
								)
							}
						} catch (e: JSONException) {
							Timber.e(e)
							Utils.showMessage(applicationContext, R.string.text_generic_error)
						}
					}
					ResultStatus.ERRORMESSAGE -> {
						setLoading(false)
						result.json?.let {
							// A body whose "status" is true ends handling with no message;
							// otherwise "message" and "reason" are each shown when present, so up
							// to two messages can appear.
							if (it["status"]?.asBoolean == true) {
								return
							}
							it.getAfterCheck("message")?.asString?.let { it1 ->
								Utils.showMessageFromString(
									applicationContext,
									it1
								)
							}
							it.getAfterCheck("reason")?.asString?.let { it1 ->
								Utils.showMessageFromString(
									applicationContext,
									it1
								)
							}
						}
					}
					ResultStatus.ERROR -> {
						setLoading(false)
						// The throwable is turned into display text; a null result falls back to
						// the generic error in showErrorMessage.
						val error = ErrorUtils.processError(result.throwable)
						showErrorMessage(error)
					}
					else -> {
					}
				}
			}
		})
	}
	
	private fun showErrorMessage(errorMessage: String?) {
		if (errorMessage != null) {
			Utils.showMessageFromString(
				this,
				errorMessage
			)
		} else {
			Utils.showMessage(
				applicationContext,
				R.string.text_generic_error
			)
		}
	}
	
	fun loadUserAccount(): UserItem? {
		// A stored default of 0 selects the personal account; any other value selects the business
		// account.
		return if (StorageUtils.getDefaultAccount() == 0) {
			StorageUtils.personalAccount
		} else {
			StorageUtils.businessAccount
		}
	}
	
	/**
	 * Wrapping the base context lets ViewPump intercept view inflation for this activity.
	 */
	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
	}
	
	override fun onClick(view: View) {
		if (view.id == R.id.bChangePassword) {
			submitForm()
		}
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// handle arrow click (button) of the custom toolbar
		if (item.itemId == android.R.id.home) {
			finish()
		}
		// Still returns the superclass result after finish, so the home item is not reported as
		// handled here.
		return super.onOptionsItemSelected(item)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		// Set before super.onCreate so the window pans rather than resizes when the keyboard
		// opens.
		this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_password)
		// Injection must come before initViews, which reads the injected analytics field; if
		// getComponent returns null, the fields stay uninitialized.
		Utils.getComponent()?.inject(this)
		Utils.setUpToolbar(this)
		initViews()
	}
}
