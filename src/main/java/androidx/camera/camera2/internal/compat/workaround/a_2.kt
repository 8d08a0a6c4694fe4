package androidx.camera.camera2.internal.compat.workaround

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResultCallback
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.YuvToJpegProcessor
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.CancellationSignal
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentKt
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.SpecialEffectsController
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

import callback.ConsentFormCallback

import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.amazon.device.ads.DTBMRAIDCloseButtonListener
import com.android.billingclient.api.Purchase
import com.applovin.exoplayer2.c.i_2
import com.applovin.exoplayer2.i.c_2
import com.applovin.exoplayer2.i.d_2
import com.applovin.exoplayer2.i.k_2
import com.applovin.exoplayer2.m.m_2
import com.applovin.impl.privacy.dialog.c
import com.quatevio.gptapp.HomeFragment
import com.quatevio.gptapp.ApiClient
import com.quatevio.gptapp.NoOpImageEditCallback
import com.quatevio.gptapp.ImageEditFragment
import com.quatevio.gptapp.AppLog
import com.quatevio.gptapp.TextToolsStep1Fragment
import com.quatevio.gptapp.TextToolsStep3Fragment
import com.quatevio.gptapp.ImageAnalyzeFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationBarView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.google.mlkit.vision.common.InputImage

import java.io.IOException
import java.net.HttpURLConnection

import listener.FragmentResultCallback

import org.json.JSONException
import org.json.JSONObject

import app.chat.ImageUtil
import app.chat.ConsentHolder
import util.AppUtils

