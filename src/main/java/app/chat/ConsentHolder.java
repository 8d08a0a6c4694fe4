/*
 * Static slots for the consent state and form; HomeClickListener treats a null consentForm as not
 * ready.
 */
package app.chat;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

public final class ConsentHolder {
    public static ConsentInformation consentInformation;
    public static ConsentForm consentForm;
}
