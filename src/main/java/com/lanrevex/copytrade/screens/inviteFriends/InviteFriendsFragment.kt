/*
 * Shows the user's referral statistics and a shareable short link to the referral page. After the
 * view is created, a preloader is shown and baseApi.getInfoReferral is called; its answer goes to
 * generateDeepLink, which asks Firebase Dynamic Links for a short link built from the answer's
 * frontUrl and the user profile. Only when that link arrives are the statistics filled in, the
 * link text set and the share button wired. A failure of either request hides the preloader again.
 */
package com.lanrevex.copytrade.screens.inviteFriends

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.lanrevex.copytrade.App
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.ReferralsAnswer
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.copyBuffer
import com.lanrevex.copytrade.utils.showSnapMessage
import kotlinx.android.synthetic.main.fragment_invite_friends.view.*

class InviteFriendsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        toolbarBuilder.enableButtonsToolbar()
        toolbarBuilder.updateToolbarTitle(context?.getString(R.string.my_referral_link))
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preloader is hidden again when the referral request fails, and in both the success
        // and the failure callback of the link request.
        onVisiblePreloader(true)
        // Copies whatever tvDeepLink shows at tap time, so a tap before the link request succeeds
        // copies the text it had before the link was set.
        requireView().tvDeepLink.setOnClickListener {
            copyBuffer(requireView().tvDeepLink.text.toString())
        }
        loadReferralData()
    }

    private fun loadReferralData() {
        // On success, control passes straight to generateDeepLink and the preloader stays visible
        // until one of the link callbacks hides it. On error, the preloader is hidden and the
        // error goes to onError.
        baseApi.getInfoReferral()
                .subscribe(this::generateDeepLink) {
                    onVisiblePreloader(false)
                    onError(it)
                }
    }

    private fun initReferralData(answer: ReferralsAnswer) {
        requireView().tvClients?.text = "${answer.clientsCount}"
        requireView().tvActiveClient?.text = "${answer.activeClientsCount}"
        // The first '$' is a literal currency sign before the template, so a totalProfit of 12.5
        // is shown as "$12.5".
        requireView().tvTotalDeposit?.text = "$${answer.totalProfit}"
    }

    private fun generateDeepLink(answer: ReferralsAnswer) {
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("${answer.frontUrl}copy-trade/?refid=${dataManager.userProfile?.getAppendForLink()}${dataManager.userProfile?.id}"))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.lanrevex.copytrade").build())
                .setGoogleAnalyticsParameters(
                        DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource(App.context.packageName)
                                .setMedium("application")
                                .setCampaign("referral_link")
                                .build()
                )
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnFailureListener { e ->
                    onVisiblePreloader(false)
                    // The view may already be destroyed when the callback runs, so the message is
                    // shown only while a view exists.
                    view?.let { showSnapMessage(it, e.localizedMessage.toString()) }
                    e.printStackTrace()
                }
                .addOnSuccessListener { shortLink ->
                    if (view == null) {
                        // requireView would throw once the view is gone, so in that case only the
                        // preloader is hidden and nothing is bound.
                        onVisiblePreloader(false)
                        return@addOnSuccessListener
                    }
                    // The statistics are filled only here, so a failed link request leaves them
                    // unset even though the referral data loaded.
                    initReferralData(answer)
                    onVisiblePreloader(false)
                    requireView().tvDeepLink?.text = shortLink.shortLink.toString()
                    // This class sets the share listener only after a link exists, so the shared
                    // text always follows a successful link request.
                    requireView().btnShare?.setOnClickListener {
                        AnalyticsUtils.trackCommonEvent("link_referral_share_pressed", null)
                        try {
                            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_invite_friends))
                                // The message is the invite body, a newline, and then the link as
                                // it is shown in tvDeepLink when the button is tapped.
                                putExtra(Intent.EXTRA_TEXT, "${getString(R.string.body_invite_friends)}\n${requireView().tvDeepLink?.text}")
                            }
                            // Any exception from building or starting the chooser is caught and
                            // only printed, so the tap then does nothing visible.
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.title_invite_friends)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

    }


}
