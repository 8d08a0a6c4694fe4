/*
 * Declares a no-argument callback and a shared singleton whose perform does nothing.
 */
package valmero;

public interface Action {
    void perform();

    final class NoOpAction implements Action {
        public static final NoOpAction INSTANCE = new NoOpAction();

        @Override
        public final void perform() {
        }
    }
}
