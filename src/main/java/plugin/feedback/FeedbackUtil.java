/*
 * Small static helpers for empty checks, lenient integer parsing, MD5 hex digests, dp-to-pixel
 * conversion, trimmed text and digest-named local file paths.
 */
package plugin.feedback;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FeedbackUtil {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Null and unparsable strings both give 0, so a result of 0 cannot be told apart from
			// a failed parse.
			return 0;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String digest(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff keeps each byte in 0..255, so byte -1 prints as ff; every
				// digest has 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm on Java platforms, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	public static String formatText(String text) {
		return text == null ? "" : text.trim();
	}

	/**
	 * The local file a downloaded image is kept in, named by the digest of its URL.
	 */
	public static String toFilePath(String url) {
		// The same URL always maps to the same file, so a new download of it overwrites the old
		// one. FeedbackCore must already have a context.
		return FeedbackCore.getInstance().getContext().getFilesDir() + "/" + digest(url);
	}
}
