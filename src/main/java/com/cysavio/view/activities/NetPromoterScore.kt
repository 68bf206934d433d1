/*
 * Runs a three-page score survey by switching view visibility: a first page of numeric rating
 * views, a second page with a feedback field, and a third thank-you page. Every click arrives in
 * onClick, which first handles navigation by view id and then checks whether the tapped view is
 * one of the rating children, highlighting it and storing its number in selectedRating. Completing
 * the survey sends the rating and feedback through OrderViewModel and closes the screen once the
 * result is SUCCESS. onCreate injects the analytics helpers and creates the view model before any
 * listener can fire.
 */
package com.cysavio.view.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.classes.others.FirebaseAnalyticsHelper
import com.cysavio.model.UserItem
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import app.network.callbacks.OrderViewModel
import app.api.entities.ResultStatus
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_net_promoter_score.*

class NetPromoterScore : AppCompatActivity(), View.OnClickListener {

    private var viewModel: OrderViewModel? = null
    private var user: UserItem? = null
    // Stays null until a rating view is tapped; it gates leaving the first page and decides
    // whether completing the survey sends anything.
    private var selectedRating: Int? = null

    @Inject
    lateinit var googleAnalyticsProvider: FirebaseAnalyticsHelper

    @Inject
    lateinit var analytics: AnalyticsTracker

    // Makes this activity the listener of every child of fistPageLayout so rating taps reach
    // onClick; resetRatingViews and onClick cast these children to TextView.
    private fun bindFirstPageClicks() {
        for (i in 0 until fistPageLayout.childCount) {
            fistPageLayout.getChildAt(i).setOnClickListener(this)
        }
    }

    private fun initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        user = StorageUtils.getUser()
    }

    // Observes the returned result with this activity's lifecycle: SUCCESS shows a message and
    // finishes, ERROR toasts the "message" field of the JSON body, and other statuses are ignored.
    private fun submitSurvey(rating: Int, feedback: String) {
        this.viewModel?.submitSurvey(rating, feedback)?.observe(this, Observer { result ->
            when (result.status) {
                ResultStatus.SUCCESS -> {
                    Utils.showMessage(applicationContext, R.string.text_survey_submitted_successfully)
                    finish()
                }
                ResultStatus.ERROR -> {
                    Toast.makeText(
                        this@NetPromoterScore, result.json?.get("message")?.asString,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {
                }

            }

        })
    }

    private fun highlightRating(view: TextView) {
        view.setBackgroundResource(R.drawable.rating_ring_on_click);
        view.setTextColor(Color.WHITE)
    }

    // Puts every rating child back to the plain ring and default colour, so that after
    // highlightRating only one rating looks selected.
    private fun resetRatingViews() {
        for (i in 0 until fistPageLayout.childCount) {
            val view = fistPageLayout.getChildAt(i) as TextView
            view.setBackgroundResource(R.drawable.rating_ring)
            view.setTextColor(resources.getColor(R.color.color_default_nps))
        }
    }

    override fun onClick(v: View) {
        // Read on every click but used only by the completion branch.
        val feedback: String = editTextFeedback.getText().toString()

        when (v.id) {

            R.id.btnNextToSecondPage -> {
                // Moving on from the first page requires a rating to have been tapped first.
                if (selectedRating != null) {
                    lNpsFirstPage.setVisibility(View.GONE)
                    constraintSecond.setVisibility(View.VISIBLE)
                    googleAnalyticsProvider.logEvent("select_next")
                } else Utils.showMessage(applicationContext, R.string.text_rate_nps_survey)
            }

            R.id.btnNextToLastPage -> {
                constraintSecond.setVisibility(View.GONE)
                clThird.setVisibility(View.VISIBLE)

                Utils.setImage(applicationContext,
                    ivThankYouPage,
                    "https://cdn.example/web_platform/nps/image.png")
            }

            R.id.btnCompleteSurvey -> {
                // The survey is sent only when a rating exists; the button is disabled afterwards
                // whichever way this goes, so a second tap cannot send it again.
                selectedRating?.apply {
                    submitSurvey(this, feedback)
                }
                btnCompleteSurvey.isEnabled = false
                btnCompleteSurvey.setBackgroundColor(resources.getColor(R.color.dark_grey))
                googleAnalyticsProvider.logEvent("select_complete")
                // With no rating there is nothing to send, so the screen closes at once; with a
                // rating, closing waits for SUCCESS in submitSurvey.
                if (selectedRating == null) finish()
            }

            R.id.tvBackToSecondPage -> {
                clThird.setVisibility(View.GONE)
                constraintSecond.setVisibility(View.VISIBLE)
            }

            R.id.tvBackToNotificationBar -> {
                lNpsFirstPage.setVisibility(View.GONE)
                // Passes this screen's intent extras on to MainActivity.
                val intent = Intent(this , MainActivity::class.java)
                getIntent().getExtras()?.let { intent.putExtras(it) }
                startActivity(intent);
            }

            R.id.tvBackToFirstPage -> {
                constraintSecond.setVisibility(View.GONE)
                lNpsFirstPage.setVisibility(View.VISIBLE)
            }

        }

        // Highlight the tapped rating and remember its value
        for (i in 0 until fistPageLayout.childCount) {
            resetRatingViews()
            // Navigation button clicks also reach this loop but match no rating child, so they
            // leave selectedRating unchanged.
            if (v === fistPageLayout.getChildAt(i)) {
                val view = fistPageLayout.getChildAt(i) as TextView
                highlightRating(view)
                btnNextToSecondPage.setBackgroundResource(R.color.colorAccent)

                // The rating comes from the label text, so a view showing "7" sets selectedRating
                // to 7 and logs rate_value "7"; labels must be plain integers or parseInt throws.
                selectedRating = Integer.parseInt(view.text.toString())
                val params = ParametersBuilder().apply {
                    param("rate_value", selectedRating.toString())
                }
                googleAnalyticsProvider.logEventWithParams("rate_NPS", params)
                break
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_promoter_score)
        // Injection must come before any click, since onClick uses the injected
        // googleAnalyticsProvider.
        Utils.getComponent()?.inject(this)
        initViewModel()
        tvBackToFirstPage.setOnClickListener(this)
        btnNextToSecondPage.setOnClickListener(this)
        tvBackToSecondPage.setOnClickListener(this)
        btnNextToLastPage.setOnClickListener(this)
        tvBackToNotificationBar.setOnClickListener(this)
        btnCompleteSurvey.setOnClickListener(this)
        fistPageLayout.setOnClickListener(this)

        bindFirstPageClicks()
    }
}
