/*
 * Runs when the undo bar's animation ends, clearing the controller's current message and its
 * animating flag and then showing the message passed in, if any.
 */
package com.mobile.bizo.undobar;

import android.view.animation.Animation;

final class UndoAnimationListener
    implements Animation.AnimationListener
{

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        UndoBarController.setCurrentMessage(controller, null);
        UndoBarController.setAnimating(controller, false);
        if (message != null)
            controller.showMessage(message);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    private UndoBarController controller;
    private UndoBarController.Message message;

    /**
     * A null message means nothing is shown after the animation.
     */
    UndoAnimationListener(UndoBarController undobarcontroller, UndoBarController.Message message)
    {
        controller = undobarcontroller;
        this.message = message;
    }
}
