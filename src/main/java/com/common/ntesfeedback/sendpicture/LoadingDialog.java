/*
 * A dialog with no title whose whole content is a ProgressBar built in code. requestWindowFeature
 * has to run before setContentView, or Android throws.
 */
package com.common.ntesfeedback.sendpicture;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while the picked pictures are decoded for the preview.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
