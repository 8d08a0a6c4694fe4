package app.chat;

import com.quatevio.gptapp.SpeechProgressListener;

public final class UtteranceProgressRunnable implements Runnable {
    public final int action;
    public final SpeechProgressListener listener;

    public UtteranceProgressRunnable(SpeechProgressListener speechProgressListener, int i) {
        this.action = i;
        this.listener = speechProgressListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        SpeechProgressListener speechProgressListener = this.listener;
        // Forwards a speech progress event to the request observer: 0 done, 1 error, any other
        // code start.
        switch (i) {
            case 0:
                speechProgressListener.outer.manager.requestObserver.onDone();
                break;
            case 1:
                speechProgressListener.outer.manager.requestObserver.onError();
                break;
            default:
                speechProgressListener.outer.manager.requestObserver.onStart();
                break;
        }
    }
}
