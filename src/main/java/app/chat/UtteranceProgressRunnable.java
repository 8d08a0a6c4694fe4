/*
 * Forwards a text-to-speech progress event, chosen by the action code, from a
 * SpeechProgressListener to the callback of the player reached through listener.outer. Being a
 * Runnable, the forwarding can be queued and run as a task.
 */
package app.chat;

import com.quatevio.gptapp.SpeechProgressListener;

public final class UtteranceProgressRunnable implements Runnable {
    public final int action;
    public final SpeechProgressListener listener;

    public UtteranceProgressRunnable(SpeechProgressListener listener, int action) {
        this.action = action;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        SpeechProgressListener speechProgressListener = this.listener;
        // Forwards a speech progress event to the player's callback: 0 all spoken, 1 error, any
        // other code start.
        switch (i) {
            case 0:
                // Code 0 reaches the callback as onTtsCancelled.
                speechProgressListener.outer.player.callback.onTtsCancelled();
                break;
            case 1:
                speechProgressListener.outer.player.callback.onTtsError();
                break;
            default:
                speechProgressListener.outer.player.callback.onStart();
                break;
        }
    }
}
