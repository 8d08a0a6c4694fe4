package androidx.camera.camera2.interop;

import app.chat.MessagePopupMenu;

/**
 * A callback of the app's own; kind (field a) picks what it does, target is what it acts on and
 * argument the value it hands on, each of the type cast for that kind.
 */
public final class e_2 implements MessagePopupMenu.PopupCallback {
    public final int a;
    public final Object target;
    public final Object argument;

    public e_2(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.a = kind;
    }
}
