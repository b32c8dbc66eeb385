/*
 * Binds a list of feedback messages to list rows, choosing a layout per row by whether the message
 * is the user's and whether it is an auto-response, and reusing each inflated row through the
 * holder stored as its tag. Taps reach the MessageItemListener either through small listener
 * objects that carry the message or reply, or through this class's onClick with the row position
 * in the view tag. Reply pictures come from file storage or a download, and reply text is scanned
 * for the app's link keyword.
 */
package plugin.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.image_loader.FileStorage;
import com.common.ntesfeedback.image_loader.ImageDownloader;
import com.common.ntesfeedback.image_loader.ImageLoader;
import com.common.ntesfeedback.sendpicture.BitmapUtils;
import com.common.ntesfeedback.activities.FeedbackManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the feedback chat list, with three row kinds: the user's own messages, replies, and
 * auto-responses with selectable questions. Clicks on reply text and reply images are forwarded to
 * the MessageItemListener.
 */
public class FeedbackAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, so changes the owner makes to this list appear on the next getView.
	 */
	private ArrayList<FeedbackMessage> messages;
	Context context;
	MessageItemListener itemClickListener;

	public FeedbackAdapter(ArrayList<FeedbackMessage> messages,
			Context context, MessageItemListener itemClickListener, int paddingTop) {
		this.messages = messages;
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 0 for the user's messages, 2 for auto-responses, 1 for other replies; if reading the message
	 * throws, the base adapter's value stays.
	 */
	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);

		try {
			FeedbackMessage message = messages.get(position);
			if (message.getIsUser()) {
				type = 0;
				FeedbackUtil.formatText(message.getMessage());
			} else {
				if (message.isAutoResponse) {
					type = 2;
				} else {
					type = 1;
				}
			}
		} catch (Exception e) {
		}

		return type;

	}

	public int getViewTypeCount() {

		// Must cover every value getItemViewType returns, or the list could hand a recycled row of
		// one layout to another type.
		return 3;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackMessage message = messages.get(position);

		int vType = getItemViewType(position);
		// Views are inflated and looked up only for a fresh row; a recycled row brings its holder
		// back through its tag.
		if (convertView == null) {
			switch (vType) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_service_send, null);
				ViewHolder viewHolder = new ViewHolder(this);
				viewHolder.position = position;
				viewHolder.textContent = (TextView) convertView
						.findViewById(R.id.text_content);
				viewHolder.picContent = (ImageView) convertView
						.findViewById(R.id.pic_content);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.text_time);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.headImg = (ImageView) convertView
						.findViewById(R.id.head_img);
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_service_receive, null);
				viewHolder = new ViewHolder(this);
				viewHolder.textContent = (TextView) convertView
						.findViewById(R.id.text_content);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.text_time);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
				break;

			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_service_auto, null);
				viewHolder = new ViewHolder(this);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.text_time);
				viewHolder.layoutContent = (LinearLayout) convertView
						.findViewById(R.id.layout_content);
				viewHolder.onlineText = (TextView) convertView
						.findViewById(R.id.online_text);
				convertView.setTag(viewHolder);
				break;
			}
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Only the user layout fills picContent, so only user rows get the retry, warning or popup
		// click.
		if (holder.picContent != null) {
			holder.picContent.setOnClickListener(new MessageClickListener(
					this, message));

		}
		switch (vType) {
		case 0:
			if (message.isSendPic()) {
				holder.picContent.setVisibility(View.VISIBLE);

				// Without a local file the loading icon is shown instead of decoding the image.
				if (!fileExists(message.getImageUrl())) {
					holder.picContent
							.setImageResource(R.drawable.image_loading_icon);
				} else {
					holder.picContent
							.setImageBitmap(BitmapUtils
									.loadScaledBitmap(message.getImageUrl()));
				}
				holder.textContent.setVisibility(View.GONE);
			} else {
				String sendMsg = FeedbackUtil.formatText(message.getMessage());
				holder.textContent.setText(sendMsg);
				holder.textContent
						.setOnClickListener(new TextMessageClickListener(this,
								message));
				holder.textContent.setVisibility(View.VISIBLE);
				holder.picContent.setVisibility(View.GONE);

			}

			// Status 0 shows a sending notice, 1 a failed-send prompt to retry, 2 the creation
			// time; case 2 falls through to default, which only breaks.
			switch (message.getSendStatus()) {
			case 0:
				holder.timeText.setText("正在发送");
				break;
			case 1:
				holder.timeText.setText("发送失败，点击重试");
				break;
			case 2:
				holder.timeText.setText(message.getCreateTime());
			default:
				break;

			}
			// For a picture message whose file is gone, the time text is replaced by a not-found
			// notice whatever the send status.
			if (message.isSendPic()) {
				if (!fileExists(message.getImageUrl())) {
					holder.timeText.setText("未找到图片");
				}
			}
			// The extra image view is visible only for a failed send (status 1).
			holder.image
					.setVisibility(message.getSendStatus() == 1 ? View.VISIBLE
							: View.GONE);

			// The avatar is requested only when FeedbackManager holds a secret; the callback fills
			// this holder's head image.
			if (FeedbackManager.getInstance().getSecret() != null) {
				ImageLoader.load(FeedbackCore.getInstance().getUserInfo().getHeadUrl(),
						new HeadImageCallback(this, holder));
			}
			break;
		case 1:

			String receiveMsg = FeedbackUtil.formatText(message.getMessage());
			// The lowercase copy is used only to search for the app link; the displayed text keeps
			// its case.
			String lowerMessage = receiveMsg.toLowerCase(Locale.US);
			holder.textContent.setText(receiveMsg);
			holder.textContent
					.setAutoLinkMask(Linkify.EMAIL_ADDRESSES
							| Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES
							| Linkify.WEB_URLS);
			holder.textContent.setMovementMethod(LinkMovementMethod
					.getInstance());
			String url = extractAppLink(lowerMessage);

			// A URL already on the message is kept, so only a bind with no URL set stores the
			// extracted one, in lowercase.
			if (message.getUrl() == null) {
				if (url != null) {
					message.setUrl(url);
				}

			}

			holder.timeText.setText(message.getCreateTime());
			// The picture view is shown whenever the message has a non-empty image URL, even
			// before the bitmap is available.
			holder.image
					.setVisibility(FeedbackUtil.isNotEmpty(message
							.getImageUrl()) ? View.VISIBLE : View.GONE);

			// Reply text clicks go to this class's onClick, with the row position carried in the
			// view's tag.
			holder.textContent.setOnClickListener(this);
			holder.textContent.setTag(position);

			if (!FeedbackUtil.isNotEmpty(message.getImageUrl())) {

				break;
			}
			// The bitmap is first looked up in file storage at the path FeedbackUtil.toFilePath
			// gives for the URL.
			Bitmap bitmap = FileStorage.loadBitmap(FeedbackUtil.toFilePath(message
					.getImageUrl()));

			if (bitmap == null) {
				// A recycled row must not keep the previous row's picture or its click.
				holder.image.setImageResource(R.drawable.image_loading_icon);
				holder.image.setOnClickListener(null);

				// Every bind that finds no stored bitmap starts a new download for this URL.
				ImageDownloader loader = new ImageDownloader(message.getImageUrl());

				loader.download(new PictureLoadCallback(this));

			} else {

				// The row shows a scaled copy, while the message keeps the full bitmap.
				Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap);
				holder.image.setImageBitmap(scaledBitmap);
				message.setImage(bitmap);

				// The image becomes clickable only once a bitmap is shown, again with the position
				// as its tag.
				holder.image.setOnClickListener(this);
				holder.image.setTag(position);

			}

			break;

		case 2:
			holder.timeText.setText(message.getCreateTime());

			// Children are added on every bind, so the layout is emptied first; otherwise a
			// recycled row would keep the previous message's text and questions.
			holder.layoutContent.removeAllViews();
			if (FeedbackUtil.isNotEmpty(message.getMessage())) {
				TextView textView = new TextView(context);

				textView.setTextColor(context.getResources().getColor(
						R.color.mm_color_v2_text_black));

				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				String msg = FeedbackUtil.formatText(message.getMessage());
				textView.setText(msg);
				textView.setAutoLinkMask(Linkify.WEB_URLS);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.layoutContent.addView(textView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

			}
			// The online notice stays hidden unless the message has a question array, even an
			// empty one.
			holder.onlineText.setVisibility(View.GONE);
			AutoReply[] autoReplys = message.getAutoResponseQuestions();
			if (autoReplys != null) {
				holder.onlineText.setVisibility(View.VISIBLE);
				for (AutoReply autoReply : autoReplys) {
					if (autoReply != null) {
						addAutoReplyView(holder, autoReply);
					}
				}
				// The extra entry appears only in debug mode and only when questions exist; its
				// tap sends the help action.
				if (FeedbackManager.getInstance().isDebug()) {
					TextView tv = (TextView) LayoutInflater.from(context)
							.inflate(R.layout.item_service_auto_title, null);
					tv.setText("更多");
					tv.setOnClickListener(new HelpClickListener(this));
					holder.layoutContent.addView(tv,
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
				}

			}

			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * Inflates one clickable title row per question and appends it after any message text, so
	 * questions appear in array order.
	 */
	private void addAutoReplyView(ViewHolder holder, AutoReply autoReply) {
		TextView textView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.item_service_auto_title, null);
		textView.setText(autoReply.getQuestion());
		textView.setOnClickListener(new AutoReplyClickListener(this, autoReply));
		holder.layoutContent.addView(textView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	final String timePattern = "MM-dd HH:mm:ss";
	private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern,
			Locale.CHINA);
	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Null or empty paths count as missing; otherwise the answer is File.exists for the path as
	 * given. MessageClickListener uses this as well.
	 */
	final boolean fileExists(String filePath) {
		if (filePath == null || filePath.equals("")) {
			return false;
		}
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Characters allowed at the end of a link; only lowercase letters are listed because the text
	 * searched is already lowercased.
	 */
	private String urlChars = "&.:/?0123456789abcdefghijklmnopqrstuvwxyz";

	private String extractKeywordUrl(String lowerMessage, String keyword) {
		if (lowerMessage.contains(keyword)) {

			// trim trailing characters that cannot belong to a link
			int position = lowerMessage.length() - 1;
			char lastChar = lowerMessage.charAt(position);
			while (urlChars.indexOf(lastChar) == -1) {
				position--;
				lastChar = lowerMessage.charAt(position);
			}

			int urlStart = lowerMessage.indexOf(keyword);
			return lowerMessage.substring(urlStart, position + 1);
		}

		return null;
	}

	/**
	 * Lowercases again, so any caller can pass mixed-case text.
	 */
	private String extractAppLink(String message) {

		return extractKeywordUrl(message.toLowerCase(Locale.US), "ntescaipiao");
	}

	// 传入view查看图片
	public void showImagePopup(FeedbackMessage message, View parent) {
		// Does nothing without an image path; the full-screen popup closes on an outside touch and
		// is shown at the bottom of the window that holds parent.
		if (message.getImageUrl() != null) {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.activity_show_image_popup, null);
			final PopupWindow popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView imgView = (ImageView) contentView
					.findViewById(R.id.listview_popup_show_iv);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			imgView.setImageBitmap(BitmapUtils.loadScaledBitmap(message
					.getImageUrl()));
			imgView.setOnClickListener(new PopupImageClickListener(this, popupWindow));
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Reached by reply text and reply image taps; the view passed on carries the row position
		// as its tag.
		if (itemClickListener != null) {
			itemClickListener.onHandleItemClick(v);
		}

	}

}
