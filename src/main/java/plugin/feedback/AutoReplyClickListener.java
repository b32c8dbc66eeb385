/*
 * Forwards a tap on an auto-reply question to the adapter's item listener, passing the reply's
 * index parsed as an int; without a listener the tap is only logged.
 */
package plugin.feedback;

import android.view.View;

import com.common.ntesfeedback.document.AutoReply;

class AutoReplyClickListener implements View.OnClickListener {

	final FeedbackAdapter adapter;
	final AutoReply reply;

	AutoReplyClickListener(FeedbackAdapter adapter, AutoReply reply) {
		this.adapter = adapter;
		this.reply = reply;
	}

	@Override
	public void onClick(View v) {
		LogUtil.d("tv", "reply.getId():" + reply.getIndex());
		if (adapter.itemClickListener != null) {
			// Integer.parseInt throws NumberFormatException when the index string is not a decimal
			// integer.
			adapter.itemClickListener
					.onAutoReplyClick(Integer.parseInt(reply.getIndex()));
		}
	}
}
