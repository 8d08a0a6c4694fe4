/*
 * Serves as six listener types at once: bottom navigation selection, Task completion, consent-info
 * update success, an activity result carrying a picked Uri, and two TextToolsStep3Fragment
 * listener interfaces. The callback that gets invoked decides what target must be. Consent success
 * needs an Activity, purchase acknowledgement a Purchase, navigation a HomeFragment, and task
 * completion a SharedPreferences. Only onActivityResult reads kind, choosing among the analyze,
 * edit and step-one text screens. If target does not match the callback that fires, the cast at
 * the top of that method throws ClassCastException before anything else runs.
 */
package androidx.camera.camera2.internal.compat.workaround

import com.quatevio.gptapp.R
import android.app.Activity
import android.content.SharedPreferences
import android.net.Uri
import android.view.MenuItem

import androidx.activity.result.ActivityResultCallback

import callback.ConsentFormCallback

import com.android.billingclient.api.Purchase
import com.quatevio.gptapp.HomeFragment
import com.quatevio.gptapp.ApiClient
import com.quatevio.gptapp.NoOpImageEditCallback
import com.quatevio.gptapp.ImageEditFragment
import com.quatevio.gptapp.AppLog
import com.quatevio.gptapp.TextToolsStep1Fragment
import com.quatevio.gptapp.TextToolsStep3Fragment
import com.quatevio.gptapp.ImageAnalyzeFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationBarView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.mlkit.vision.common.InputImage

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import app.chat.ImageUtil
import app.chat.ConsentHolder
import app.chat.AppUtils

