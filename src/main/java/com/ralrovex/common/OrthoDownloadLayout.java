/*
 * Builds the orthophoto download panel and forwards each user choice to
 * MainControl.onDownloadAction. A radio group picks one of three DownloadAction values by child
 * position. The choice sets selectedOption, the message text and the download button label, and
 * the SD-card button shows only for the first option. The owner supplies labels and messages
 * through setOptionText and setOptionMessage. setOrthoDownloading switches the panel between idle
 * and a modal progress dialog.
 */
package com.ralrovex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovex.common.MainControl.DownloadAction;

/*
 * A panel offering the orthophoto download options, with an extra
 * button for downloading to the SD card when one is available.
 */

public class OrthoDownloadLayout extends RelativeLayout {

	private TextView titleView;
	private TextView messageView;
	private ImageView closeIcon;
	private RadioGroup sourceGroup;
	private Button downloadButton;
	/**
	 * Stays null when no secondary external directory exists, which is why every use checks for
	 * null.
	 */
	private Button sdCardButton;
	MainControl owner;
	private DownloadAction selectedOption = DownloadAction.Download;
	/**
	 * Filled by setOptionMessage and read again whenever the selection changes.
	 */
	String[] optionMessages = new String[3]; // The order should correspond to DownloadActions
	AlertDialog progressDialog = null;

	public OrthoDownloadLayout(MainControl control) {
		super(control.getContext());
		owner = control;
		initViews();
	}

	private void initViews()
	{
		View.inflate(getContext(), R.layout.ortho_download, this);

		titleView = (TextView) findViewById(R.id.titleText);
		messageView = (TextView) findViewById(R.id.messageText);
		closeIcon = (ImageView) findViewById(R.id.closeIcon);
		sourceGroup = (RadioGroup) findViewById(R.id.sourceGroup);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		if (GeoUtils.secondaryExternalDir(owner.getContext()) != null) {
			sdCardButton = (Button) findViewById(R.id.sdCardButton);
			sdCardButton.setVisibility(View.VISIBLE);
			sdCardButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					owner.onDownloadAction(DownloadAction.DownloadSDCard);
				}
			});
				
		}
		titleView.setText(owner.getContext().getString(R.string.orthoDownloadTitle));

		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				owner.onDownloadAction(selectedOption);
			}
		});
		sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The index serves both DownloadAction.fromValue and the child position in the
				// group, so the radio buttons must be laid out in DownloadAction order; an unknown
				// id leaves the selection unchanged.
				int selection = -1;
				if (checkedId == R.id.downloadOptionFirst) {
					selection = 0;
					if (sdCardButton != null) {
						sdCardButton.setVisibility(View.VISIBLE);
					}
				} else if (checkedId == R.id.downloadOptionSecond) {
					selection=1;
					if (sdCardButton != null) {
						sdCardButton.setVisibility(View.GONE);
					}
				} else if (checkedId == R.id.downloadOptionThird) {
					selection=2;
					if (sdCardButton != null) {
						sdCardButton.setVisibility(View.GONE);
					}
				}
				if (selection > -1) {
					DownloadAction action = DownloadAction.fromValue(selection);
					selectedOption = action;
					messageView.setText(optionMessages[selection]);
					RadioButton button = (RadioButton) group.getChildAt(selection);
					downloadButton.setText(button.getText());
				}
			}
		});
		closeIcon.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Close fires only when the finger lifts inside the icon. Event coordinates are
				// relative to the view, so adding its left and top puts them in the same frame as
				// the bounds. Returning true for every event, ACTION_DOWN included, is what lets
				// the view receive the later ACTION_UP.
				if (event.getAction()==MotionEvent.ACTION_UP) {
					Rect bounds = new Rect(v.getLeft(), v.getTop(),v.getRight(), v.getBottom());
					if (bounds.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY()))
						owner.onDownloadAction(DownloadAction.Close);
				}			
					return true;
			}
		});
	}

	public void setOptionText(DownloadAction action, String actionText, String optionMessage)
	{
		// The action's value is the child index in the radio group.
		RadioButton button = (RadioButton) sourceGroup.getChildAt(action.getValue());
		button.setText(actionText);
		if ( selectedOption == action) {
			downloadButton.setText(actionText);
		}
		setOptionMessage(action, optionMessage);
	}

	public void setOptionMessage(DownloadAction action, String optionMessage)
	{
		optionMessages[action.getValue()] = optionMessage;
		if (selectedOption == action) {
			messageView.setText(optionMessage);
		}
	}

	public void setOrthoDownloading(String downloadText)
	{
		// Null means the download has finished, so the controls are re-enabled and any progress
		// dialog is closed. Any other text is shown in the existing dialog or in a new one.
		if (downloadText == null) {
			downloadButton.setEnabled(true);
			sourceGroup.setEnabled(true);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} else {
			sourceGroup.setEnabled(false);
			downloadButton.setEnabled(false);
			if (progressDialog != null) {
				progressDialog.setMessage(downloadText);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setMessage(downloadText);
				builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Dialog current = progressDialog;
						if (current != null) {
							current.dismiss();
							progressDialog = null;
						}
						owner.onDownloadAction(DownloadAction.Close);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog closes by itself after this button, and the dismiss listener
						// then clears progressDialog.
						owner.onDownloadAction(DownloadAction.CancelDownload);
					}
				});
					
				// The back key cannot dismiss the dialog; it closes through its buttons or through
				// setOrthoDownloading(null).
				builder.setCancelable(false);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Clearing the field makes the next non-null setOrthoDownloading call
						// build a new dialog instead of updating a closed one.
						progressDialog = null;						
					}
				});
				progressDialog = builder.create();
				progressDialog.show();
			}
		}
	}
}
