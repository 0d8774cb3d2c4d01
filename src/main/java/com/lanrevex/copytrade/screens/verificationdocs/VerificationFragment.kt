/*
 * Fragment that acts as the view of a verification presenter. It swaps one of five panels inside a
 * scroll view (document list, upload progress, pending, failed, tips) and forwards taps, picker
 * results, permission results and document-list callbacks to the presenter. The presenter is
 * attached in onViewCreated and disconnected in onDestroyView, and it drives the panel changes by
 * calling the show* methods back. The showRejectedInstructions flag decides where the continue
 * button leads. Several callbacks wrap their work in runOnUiThread, so they can be called from a
 * thread other than the main thread.
 */
package com.lanrevex.copytrade.screens.verificationdocs

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.Document
import com.lanrevex.copytrade.model.DocumentList
import com.lanrevex.copytrade.model.FileDoc
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.dialogs.VerificationHelpDialog
import com.lanrevex.copytrade.screens.verificationdocs.adapters.VerificationDocumentsListAdapter
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.showSnapMessage
import com.lanrevex.copytrade.utils.textHtml

import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Serves as the presenter's view and as the listener for the document-list adapter, which calls
 * back here for type selection, upload and delete.
 */
class VerificationFragment : BaseFragment(), VerificationDocsView, VerificationDocumentsListAdapter.VerificationDocumentsListListener {
    /**
     * Created on first access in onViewCreated. Because lazy caches it in the fragment, the same
     * presenter instance is reattached whenever the view is recreated.
     */
    private val presenter by lazy { VerificationPresenter() }
    /**
     * When true, the continue button opens the tips panel first; when false, it goes straight to
     * the document list. It is changed only by needToShowRejectedInstructions.
     */
    private var showRejectedInstructions = true
    /**
     * Nullable because the activity's layout may not contain this id, in which case every use of
     * it is skipped.
     */
    private var ivVerificationHelp: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached before any listener is wired, so button taps always reach an attached
        // presenter.
        presenter.onAttachPresenter(this)
        requireView().findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            presenter.sendSubmit()
        }
        requireView().findViewById<MaterialButton>(R.id.btnContinueTutorial).setOnClickListener {
            // The flag is read at click time, so the most recent needToShowRejectedInstructions
            // call decides the target panel.
            if (showRejectedInstructions) {
                showTipsVerification()
            } else {
                showDocuments()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnResubmitDocuments).setOnClickListener {
            showDocuments()
        }

        // The help icon belongs to the activity's header (SettingsActivity), not this fragment's layout, so it is
        // shown here and hidden again in onDestroyView to avoid leaking into other screens.
        ivVerificationHelp = activity?.findViewById(R.id.ivVerificationHelp)
        ivVerificationHelp?.visibility = View.VISIBLE
        ivVerificationHelp?.setOnClickListener {
            AnalyticsUtils.trackCommonEvent("verification_help", null)
            // This opens the same dialog, under the same tag, as the toolbar help action set up in
            // updateToolbarBlock.
            val verificationHelpDialog = VerificationHelpDialog.newInstance()
            verificationHelpDialog.show(childFragmentManager, "VerificationHelpDialog")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs before inflation and uses getString, so the fragment must already be attached to a
        // context here.
        updateToolbarBlock()
        return inflater.inflate(R.layout.fragment_verification_documents, container, false)
    }

    override fun onResume() {
        super.onResume()
        presenter.checkNotificationEnabled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.disconnect()
        ivVerificationHelp?.visibility = View.GONE
    }

    override fun renderDocumentsForUpload(
        documentSettings: LinkedHashMap<String, DocumentList>,
        selectedDocuments: HashMap<String, Document>,
        uploadedFiles: HashMap<String, File>,
        errors: HashMap<String, String>
    ) {
        // If the activity is gone, nothing is rendered. Each call installs a new adapter and
        // replaces the old one; updateDocuments can only refresh the adapter set here.
        activity?.runOnUiThread {
            requireView().findViewById<RecyclerView>(R.id.rcDocumentsContainer).run {
                layoutManager = LinearLayoutManager(context)
                adapter = VerificationDocumentsListAdapter(
                    documentsList = documentSettings,
                    selectedDocuments = selectedDocuments,
                    uploadedFiles = uploadedFiles,
                    errors = errors,
                    listener = this@VerificationFragment,
                    activity = requireActivity(),
                    dataManager = dataManager
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, including a cancelled picker, is routed to the cancel
        // handler. The presenter matches the requestCode itself.
        if (resultCode == Activity.RESULT_OK) {
            presenter.imagePicked(requestCode, data)
        } else {
            presenter.handleImagePickedCanceled()
        }
    }

    /**
     * Each panel method makes exactly one of the five containers visible and hides the other four.
     * A new panel must be added to all of these methods to keep that rule.
     */
    override fun showDocuments(scrollToBottom: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.flDocumentsContainer).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.flUploadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llPendingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llFailedContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llTipsContainer).visibility = View.GONE
        if (scrollToBottom) {
            // post defers fullScroll until after the next layout pass, so the newly shown list has
            // its real height. Scrolling immediately could stop short of the bottom.
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).post(Runnable {
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(View.FOCUS_DOWN)
            })
        } else {
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
        }
    }

    override fun showPending() {
        requireView().findViewById<LinearLayout>(R.id.flDocumentsContainer).visibility = View.GONE
        requireView().findViewById<View>(R.id.flUploadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llPendingContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llFailedContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llTipsContainer).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
        // The listener is reset every time this panel is shown; the Got it button leaves the
        // screen through the activity's back handling.
        requireView().findViewById<MaterialButton>(R.id.btnGotIt).setOnClickListener {
            activity?.onBackPressed()
        }
        // Rechecks notification state so the pending text and the settings button match the
        // current setting.
        presenter.checkNotificationEnabled()
    }

    override fun enableSubmit() {
        activity?.runOnUiThread {
            requireView().findViewById<MaterialButton>(R.id.btnSubmit).isEnabled = true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request codes in this range are handled by the presenter
        if (requestCode in 1110..1129) {
            (activity as? AppCompatActivity)?.let { activityContext ->
                presenter.handleRequestPermissionsResult(
                    activityContext,
                    this,
                    requestCode
                )
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun updateDocuments() {
        activity?.runOnUiThread {
            // Does nothing until renderDocumentsForUpload has set an adapter, because adapter is
            // null before that.
            requireView().findViewById<RecyclerView>(R.id.rcDocumentsContainer).adapter?.notifyDataSetChanged()
        }
    }

    override fun disableSubmit() {
        activity?.runOnUiThread {
            requireView().findViewById<MaterialButton>(R.id.btnSubmit).isEnabled = false
        }
    }

    override fun showFailedVerification(rejectReason: String) {
        requireView().findViewById<LinearLayout>(R.id.flDocumentsContainer).visibility = View.GONE
        requireView().findViewById<View>(R.id.flUploadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llPendingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llFailedContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llTipsContainer).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
        // An empty reason hides the label rather than showing a blank line; otherwise the reason
        // is set through textHtml.
        if (rejectReason == "") {
            requireView().findViewById<TextView>(R.id.tvRejectReason).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvRejectReason).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvRejectReason).textHtml(rejectReason)
        }
    }

    override fun showTipsVerification() {
        requireView().findViewById<LinearLayout>(R.id.flDocumentsContainer).visibility = View.GONE
        requireView().findViewById<View>(R.id.flUploadingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llPendingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llFailedContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llTipsContainer).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
    }

    override fun showPendingDefaultBlock(pendingTimeMessage: String) {
        // The pending-time text is formatted into the string resource. The settings button is
        // hidden and its listener cleared, so a hidden button holds no stale action.
        requireView().findViewById<TextView>(R.id.tvDescriptionDefault).text =
            getString(R.string.verification_pending_description, pendingTimeMessage)
        requireView().findViewById<MaterialButton>(R.id.btnShowSettings).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btnShowSettings).setOnClickListener(null)
    }

    override fun showPendingNotifyBlock(pendingTimeMessage: String) {
        // This is the variant used when notifications need turning on: the same time text goes
        // into a different resource, and the button opens the system notification settings.
        requireView().findViewById<TextView>(R.id.tvDescriptionDefault).text =
            getString(R.string.verification_pending_description_turn_on, pendingTimeMessage)
        requireView().findViewById<MaterialButton>(R.id.btnShowSettings).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.btnShowSettings).setOnClickListener {
            openNotificationSettings()
        }
    }

    override fun needToShowRejectedInstructions(show: Boolean) {
        // The flag and the button label are updated together, so the label always matches where a
        // tap will lead.
        showRejectedInstructions = show
        if (show) {
            requireView().findViewById<MaterialButton>(R.id.btnContinueTutorial).text =
                getString(R.string.verification_continue)
        } else
            requireView().findViewById<MaterialButton>(R.id.btnContinueTutorial).text =
                getString(R.string.verification_resubmit_documents)
    }

    private fun openNotificationSettings() {
        val intent = Intent()
        // API 26 and later read the package from EXTRA_APP_PACKAGE. Older releases get the package
        // and uid under the "app_package" and "app_uid" extras instead, with the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context?.let { ctx -> ctx.packageName })
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context?.packageName)
            intent.putExtra("app_uid", context?.applicationInfo?.uid)
        }
        // If the fragment is detached and context is null, nothing is started.
        context?.startActivity(intent)
    }

    override fun showError(message: String) {
        // Skipped silently once the view has been destroyed.
        view?.let {
            showSnapMessage(it, message)
        }
    }

    override fun showUpdatedProgressBar(progress: Int) {
        activity?.runOnUiThread {
            val container = requireView().findViewById<View?>(R.id.flUploadingContainer)
            container?.let { c ->
                c.findViewById<ProgressBar?>(R.id.pBar)?.let { pBar ->
                    if (progress > 0 && pBar.progress != progress) {
                        ObjectAnimator.ofInt(pBar, "progress", pBar.progress, progress).apply {
                            duration = 500
                            interpolator = DecelerateInterpolator()
                        }.also {
                            it.start()
                        }

                    } else {
                        pBar.progress = progress
                    }
                }
            }
        }
    }

    override fun showUploading() {
        // Resets the bar before the panel becomes visible, so progress from an earlier upload
        // never flashes on screen.
        showUpdatedProgressBar(0)
        requireView().findViewById<LinearLayout>(R.id.flDocumentsContainer).visibility = View.GONE
        requireView().findViewById<View>(R.id.flUploadingContainer).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llPendingContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llFailedContainer).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llTipsContainer).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
    }

    override fun onClickDocumentType(documentListType: String, document: Document) {
        // Passes the list key and the chosen document straight to the presenter.
        presenter.handleClickDocumentType(documentListType, document)
    }

    override fun onClickDocumentUpload(fileDoc: FileDoc) {
        (activity as? AppCompatActivity)?.let { activityContext ->
            presenter.takePhoto(activityContext, this, fileDoc)
        }
    }

    override fun onClickDocumentDelete(fileDoc: FileDoc) {
        // Deletion is left to the presenter; the list changes only when the presenter calls
        // updateDocuments or renders again.
        presenter.deleteFile(fileDoc)
    }

    private fun updateToolbarBlock() {
        // The toolbar help action repeats the header icon's handler: it tracks the same
        // "verification_help" event and opens the same dialog. A change to one should be made in
        // both places.
        with(toolbarBuilder) {
            updateToolbarTitle(getString(R.string.verification_request))
            enableShadowAppbar(false)
            enableButtonsToolbar(R.id.action_shop_help) {
                AnalyticsUtils.trackCommonEvent("verification_help", null)
                val verificationHelpDialog = VerificationHelpDialog.newInstance()
                verificationHelpDialog.show(childFragmentManager, "VerificationHelpDialog")
            }
        }
    }
}
