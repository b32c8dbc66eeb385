/*
 * Closes the popup on any tap of the view this listener is attached to.
 */
package plugin.feedback;

import android.view.View;
import android.widget.PopupWindow;

class PopupImageClickListener implements View.OnClickListener {

	final FeedbackAdapter adapter;
	final PopupWindow popupWindow;

	PopupImageClickListener(FeedbackAdapter adapter, PopupWindow popupWindow) {
		this.adapter = adapter;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
	}
}
