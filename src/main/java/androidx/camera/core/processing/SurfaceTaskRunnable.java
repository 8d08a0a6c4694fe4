package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

import java.util.concurrent.atomic.AtomicReference;

// Runs one of several deferred surface calls, selected by kind.
public final class SurfaceTaskRunnable implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object receiver;

    /**
     * The kind is the last parameter. Values 0 to 3 pick a listed target, and any other value
     * falls to SurfaceProcessorWithExecutor.b with the argument cast to SurfaceOutput.
     */
    public SurfaceTaskRunnable(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (kind) {
            case 0:
                // For kind 0 the argument is an AtomicReference rather than a surface object.
                SurfaceOutputImpl.a((SurfaceOutputImpl)receiver, (AtomicReference)argument);
                return;
            case 1:
                DefaultSurfaceProcessor.a((DefaultSurfaceProcessor)receiver, (SurfaceOutput)argument);
                return;
            case 2:
                DefaultSurfaceProcessor.c((DefaultSurfaceProcessor)receiver, (SurfaceRequest)argument);
                return;
            case 3:
                SurfaceProcessorWithExecutor.a((SurfaceProcessorWithExecutor)receiver, (SurfaceRequest)argument);
                return;
            default:
                SurfaceProcessorWithExecutor.b((SurfaceProcessorWithExecutor)receiver, (SurfaceOutput)argument);
        }
    }
}
