package app.chat;

import android.view.View;
import android.webkit.WebView;

import com.quatevio.gptapp.WakeWordListener;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.firebase.installations.FirebaseInstallations;
import com.inmobi.ads.InMobiAudio;
import com.inmobi.media.a7;
import com.inmobi.media.ed;
import com.inmobi.media.f2_2$b_2$a;
import com.inmobi.media.ja;
import com.inmobi.media.k0_2$c;
import com.inmobi.media.k4;
import com.inmobi.media.q8;
import com.inmobi.media.qc;
import com.inmobi.media.wc;
import com.inmobi.media.yb;
import com.inmobi.media.z2_2;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;

import java.util.Map;

/**
 * One Runnable type serves many deferred calls. taskId picks the call and target is its only
 * argument. Each id must be paired with a target of the type cast for it, or run throws
 * ClassCastException.
 */
public final class RunnableDispatcher implements Runnable {
    public final int taskId;
    public final Object target;

    public RunnableDispatcher(Object target, int taskId) {
        this.target = target;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            // Case 0 runs the wake word start callback's success method.
            case 0:
                ((WakeWordListener.StartCallback) this.target).onSuccess();
                break;
            case 1:
                WorkInitializer.b((WorkInitializer) this.target);
                break;
            case 2:
                BottomAppBar.a((View) this.target);
                break;
            case 4:
                FirebaseInstallations.b((FirebaseInstallations) this.target);
                break;
            case 5:
                InMobiAudio.a((InMobiAudio) this.target);
                break;
            case 6:
                com.inmobi.ads.controllers.b_2.a((com.inmobi.ads.controllers.b_2) this.target);
                break;
            case 7:
                a7.a((a7) this.target);
                break;
            case 8:
                ed.a((ed) this.target);
                break;
            case 9:
                // Ids 9, 19 and 21 take a WebView, a String and a Map rather than an instance of
                // the called class.
                f2_2$b_2$a.a((WebView) this.target);
                break;
            case 10:
                com.inmobi.media.g1_2.a((com.inmobi.media.g1_2) this.target);
                break;
            case 11:
                ja.a((ja) this.target);
                break;
            case 12:
                k0_2$c.a((com.inmobi.media.k0_2) this.target);
                break;
            case 13:
                k4.a((k4) this.target);
                break;
            case 14:
                q8.a((q8) this.target);
                break;
            case 15:
                qc.a((qc) this.target);
                break;
            case 16:
                com.inmobi.media.r1_2.a((com.inmobi.media.r1_2) this.target);
                break;
            case 17:
                com.inmobi.media.v2_2.a((com.inmobi.media.v2_2) this.target);
                break;
            case 18:
                wc.a((wc) this.target);
                break;
            case 19:
                com.inmobi.media.x0_2.c((String) this.target);
                break;
            case 20:
                com.inmobi.media.x0_2.b((com.inmobi.media.f_2) this.target);
                break;
            case 21:
                yb.a((Map) this.target);
                break;
            case 22:
                z2_2.b((com.inmobi.media.z1_2) this.target);
                break;
            case 23:
                InMobiUnifiedIdService.a((InMobiUserDataModel) this.target);
                break;
            // There is no case 3, so 3 and every unlisted id land here and cast target to
            // InMobiUnifiedIdInterface.
            default:
                InMobiUnifiedIdService.b((InMobiUnifiedIdInterface) this.target);
                break;
        }
    }
}
