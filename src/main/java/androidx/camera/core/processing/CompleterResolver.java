package androidx.camera.core.processing;

import android.util.Size;

import androidx.camera.core.ImageProcessor;
import androidx.concurrent.futures.CallbackToFutureAdapter;

// Attaches the completer to one of several deferred calls, selected by kind.
public final class CompleterResolver implements CallbackToFutureAdapter.Resolver {
    public final int kind;
    public final Object argument;
    public final Object receiver;

    /**
     * The kind comes last here, unlike DispatchRunnable where it is the second parameter.
     */
    public CompleterResolver(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Object argument = this.argument;
        Object receiver = this.receiver;
        int kind = this.kind;
        switch (kind) {
            case 0:
                return DefaultSurfaceProcessor.b((DefaultSurfaceProcessor)receiver, (ShaderProvider)argument, completer);
            case 1:
                return InternalImageProcessor.b((ImageProcessor.Request)argument, (InternalImageProcessor)receiver, completer);
            // Any kind other than 0 or 1, including negatives, goes to SettableSurface.f, so the
            // argument must then be a Size.
            default:
                return SettableSurface.f((SettableSurface)receiver, (Size)argument, completer);
        }
    }
}
