/*
 * Checks UndoBarController on a plain activity whose bar is a LinearLayout holding a text view and
 * an undo button. A listener logs each undo and hide by the text stored in the message's Bundle
 * token. The main looper clock is advanced by hand to pass the hide delay and fade-out, and the
 * log at the end pins which events fire and in what order.
 */
package com.mobile.bizo.undobar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UndoBarControllerTest {
    /**
     * Each entry is "undo " or "hide " plus the token's text; the final assertion compares the
     * whole list.
     */
    private final List<String> events = new ArrayList<String>();

    private static UndoBarController.Message message(String text, boolean immediate) {
        Bundle token = new Bundle();
        token.putString("text", text);
        // The token carries the text so the listener can tell messages apart; the immediate flag
        // is passed on as given.
        return new UndoBarController.Message(text, token, immediate);
    }

    private static void idle(long ms) {
        // Advancing the main looper by ms runs every task due within that time, which is how the
        // hide delay passes without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void barShowsHidesOnTimeAndOnClickThenShowsTheQueuedMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(activity);
        TextView text = new TextView(activity);
        Button undo = new Button(activity);
        bar.addView(text);
        bar.addView(undo);
        activity.setContentView(bar);
        UndoBarController controller = new UndoBarController(bar, text, undo, new UndoBarController.UndoHideListener() {
            public void onUndo(Parcelable token) {
                events.add("undo " + ((Bundle) token).getString("text"));
            }

            public void onHide(Parcelable token) {
                events.add("hide " + ((Bundle) token).getString("text"));
            }
        });
        // Constructing the controller leaves the bar GONE until a message arrives.
        assertEquals(View.GONE, bar.getVisibility());

        controller.showMessage(message("first", false));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("first", text.getText().toString());
        // 100 ms short of HIDE_DELAY_MS the bar must still show; the next 1000 ms passes the delay
        // and any fade, and the automatic hide logs "hide first".
        idle(UndoBarController.HIDE_DELAY_MS - 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(1000);
        assertEquals(View.GONE, bar.getVisibility());

        // The third waits until the second is undone and has faded out; the third hides at once.
        controller.showMessage(message("second", false));
        // Shown while the second is still up, the third is queued and does not replace the text.
        controller.showMessage(message("third", true));
        assertEquals("second", text.getText().toString());
        undo.performClick();
        // After the undo, 1000 ms covers the fade-out, and then the queued third message shows.
        idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("third", text.getText().toString());
        undo.performClick();
        // For the immediate message the bar is GONE right after the click, with no idle needed.
        assertEquals(View.GONE, bar.getVisibility());
        // A click on the hidden bar's button adds no event, as the exact list below shows.
        undo.performClick();
        // An undone message logs no hide, so the list has one hide and two undos.
        assertEquals(Arrays.asList("hide first", "undo second", "undo third"), events);
    }
}