/** Forwards each callback to [target]; [kind] selects which behaviour applies. */
@Suppress("UNCHECKED_CAST")
class a_2(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : CallbackToFutureAdapter.Resolver<Any?>, InputConnectionCompat.OnCommitContentListener,
    FragmentResultListener, CancellationSignal.OnCancelListener, NavigationBarView.OnItemSelectedListener,
    DTBMRAIDCloseButtonListener, com.applovin.exoplayer2.e.a_2.d_2, i_2.a_2<i_2>, m_2.b_2.a_2, c.a_2,
    OnCompleteListener<Any?>, ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ActivityResultCallback<Uri?>, TextToolsStep3Fragment.PurchaseAcknowledgedListener,
    SynchronizationGuard.CriticalSection<Any?>, AccessibilityViewCommand, CanvasCompat.CanvasOperation,
    Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?> {

    /**
     * Both reads use !!, so this throws if ConsentHolder.consentInformation has not been set.
     */
    override fun onConsentInfoUpdateSuccess() {
        val mainActivity = target as Activity
        val consentStatus = ConsentHolder.consentInformation!!.consentStatus
        AppLog.info("ConsentUtil", "GDPR consent state updated: $consentStatus")
        // An available form is always loaded whatever the status. Without a form, OBTAINED only
        // warns, REQUIRED is reported as an error, and any other status gets just the info line
        // above.
        if (ConsentHolder.consentInformation!!.isConsentFormAvailable) {
            // UMP takes the success listener first, then the failure listener.
            UserMessagingPlatform.loadConsentForm(mainActivity, ConsentFormCallback(9), ConsentFormCallback(10))
        } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            AppLog.warn("ConsentUtil",
                "A consent form was not available. Status: $consentStatus")
        } else if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            AppLog.reportError("ConsentUtil", "No Consent Form Available",
                "A consent form was not available. Status: $consentStatus")
        }
    }

    override fun onFlowCompleted(status: com.applovin.impl.privacy.a.a_2?) {
        c.d(target as c?, status)
    }

    override fun onPurchaseAcknowledged(result: com.android.billingclient.api.c) {
        val purchase = target as Purchase
        // Only code 0 counts as success; any other code is reported with both result fields.
        if (result.a == 0) {
            AppLog.info("GooglePlayInterface", "Purchase acknowledgement successful.")
            // Throws if the purchase lists no products; only the first product decides the branch
            // below.
            val productId = purchase.a()[0] as String
            // Subscriptions are not posted here; only one-time products are recorded on the
            // server.
            if (!AppUtils.isSubscriptionId(productId)) {

                // Record the one-time purchase on the server.
                val purchaseToken = purchase.d()
                // Only JSONException from building the body is caught; anything else propagates to
                // the caller.
                try {
                    ApiClient.postJson(
                        "https://backend.example/api/a2s/play_transactions/record_one_time_purchase",
                        JSONObject().put("package", ApiClient.appContext.packageName)
                            .put("token", purchaseToken)
                            .put("product_id", productId),
                        false,
                        NoOpImageEditCallback()
                    )
                } catch (e: JSONException) {
                    AppUtils.logUnexpectedJson("API", e)
                }
            }
        } else {
            AppLog.reportError("GooglePlayInterface", "Purchase Ack Failure",
                "Purchase acknowledgement failed with code " + result.a + " / " + result.b)
        }
    }

    override fun useCustomButtonUpdated() {
        val _this = target as ApsInterstitialActivity
        // Posting to the main looper runs the update on the UI thread, whichever thread calls
        // this.
        Handler(Looper.getMainLooper()).post(androidx.camera.core.impl.i_2(_this, 5))
    }

    override fun releaseOutputBuffer(outputBuffer: i_2) {
        // Kind 6 goes through c_2's helper; every other kind treats target as d_2.
        when (this.kind) {
            6 -> c_2.a(target as c_2?, outputBuffer as k_2?)
            else -> (target as d_2).releaseOutputBuffer(outputBuffer as k_2?)
        }
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        FragmentKt.a(target as FragmentResultCallback?, requestKey, result)
    }

    override fun onDefaultDisplayChanged(changedDisplay: Display?) {
        m_2.a(target as m_2?, changedDisplay)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Kind 3 defers to NavigationUI; every other kind treats target as a HomeFragment.
        when (this.kind) {
            3 -> {
                return NavigationUI.e(target as NavController?, item)
            }
            else -> {
                val home = target as HomeFragment
                home.activity!!.supportFragmentManager
                // All four tabs replace the same container, so each swaps out whichever fragment
                // is showing. An id not listed changes nothing.
                when (item.itemId) {
                    2131362163 -> {
                        AppLog.debug("HomeFragment", "Chat Selected.")
                        home.navFragmentManager.beginTransaction()
                            .replace(2131362170, home.chat)
                            .commit()
                    }
                    2131362164 -> {
                        AppLog.debug("HomeFragment", "Examples Selected.")
                        home.navFragmentManager.beginTransaction()
                            .replace(2131362170, home.examples)
                            .commit()
                    }
                    2131362165 -> {
                        AppLog.debug("HomeFragment", "Images Selected.")
                        home.navFragmentManager.beginTransaction()
                            .replace(2131362170, home.images)
                            .commit()
                    }
                    2131362166 -> {
                        AppLog.debug("HomeFragment", "Text Selected.")
                        home.navFragmentManager.beginTransaction()
                            .replace(2131362170, home.textTools)
                            .commit()
                    }
                }
                item.itemId
                // Returns true for any id, so the bar marks the item selected even when no
                // fragment was swapped.
                return true
            }
        }
    }

    override fun then(o: Any?): Task<Any?> {
        // Kind 27 continues a fetch response; every other kind treats target as an
        // HttpURLConnection for the realtime client.
        when (kind) {
            27 -> {
                return ConfigFetchHandler.b(target as ConfigFetchHandler.FetchResponse?, o as ConfigContainer?) as Task<Any?>
            }
        }
        return ConfigRealtimeHttpClient.a(target as HttpURLConnection?, o as InstallationTokenResult?) as Task<Any?>
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Kinds 0 to 4 are mapped explicitly; 5 and above all fall to YuvToJpegProcessor.
        when (this.kind) {
            0 -> {
                return WaitForRepeatingRequestStart.a(target as WaitForRepeatingRequestStart?, completer)
            }
            1 -> {
                return CameraRepository.a(target as CameraRepository?, completer)
            }
            2 -> {
                return DeferrableSurface.b(target as DeferrableSurface?, completer)
            }
            3 -> {
                return LiveDataObservable.d(target as LiveDataObservable<Any?>?, completer)
            }
            4 -> {
                return Futures.a(target as ListenableFuture<Any?>?, completer)
            }
            else -> {
                return YuvToJpegProcessor.a(target as YuvToJpegProcessor?, completer)
            }
        }
    }

    /**
     * Ignores kind; target must always be a Task here.
     */
    override fun then(task: Task<Any?>): Any? {
        return FirebaseRemoteConfig.h(target as Task<*>?, task)
    }

    override fun execute(): Any? {
        // Kinds 20 to 22 are mapped explicitly; any other kind runs WorkInitializer.
        when (this.kind) {
            20 -> return (target as ClientHealthMetricsStore).loadClientMetrics()
            21 -> return (target as EventStore).cleanUp()
            22 -> return Uploader.i(target as Uploader?)
            else -> return WorkInitializer.a(target as WorkInitializer?)
        }
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as com.applovin.exoplayer2.e.p_2).an(timeUs)
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(target as SpecialEffectsController.Operation?)
    }

    /**
     * The flag is set whether the review task succeeded or failed. apply() writes asynchronously,
     * so a read straight after may not see it on disk yet.
     */
    override fun onComplete(task: Task<Any?>) {
        val prefs = target as SharedPreferences
        AppLog.info("AppUtil", "Review flow finished.")
        prefs.edit().putBoolean("review_left", true).apply()
    }

    override fun run(canvas: Canvas) {
        MaskableFrameLayout.a(target as MaskableFrameLayout?, canvas)
    }

    override fun onActivityResult(result: Uri?) {
        // Kind 14 feeds the analyze screen, 15 the edit screen, and any other kind the step-one
        // text screen.
        when (this.kind) {
            14 -> {
                val imageAnalyze = target as ImageAnalyzeFragment
                // A null Uri means nothing was picked; each branch then only logs.
                if (result != null) {
                    AppLog.debug("ImageAnalyzeFragment", "Selected Image URI: $result")
                    try {
                        val bitmap = ImageUtil.loadBitmapFromUri(imageAnalyze.hostContext, result)
                        // The bitmap is stored on the fragment before the preview is set, so the
                        // image view shows the stored copy.
                        imageAnalyze.previewBitmap = bitmap
                        AppLog.info("ImageAnalyzeFragment",
                            "Bitmap Width and Height: " + bitmap.width + ", " + bitmap.height)
                        imageAnalyze.setViewState(2)
                        // Pass the Bitmap to the image view
                        imageAnalyze.imagePreview.setImageBitmap(imageAnalyze.previewBitmap)
                    } catch (e: IOException) {
                        // Only IOException is caught; other decode failures propagate to the
                        // caller.
                        AppLog.reportException("ImageAnalyzeFragment", "Can't Decode Chosen Image",
                            "Can't decode image chosen by user.", e)
                        AppUtils.showToast(imageAnalyze.hostContext,
                            imageAnalyze.getString(2132017898) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("ImageAnalyzeFragment", "No image selected")
                }
            }
            15 -> {
                val imageEdit = target as ImageEditFragment
                if (result != null) {
                    AppLog.debug("ImageEditFragment", "Selected Image URI: $result")
                    try {
                        val bitmap = ImageUtil.loadBitmapFromUri(imageEdit.hostContext, result)
                        // Cropping happens before the reset, so resetToOriginal starts from the
                        // square image.
                        imageEdit.originalBitmap = ImageUtil.cropToSquare(bitmap)
                        imageEdit.resetToOriginal()
                    } catch (e: IOException) {
                        AppLog.reportException("ImageEditFragment", "Can't Decode Chosen Image",
                            "Can't decode image chosen by user.", e)
                        AppUtils.showToast(imageEdit.hostContext,
                            imageEdit.getString(2132017898) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("ImageEditFragment", "No image selected")
                }
            }
            else -> {
                val step1 = target as TextToolsStep1Fragment
                if (result != null) {
                    AppLog.debug("TextToolsStep1", "Selected Image URI: $result")
                    try {
                        // fromFilePath reads the content Uri and throws IOException if it cannot,
                        // which the handler below reports.
                        val image = InputImage.fromFilePath(step1.hostContext, result)
                        step1.scanImage(image, false)
                    } catch (e: IOException) {
                        AppLog.reportException("TextToolsStep1", "Can't Process Chosen Image",
                            "Can't processs image chosen by user.", e)
                        AppUtils.showToast(step1.hostContext,
                            step1.getString(2132017898) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("TextToolsStep1", "No image selected")
                }
            }
        }
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        return BottomSheetDragHandleView.a(target as BottomSheetDragHandleView?, view, arguments)
    }

    override fun onCommitContent(inputContentInfo: InputContentInfoCompat, i: Int, bundle: Bundle?): Boolean {
        return InputConnectionCompat.a(target as View?, inputContentInfo, i, bundle)
    }
}
