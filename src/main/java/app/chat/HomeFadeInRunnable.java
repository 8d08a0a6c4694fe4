/*
 * Fades in one splash view of HomeFragment per step and slides it back to its resting position,
 * each over 1000 ms.
 */
package app.chat;

import com.quatevio.gptapp.HomeFragment;

public final class HomeFadeInRunnable implements Runnable {
    public final int step;
    public final HomeFragment fragment;

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                fragment.splashLogo.animate().alpha(1.0F).translationY(0.0F).setDuration(1000);
                return;
            case 1:
                // Steps 1 to 3 wait 1000, 2000 and 3000 ms while step 0 has no delay, so if all
                // four start together, each view starts fading as the previous one finishes.
                fragment.splashTextOne.animate().setStartDelay(1000).alpha(1.0F).translationY(0.0F).setDuration(1000);
                return;
            case 2:
                fragment.splashTextTwo.animate().setStartDelay(2000).alpha(1.0F).translationY(0.0F).setDuration(1000);
                return;
            default:
                // Any step above 2 animates the third text line.
                fragment.splashTextThree.animate().setStartDelay(3000).alpha(1.0F).translationY(0.0F).setDuration(1000);
        }
    }

    public HomeFadeInRunnable(HomeFragment fragment, int step) {
        this.step = step;
        this.fragment = fragment;
    }
}
