package androidx.camera.core.processing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import androidx.camera.core.ImageProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.amazon.device.ads.DtbOmSdkSessionManager;
import com.applovin.exoplayer2.b.g_2;
import com.applovin.exoplayer2.h.m_2;
import com.applovin.exoplayer2.h.q_2;
import com.applovin.exoplayer2.m.n_2;
import com.applovin.exoplayer2.v_2;
import com.applovin.impl.adview.d_2;
import com.applovin.impl.privacy.dialog.e_2;
import com.applovin.impl.sdk.network.i_2;
import com.applovin.impl.sdk.utils.l_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.iab.omid.library.amazon.adsession.FriendlyObstructionPurpose;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.d2_2;
import com.inmobi.media.d8;
import com.inmobi.media.f2_2;
import com.inmobi.media.gc;
import com.inmobi.media.h6;
import com.inmobi.media.ja;
import com.inmobi.media.la;
import com.inmobi.media.p5;
import com.inmobi.media.v1_2;
import com.inmobi.media.v7;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

// Runs one of several deferred calls, selected by kind, on the stored receiver and arguments.
public final class DispatchRunnable implements Runnable {
    /**
     * Untyped slots. Each kind casts them to the types its target expects, so the creator must
     * pair the kind with matching objects or run() throws ClassCastException.
     */
    public final Object receiver;
    public final int kind;
    public final Object argument1;
    public final Object argument2;

    /**
     * The kind is stored without a range check. Values 0 to 26 pick a listed case, and anything
     * else reaches the default branch.
     */
    public DispatchRunnable(Object receiver, int kind, Object argument1, Object argument2) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument1 = argument1;
        this.argument2 = argument2;
    }

    /**
     * This fixes kind 1. The processor becomes the receiver, the request goes in argument1 and the
     * completer in argument2, which is the layout case 1 casts against.
     */
    public DispatchRunnable(ImageProcessor.Request request, InternalImageProcessor processor, CallbackToFutureAdapter.Completer completer) {
        this.kind = 1;
        this.receiver = processor;
        this.argument2 = completer;
        this.argument1 = request;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument2 = this.argument2;
        Object argument1 = this.argument1;
        Object receiver = this.receiver;
        // Each case returns right after its call, so exactly one target runs per run().
        switch (kind) {
            case 0:
                DefaultSurfaceProcessor.g((DefaultSurfaceProcessor)receiver, (ShaderProvider)argument1, (CallbackToFutureAdapter.Completer)argument2);
                return;
            case 1:
                // Unlike most cases, the receiver is passed second here, after the request.
                InternalImageProcessor.a((ImageProcessor.Request)argument1, (InternalImageProcessor)receiver, (CallbackToFutureAdapter.Completer)argument2);
                return;
            case 2:
                com.amazon.aps.ads.util.adview.f_2.d((com.amazon.aps.ads.util.adview.f_2)receiver, (String)argument1, (ValueCallback)argument2);
                return;
            case 3:
                DtbOmSdkSessionManager.c((DtbOmSdkSessionManager)receiver, (View)argument1, (FriendlyObstructionPurpose)argument2);
                return;
            case 4:
                g_2.a_2.h((g_2.a_2)receiver, (v_2) argument1, (com.applovin.exoplayer2.c.h_2) argument2);
                return;
            case 5:
                com.applovin.exoplayer2.d.g_2.a_2.a((com.applovin.exoplayer2.d.g_2.a_2)receiver, (com.applovin.exoplayer2.d.g_2)argument1, (Exception)argument2);
                return;
            case 6:
                q_2.a_2.c((q_2.a_2)receiver, (q_2)argument1, (m_2)argument2);
                return;
            case 7:
                n_2.a_2.i((n_2.a_2)receiver, (v_2)argument1, (com.applovin.exoplayer2.c.h_2)argument2);
                return;
            case 8:
                d_2.b((i_2)receiver, (AppLovinPostbackListener)argument1, (com.applovin.impl.sdk.n_2)argument2);
                return;
            case 9:
                com.applovin.impl.mediation.d.b_2.a((com.applovin.impl.mediation.d.b_2)receiver, (com.applovin.impl.mediation.b.h_2)argument1, (com.applovin.impl.mediation.b.g_2.a_2)argument2);
                return;
            case 10:
                com.applovin.impl.privacy.a.c.f((com.applovin.impl.privacy.a.c)receiver, (Activity)argument1, (com.applovin.impl.privacy.a.c.a_2)argument2);
                return;
            case 11:
                com.applovin.impl.privacy.a.i_2.c((com.applovin.impl.privacy.a.i_2)receiver, (e_2)argument1, (Activity)argument2);
                return;
            case 12:
                com.applovin.impl.sdk.a.b_2.f((com.applovin.impl.sdk.a.b_2)receiver, (View)argument1, (List)argument2);
                return;
            case 13:
                com.applovin.impl.sdk.a.b_2.b((com.applovin.impl.sdk.a.b_2)receiver, (String)argument1, (Runnable)argument2);
                return;
            case 14:
                com.applovin.impl.sdk.b.b_2.d((com.applovin.impl.sdk.b.b_2)receiver, (com.applovin.impl.sdk.ad.e_2)argument1, (Runnable)argument2);
                return;
            case 15:
                com.applovin.impl.sdk.network.f_2.a((com.applovin.impl.sdk.network.f_2)receiver, (com.applovin.impl.sdk.network.h_2)argument1, (AppLovinPostbackListener)argument2);
                return;
            case 16:
                // Cases 16 and 17 both go to l_2. Here the receiver is an n_2 and the view comes
                // last.
                l_2.f((com.applovin.impl.sdk.n_2)receiver, (Bitmap)argument1, (ImageView)argument2);
                return;
            case 17:
                // Here the receiver is a String and the n_2 moves to argument1, so swapping kinds
                // 16 and 17 breaks the casts.
                l_2.c((String)receiver, (com.applovin.impl.sdk.n_2)argument1, (ImageView)argument2);
                return;
            case 18:
                com.applovin.impl.sdk.utils.m_2.z((MaxAdReviewListener)receiver, (String)argument1, (MaxAd)argument2);
                return;
            case 19:
                ConfigGetParameterHandler.a((BiConsumer)receiver, (String)argument1, (ConfigContainer)argument2);
                return;
            case 20:
                com.inmobi.ads.controllers.a_2.a((com.inmobi.ads.controllers.a_2)receiver, (a1.a_2)argument1, (a1.l_2)argument2);
                return;
            case 21:
                com.inmobi.ads.controllers.e_2.x((com.inmobi.ads.controllers.a_2)receiver, (com.inmobi.ads.controllers.e_2)argument1, (InMobiAdRequestStatus)argument2);
                return;
            case 22:
                f2_2.b_2.a((d2_2)receiver, (f2_2.b_2)argument1, (Handler)argument2);
                return;
            case 23:
                gc.b((InMobiUnifiedIdInterface)receiver, (JSONObject)argument1, (Error)argument2);
                return;
            case 24:
                ja.a((ja)receiver, (h6)argument1, (JSONObject)argument2);
                return;
            case 25:
                p5.a((p5)receiver, (la)argument1, (Context)argument2);
                return;
            case 26:
                v1_2.a((View)receiver, (Canvas)argument1, (CountDownLatch)argument2);
                return;
            // Every unlisted kind lands here, including negative values and values above 26.
            // Non-null objects of other types then fail the v7 casts instead of being skipped.
            default:
                v7.a((v7)receiver, (d8)argument1, (ViewGroup)argument2);
        }
    }
}
