/*
 * Handles the back key on the image edit screen. It maps the fragment's state through
 * StateOrdinal.of to the state to return to, and reports back as handled for ordinals 1 to 5.
 */
package app.chat;

import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.ImageEditFragment;

public final class ImageEditBackHandler implements BaseActivity.BackPressHandler {
    public final ImageEditFragment fragment;

    public ImageEditBackHandler(ImageEditFragment imageEditFragment) {
        this.fragment = imageEditFragment;
    }

    @Override // com.quatevio.gptapp.BaseActivity.BackPressHandler
    public final boolean handleBackPress() {
        ImageEditFragment imageEditFragment = this.fragment;
        // Steps back to the previous screen state; returns false if back is not handled here.
        switch (util.StateOrdinal.of(imageEditFragment.state)) {
            case 1:
                imageEditFragment.setState(1);
                break;
            case 2:
                imageEditFragment.setState(2);
                break;
            case 3:
                // Ordinal 3 consumes the back press without changing state.
                break;
            case 4:
            case 5:
                imageEditFragment.setState(3);
                break;
            default:
                return false;
        }
        return true;
    }
}
