package plugin.feedback;

import com.common.ntesfeedback.R;

/**
 * Attributes read by RefreshableView; index 0 is its header layout.
 */
public class StyleableRes {

	public static final int[] RefreshableView = { R.attr.refreshableLayout };
}