/** Forwards each callback to [target]; [kind] selects which behaviour applies. */
@Suppress("UNCHECKED_CAST")
class ListenerDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : NavigationBarView.OnItemSelectedListener,
    OnCompleteListener<Any?>, ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ActivityResultCallback<Uri?>, TextToolsStep3Fragment.PurchaseAcknowledgedListener,
    TextToolsStep3Fragment.TextEntryListener {

    /**
     * Both reads use !!, so this throws if ConsentHolder.consentInformation has not been set.
     */
    override fun onConsentInfoUpdateSuccess() {
        // The Activity is only used as the host argument for loadConsentForm below.
        val mainActivity = target as Activity
        // The status is read once into a local, so the log line and the OBTAINED and REQUIRED
        // checks all see the same value.
        val consentStatus = ConsentHolder.consentInformation!!.consentStatus
        AppLog.log("ConsentUtil", "GDPR consent state updated: $consentStatus")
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
            AppLog.error("ConsentUtil", "No Consent Form Available",
                "A consent form was not available. Status: $consentStatus")
        }
    }

    /**
     * target must be the Purchase whose acknowledgement this result reports. The fields a and b of
     * result are only compared and logged, never stored.
     */
    override fun onPurchaseAcknowledged(result: com.android.billingclient.api.c) {
        val purchase = target as Purchase
        // Only code 0 counts as success; any other code is reported with both result fields.
        if (result.a == 0) {
            // This line is logged for subscriptions and one-time products alike; for a
            // subscription the method ends right after it.
            AppLog.log("GooglePlayInterface", "Purchase acknowledgement successful.")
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
                    // The exception can only come from the put calls that build the body, so on
                    // this path postJson is never called and nothing is sent.
                    AppUtils.logUnexpectedJson("API", e)
                }
            }
        } else {
            // Both result fields are joined with " / ", so code 5 with detail text X is logged as
            // "failed with code 5 / X".
            AppLog.error("GooglePlayInterface", "Purchase Ack Failure",
                "Purchase acknowledgement failed with code " + result.a + " / " + result.b)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val home = target as HomeFragment
        home.activity!!.supportFragmentManager
        // All four tabs replace the same container, so each swaps out whichever fragment
        // is showing. An id not listed changes nothing.
        when (item.itemId) {
            // Each branch hands over the fragment instance HomeFragment already holds. Returning
            // to a tab shows that same object again, not a new one.
            R.id.navigation_chat -> {
                AppLog.debug("HomeFragment", "Chat Selected.")
                home.childFragments.beginTransaction()
                    .replace(R.id.chat_container, home.chatFragment)
                    .commit()
            }
            R.id.navigation_explore -> {
                AppLog.debug("HomeFragment", "Examples Selected.")
                home.childFragments.beginTransaction()
                    .replace(R.id.chat_container, home.exploreFragment)
                    .commit()
            }
            R.id.navigation_images -> {
                AppLog.debug("HomeFragment", "Images Selected.")
                home.childFragments.beginTransaction()
                    .replace(R.id.chat_container, home.toolsFragment)
                    .commit()
            }
            R.id.navigation_text_tools -> {
                AppLog.debug("HomeFragment", "Text Selected.")
                home.childFragments.beginTransaction()
                    .replace(R.id.chat_container, home.textToolsFragment)
                    .commit()
            }
        }
        // Returns true for any id, so the bar marks the item selected even when no
        // fragment was swapped.
        return true
    }

    /**
     * The flag is set whether the review task succeeded or failed. apply() writes asynchronously,
     * so a read straight after may not see it on disk yet.
     */
    override fun onComplete(task: Task<Any?>) {
        // The task itself is never read, so its result or exception plays no part in what is
        // written.
        val prefs = target as SharedPreferences
        AppLog.log("AppUtil", "Review flow finished.")
        // This callback only ever writes true under review_left; it has no path that sets the flag
        // to false.
        prefs.edit().putBoolean("review_left", true).apply()
    }

    override fun onActivityResult(result: Uri?) {
        // Kind 14 feeds the analyze screen, 15 the edit screen, and any other kind the step-one
        // text screen.
        when (this.kind) {
            14 -> {
                val imageAnalyze = target as ImageAnalyzeFragment
                // A null Uri means nothing was picked; each branch then only logs.
                if (result != null) {
                    // The Uri is logged before decoding, so a pick that later fails to decode
                    // still leaves its Uri in the debug log.
                    AppLog.debug("ImageAnalyzeFragment", "Selected Image URI: $result")
                    try {
                        val bitmap = ImageUtil.loadBitmapFromUri(imageAnalyze.activity, result)
                        // The bitmap is stored on the fragment before the preview is set, so the
                        // image view shows the stored copy.
                        imageAnalyze.previewBitmap = bitmap
                        AppLog.log("ImageAnalyzeFragment",
                            "Bitmap Width and Height: " + bitmap.width + ", " + bitmap.height)
                        imageAnalyze.setViewState(2)
                        // Pass the Bitmap to the image view
                        imageAnalyze.imagePreview.setImageBitmap(imageAnalyze.previewBitmap)
                    } catch (e: IOException) {
                        // Only IOException is caught; other decode failures propagate to the
                        // caller.
                        AppLog.error("ImageAnalyzeFragment", "Can't Decode Chosen Image",
                            "Can't decode image chosen by user.", e)
                        // The toast is the unexpected_error string, a space, then the exception's
                        // localized message. If that message is null, Kotlin string concatenation
                        // shows the word null.
                        AppUtils.showToast(imageAnalyze.activity,
                            imageAnalyze.getString(R.string.unexpected_error) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("ImageAnalyzeFragment", "No image selected")
                }
            }
            15 -> {
                // Kind 15 needs an ImageEditFragment. Unlike kind 14, it keeps only the cropped
                // bitmap, not the bitmap as picked.
                val imageEdit = target as ImageEditFragment
                if (result != null) {
                    AppLog.debug("ImageEditFragment", "Selected Image URI: $result")
                    try {
                        val bitmap = ImageUtil.loadBitmapFromUri(imageEdit.activity, result)
                        // Cropping happens before the reset, so resetToOriginal starts from the
                        // square image.
                        imageEdit.originalBitmap = ImageUtil.cropToSquare(bitmap)
                        imageEdit.resetToOriginal()
                    } catch (e: IOException) {
                        AppLog.error("ImageEditFragment", "Can't Decode Chosen Image",
                            "Can't decode image chosen by user.", e)
                        AppUtils.showToast(imageEdit.activity,
                            imageEdit.getString(R.string.unexpected_error) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("ImageEditFragment", "No image selected")
                }
            }
            else -> {
                // Every kind other than 14 or 15 ends up here, so a dispatcher built with another
                // kind and a different target fails at this cast.
                val step1 = target as TextToolsStep1Fragment
                if (result != null) {
                    AppLog.debug("TextToolsStep1", "Selected Image URI: $result")
                    try {
                        // fromFilePath reads the content Uri and throws IOException if it cannot,
                        // which the handler below reports.
                        val image = InputImage.fromFilePath(step1.activity, result)
                        // The picked image goes straight to scanImage. No bitmap is stored on the
                        // fragment, unlike the two image screens above.
                        step1.scanImage(image, false)
                    } catch (e: IOException) {
                        AppLog.error("TextToolsStep1", "Can't Process Chosen Image",
                            "Can't processs image chosen by user.", e)
                        AppUtils.showToast(step1.activity,
                            step1.getString(R.string.unexpected_error) + " "
                                    + e.localizedMessage)
                    }
                } else {
                    AppLog.debug("TextToolsStep1", "No image selected")
                }
            }
        }
    }
}
