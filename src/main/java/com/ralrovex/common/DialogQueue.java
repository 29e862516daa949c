/*
 * Shows dialogs one at a time. enqueue displays a dialog at once when none is current and
 * otherwise appends it to the pending list. showDialog makes the queue each dialog's dismiss
 * listener, so dismissing the current dialog shows the next pending one in FIFO order.
 */
package com.ralrovex.common;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

public class DialogQueue implements DialogInterface.OnDismissListener {

	public enum DialogType
	{
		Null,
		Default,
		EmergencySending,
	};
	
	private DialogType currentType = DialogType.Null;
	private Dialog current = null;
	LinkedList<Dialog> pending;
	
	public DialogQueue()
	{
		reset();
	}
	
	public void enqueue(Dialog dialog)
	{
		if (current == null)
			showDefault(dialog);
		else
			pending.addLast(dialog);
	}
	
	public void reset()
	{
		current = null;
		currentType = DialogType.Null;
		pending = new LinkedList<>();
	}
	
	public void showDialog(Dialog dialog,DialogType dialogType)
	{
		current = dialog;
		currentType = dialogType;
		dialog.setOnDismissListener(this);
		dialog.show();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// A dismissed dialog that is no longer current, such as one replaced by a direct
		// showDialog call, is ignored, so it never advances the queue.
		if (dialog == this.current)
		{
			this.current = null;
			this.currentType = DialogType.Null;
			if (!pending.isEmpty())
				showDefault(pending.pop());
		}
	}

	public Dialog getCurrent()
	{
		return current;
	}

	public DialogType getCurrentType() 
	{
		return this.currentType;
	}
	
	public void showDefault(Dialog dialog)
	{
		showDialog(dialog,DialogType.Default);
	}
}
