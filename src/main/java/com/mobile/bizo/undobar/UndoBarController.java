/*
 * Shows one message at a time in a bar with an undo button and queues the rest. showMessage either
 * displays a message and posts hideRunnable after HIDE_DELAY_MS, or, while a message is shown or
 * fading, queues it or attaches it to the running fade. hideUndoBar cancels the timer, takes the
 * next queued message and gives it to an UndoAnimationListener, which is called at once for an
 * immediate hide or at the end of the fade. The static accessors let UndoClickListener,
 * UndoHideRunnable and UndoAnimationListener reach the private state; the hide timer posts to the
 * main looper.
 */
package com.mobile.bizo.undobar;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * A message bar with an undo button. A shown message hides itself after HIDE_DELAY_MS
 * (UndoHideRunnable) or on an undo click (UndoClickListener), fading out unless the message is
 * immediate. Messages shown meanwhile wait in a queue and come next, one at a time.
 */
public final class UndoBarController {
	public static final long HIDE_DELAY_MS = 5000;
	private static final long FADE_OUT_MS = 300;

	/** One message: its text, the token handed back to the listener, and whether it hides without fading. */
	public static final class Message {
		public final CharSequence text;
		public final Parcelable undoToken;
		public final boolean immediate;

		public Message(CharSequence text, Parcelable undoToken, boolean immediate) {
			this.text = text;
			this.undoToken = undoToken;
			this.immediate = immediate;
		}
	}

	/** Told of an undo click and of a message hidden by time, with the message's token. */
	public interface UndoHideListener {
		void onUndo(Parcelable token);

		void onHide(Parcelable token);
	}

	private final View barView;
	private final TextView messageView;
	private final UndoHideListener listener;
	private final Handler hideHandler = new Handler(Looper.getMainLooper());
	private final UndoHideRunnable hideRunnable = new UndoHideRunnable(this);
	private final LinkedList<Message> queue = new LinkedList<Message>();
	private Animation hideAnimation;
	private boolean animating;
	/**
	 * True when the running fade's listener already carries a message; messages shown after that
	 * go to the queue.
	 */
	private boolean hideCarriesMessage;
	/**
	 * Set by showMessage and cleared through setCurrentMessage; while it is set, new messages
	 * wait.
	 */
	Message currentMessage;
	/**
	 * Cleared as soon as a hide starts, before any fade ends.
	 */
	boolean clickable;

	/** barView holds the message's TextView and the undo button; it stays gone until a message shows. */
	public UndoBarController(View barView, TextView messageView, View undoButton, UndoHideListener listener) {
		this.barView = barView;
		this.messageView = messageView;
		this.listener = listener;
		undoButton.setOnClickListener(new UndoClickListener(this));
		barView.setVisibility(View.GONE);
	}

	public void showMessage(Message message) {
		if (currentMessage != null || animating) {
			if (animating && !hideCarriesMessage) {
				// The bar is fading out with nothing queued: this message comes when it ends.
				hideAnimation.setAnimationListener(new UndoAnimationListener(this, message));
				hideCarriesMessage = true;
			} else {
				// Queued while a message is shown or while the fade already carries one; the queue
				// is first in, first out (added here, polled in hideUndoBar).
				queue.add(message);
			}
			return;
		}
		currentMessage = message;
		messageView.setText(message.text);
		// Drops any fade still attached to the bar before it becomes visible again.
		barView.clearAnimation();
		barView.setVisibility(View.VISIBLE);
		clickable = true;
		// hideRunnable is one shared instance, so removeCallbacks in hideUndoBar cancels exactly
		// this timer.
		hideHandler.postDelayed(hideRunnable, HIDE_DELAY_MS);
	}

	static UndoHideListener getListener(UndoBarController controller) {
		return controller.listener;
	}

	static void setCurrentMessage(UndoBarController controller, Message message) {
		controller.currentMessage = message;
	}

	static void setAnimating(UndoBarController controller, boolean animating) {
		controller.animating = animating;
	}

	/** Hides the current message, then shows the next queued one (at once, or after the fade). */
	static void hideUndoBar(UndoBarController controller, boolean immediate) {
		controller.hideHandler.removeCallbacks(controller.hideRunnable);
		controller.clickable = false;
		// poll returns null on an empty queue, and the listener is then built with no message.
		Message next = controller.queue.poll();
		UndoAnimationListener end = new UndoAnimationListener(controller, next);
		if (immediate) {
			controller.barView.clearAnimation();
			controller.barView.setVisibility(View.GONE);
			// Called directly with a null animation, the listener runs the same end-of-hide step
			// as after a fade, with no delay.
			end.onAnimationEnd(null);
			return;
		}
		controller.animating = true;
		// Records whether this fade already brings a message, so that showMessage attaches a
		// message to the fade only when it does not.
		controller.hideCarriesMessage = next != null;
		controller.hideAnimation = new AlphaAnimation(1f, 0f);
		controller.hideAnimation.setDuration(FADE_OUT_MS);
		controller.hideAnimation.setAnimationListener(end);
		controller.barView.startAnimation(controller.hideAnimation);
		// A view set GONE while it has an animation is still drawn until the animation ends, so
		// the bar fades out while it already counts as hidden.
		controller.barView.setVisibility(View.GONE);
	}
}
