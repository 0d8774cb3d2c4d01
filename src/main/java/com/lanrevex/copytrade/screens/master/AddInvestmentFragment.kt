/*
 * Shows the screen for adding money to an existing copy-trading subscription. It shows the master
 * passed in argumentObject2 and pre-fills the amount with the recommended figure from the
 * CheckAddInvestmentAnswer in argumentObject. A text listener keeps a dollar prefix on the input
 * and previews the resulting balance. Confirming posts the amount, sends analytics and fetches the
 * master list again, then swaps this screen for the performance details of the matching master.
 */
package com.lanrevex.copytrade.screens.master

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanrevex.copytrade.R
import com.lanrevex.copytrade.model.CheckAddInvestmentAnswer
import com.lanrevex.copytrade.model.MyMaster
import com.lanrevex.copytrade.screens.StartActivity
import com.lanrevex.copytrade.screens.base.BaseFragment
import com.lanrevex.copytrade.screens.base.BaseView
import com.lanrevex.copytrade.screens.perfomance.MyPerformanceDetailsFragment
import com.lanrevex.copytrade.utils.AnalyticsUtils
import com.lanrevex.copytrade.utils.DecimalDigitsInputFilter
import com.lanrevex.copytrade.utils.Utils
import com.lanrevex.copytrade.utils.onChange
import kotlinx.android.synthetic.main.fragment_add_invesment.*
import org.json.JSONObject

class AddInvestmentFragment:BaseFragment(){


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        toolbarBuilder.updateToolbarTitle(getString(R.string.addInvestment))
        toolbarBuilder.enableToolbarButtonBack(true)
        toolbarBuilder.enableShadowAppbar(false)
        return inflater.inflate(R.layout.fragment_add_invesment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the check answer there is nothing to pre-fill, so it navigates to the copier
        // area and returns before any cast of argumentObject.
        if (argumentObject == null) {
            rootActivity.onNavigateAction(R.id.menu_copier_area)
            return
        }

        rootView.setOnClickListener { Utils.hideKeyBoard(rootActivity) }

        if(argumentObject != null && argumentObject2 is MyMaster)
        {
            tvSubscribeMasterNick.text = (argumentObject2 as MyMaster).nickname
            Utils.loadCircleImage(ivSubscribeMasterAva,(argumentObject2 as MyMaster).avatarUrl, rootActivity,true)
        }

        val params = hashMapOf<String,Any>()
        params += "af_content_type" to "add_investment"
        params += "af_content_id" to (argumentObject2 as MyMaster).nickname
        AnalyticsUtils.trackCommonEvent("af_content_view", HashMap(params))
        btnConfirm.setOnClickListener {
            btnConfirm.isEnabled = false
            // Drops the first character, which the listener keeps as '$', so "$150.5" becomes
            // "150.5"; the button is disabled while the field is empty.
            val addValue = etInvestAmount.text?.subSequence(1,etInvestAmount.text?.length ?:0).toString()
            // A field holding only "$" gives an empty string here and sends 0.
            val value =if(addValue.isEmpty()) 0F else (etInvestAmount.text?.subSequence(1,etInvestAmount.text?.length ?:0)).toString().toFloat()
            // The button was disabled just before and is re-enabled in doOnTerminate, so repeated
            // taps cannot start a second request while one is running.
            baseApi.addInvestment((argumentObject2 as MyMaster).masterId, value)
                .doOnSubscribe { onVisiblePreloader(true) }
                .doOnTerminate { onVisiblePreloader(false)
                    btnConfirm.isEnabled = true
                }
                .flatMap {

                    val myMaster = (argumentObject2 as MyMaster)!!
                    val check = argumentObject as CheckAddInvestmentAnswer
                    AnalyticsUtils.trackAmplitudeEvent(
                            "add_investment", JSONObject(
                            HashMap(hashMapOf(
                                    "master_id" to myMaster.masterId,
                                    "master_risk" to myMaster.riskScore,
                                    "subscribe_type" to if(myMaster.volumeRatio == 0) "proportional" else ((myMaster.volumeRatio ?: 0) / 100).toString(),
                                    "amount" to value,
                                    "balance_after" to (check.accountBalance + value),
                                    "balance_before" to check.accountBalance,
                                    "is_recommended_amount" to (value == check.recommendedAmount),
                                    "is_greater" to (value > check.recommendedAmount),
                                    "recommended_amount" to check.recommendedAmount
                            )).toMap())

                    )
                    // The chain switches to the refreshed master list, so the subscriber below
                    // gets that list rather than the add result.
                    baseApi.getMyMastersList()
                }
                .subscribe({ list ->

                    val myMaster = (argumentObject2 as MyMaster)!!
                    val params = hashMapOf<String,Any>()
                    params += "master_account" to myMaster.masterId
                    params += "amount" to value
                    AnalyticsUtils.trackCommonEvent("add_investment", params)

                    // Picks the entry with the same masterId, pops this screen off the back stack
                    // and opens its details with the full list; if nothing matches, the screen
                    // stays and only the wallet is refreshed.
                    for(item in list ){
                        if(item.masterId == (argumentObject2 as MyMaster).masterId)
                        {
                            val masterItem = item
                            requireFragmentManager().popBackStack()
                            val nextFragment =  MyPerformanceDetailsFragment()
                            nextFragment.addArguments(masterItem, list)
                            (this as BaseView).onAttachInnerFragment(nextFragment)
                            break
                        }
                    }
                    (rootActivity as? StartActivity)?.updateWallet()

                }, { e-> onError(e) }
                )
        }



        val freeBalance = (argumentObject as CheckAddInvestmentAnswer).accountBalance
        val advice: Float = (argumentObject as CheckAddInvestmentAnswer).recommendedAmount
        val wallet = (argumentObject as CheckAddInvestmentAnswer).wallet.balance.toFloat()
        etInvestAmount.filters= arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 2))

        etInvestAmount.onChange{ _: Int, s: String ->

            tlInvestAmount.error=""
            if(s.isEmpty())
            {
                btnConfirm.isEnabled = false
                return@onChange
            }

            // The amount is always shown with a leading dollar sign
            var addValue = 0F
            // A first character without '$' is re-set with the prefix, which fires this listener
            // again; the cursor goes after the last character, e.g. "5" becomes "$5" with
            // selection 2.
            if(s[0] != '$') {
                etInvestAmount.setText("$$s")
                etInvestAmount.setSelection(s.length + 1)
                addValue=s.toFloat()
            }else{
                // A lone decimal point with no digits cannot be parsed, so the field is cleared
                // instead.
                if(s == "." || s== "$.")
                {
                    etInvestAmount.setText("")
                    return@onChange
                }
                else {
                    // Strips the '$'; a bare "$" leaves addValue at 0.
                    if(s.subSequence(1,etInvestAmount.text!!.length).toString().isNotEmpty())
                        addValue = s.subSequence(1,etInvestAmount.text!!.length).toString().toFloat()
                }
            }
            // Previews the balance after the addition, e.g. free balance 500 plus 150 shows 650.
            val sum = freeBalance + addValue
            tvInvestmentNote.text =  String.format(getString(R.string.addInvestmentNote), sum)
            btnConfirm.isEnabled = true


        }
        // Setting the text fires the listener once, so the dollar prefix, the balance note and the
        // button state are in place before the user types, e.g. advice 100.0 shows "$100.0".
        etInvestAmount.setText("$${advice}")
        // The helper line shows the wallet balance taken from the check answer.
        tlInvestAmount.helperText = "$wallet USD"
    }
}
