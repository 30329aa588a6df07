/*
 * Handles taps on the undo bar. When the controller is clickable, it gives the current message's
 * undo token to the listener, if there is one, and then hides the bar, passing the message's
 * immediate flag on to hideUndoBar.
 */
package com.mobile.bizo.undobar;

import android.view.View;

final class UndoClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        if (!controller.clickable)
            return;
        if (UndoBarController.getListener(controller) != null)
        {
            UndoBarController.getListener(controller).onUndo(controller.currentMessage.undoToken);
        }
        if (controller.currentMessage.immediate)
        {
            UndoBarController.hideUndoBar(controller, true);
            return;
        } else
        {
            UndoBarController.hideUndoBar(controller, false);
            return;
        }
    }

    private UndoBarController controller;

    UndoClickListener(UndoBarController undobarcontroller)
    {
        controller = undobarcontroller;
    }
}
