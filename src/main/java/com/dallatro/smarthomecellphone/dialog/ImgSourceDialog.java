/*
 * Dialog offering three buttons: cancel closes it, and the take-picture and photos buttons run the
 * listeners handed to the constructor.
 */
package com.dallatro.smarthomecellphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

public class ImgSourceDialog extends Dialog {

	View.OnClickListener takePictureListener, photosListener;

	public ImgSourceDialog(Context context, int theme, View.OnClickListener takePicture, View.OnClickListener photos) {
		super(context, theme);
		this.takePictureListener = takePicture;
		this.photosListener = photos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_imgsource_layout);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImgSourceDialog.this.dismiss();
			}
		});
		// Caller-supplied listeners are attached as given, so the dialog stays open after these
		// taps unless they dismiss it.
		findViewById(R.id.take_picture).setOnClickListener(takePictureListener);
		findViewById(R.id.photos).setOnClickListener(photosListener);
	}

}
