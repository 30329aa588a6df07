/*
 * Hides the undo bar when run. The listener's onHide gets the current message's token only if that
 * listener is an UndoHideListener, and the message's immediate flag is passed on to hideUndoBar.
 */
package com.mobile.bizo.undobar;

import com.mobile.bizo.undobar.UndoBarController.UndoHideListener;

final class UndoHideRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        if (UndoBarController.getListener(controller) instanceof UndoHideListener)
        {
            UndoBarController.getListener(controller).onHide(controller.currentMessage.undoToken);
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

    UndoHideRunnable(UndoBarController undobarcontroller)
    {
        controller = undobarcontroller;
    }
}
