/*
 * Checks that DialogQueue shows one dialog at a time: enqueue shows the first dialog at once,
 * holds back the second, and shows the second once the first is dismissed.
 */
package com.ralrovex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    @Test
    public void queuedDialogShowsOnlyAfterTheCurrentOneIsDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog first = new AlertDialog.Builder(activity).setMessage("first").create();
        Dialog second = new AlertDialog.Builder(activity).setMessage("second").create();
        DialogQueue queue = new DialogQueue();

        queue.enqueue(first);
        queue.enqueue(second);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.dismiss();
        // Runs what the dismissal posted to the main looper, so the second dialog is showing
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isShowing());
        assertEquals(second, queue.getCurrent());
        // enqueue without a type records Default.
        assertEquals(DialogQueue.DialogType.Default, queue.getCurrentType());
    }
}
