/*
 * Base screen that puts an inflated title bar above each subclass layout, fixes the screen to
 * portrait and applies a theme. It also adds slide animations when screens open or close. onCreate
 * inflates the title bar, and setContentView nests it with the content in a vertical layout. So
 * subclasses must call setContentView after super.onCreate. Title text and color are stored and
 * reapplied in onStart, and the title-bar getters return null while the bar is missing. Animations
 * are looked up by name in the host APK's resources through BundleContextFactory.
 */
package com.common.ntesfeedback.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.plugin.BundleContextFactory;

import org.osgi.framework.BundleContext;

public class BaseActivity extends Activity {
    /**
     * Subclasses may change this before super.onCreate, since it is applied there.
     */
    protected int themeRes = R.style.AppTheme;
    protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private View contentView;
    private LinearLayout rootLayout;
    PopupWindow popupWindow;
    protected int titleLayoutRes = R.layout.custom_title_view;
    private View titleBar;
    private int titleColor = Color.WHITE;
    private CharSequence titleText;
    protected String defaultText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it takes effect on the window.
        setTheme(themeRes);
        lockPortrait();
        super.onCreate(savedInstanceState);

        //绘制标题栏
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The bar is only inflated here, so the title getters and setters return null or do
        // nothing before this runs.
        titleBar = layoutInflater.inflate(R.layout.custom_title_view, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The child layout fills the rest of the screen below the wrap-content title bar, on a
        // black background.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentView.setLayoutParams(params);

        //外部嵌套LinearLayout
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // This calls the View overload, not this int override, so it does not recurse.
        setContentView(rootLayout);
    }

    public ImageView getLeftImageView() {
        return titleBar != null ? (ImageView) titleBar.findViewById(R.id.btn_left) : null;
    }

    public TextView getOnlineTextView() {
        return titleBar != null ? (TextView) titleBar.findViewById(R.id.txt_online) : null;
    }

    public TextView getOfflineTextView() {
        return titleBar != null ? (TextView) titleBar.findViewById(R.id.txt_offline) : null;
    }

    public Button getRightButton() {
        return titleBar != null ? (Button) titleBar.findViewById(R.id.btn_right) : null;
    }

    public void setupLeftButton() {
        // Unlike the getters, this has no null check, so it must run after onCreate has inflated
        // the bar.
        getLeftImageView().setVisibility(View.VISIBLE);
        getLeftImageView().setOnClickListener(new BaseCloseClickListener(this));
    }

    private void applyTitleStyle() {
        if (titleBar != null) {
            TextView titleView = (TextView) titleBar.findViewById(R.id.title_text);
            if (titleText != null) {
                titleView.setText(titleText);
            }
            // 0 (fully transparent) counts as unset, so the view keeps its layout color.
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            // A null title clears the stored text but leaves the text on screen unchanged.
            titleText = title != null ? title.toString() : null;
            TextView titleView = (TextView) titleBar.findViewById(R.id.title_text);
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleBar != null) {
            titleText = getString(titleId);
            TextView titleView = (TextView) titleBar.findViewById(R.id.title_text);
            if (titleText != null) {
                titleView.setText(titleText);
            }
        }
    }

    @Override
    public void setTitleColor(int color) {
        if (titleBar != null) {
            this.titleColor = color;
            TextView titleView = (TextView) titleBar.findViewById(R.id.title_text);
            // The color is only pushed to the view once a title exists. Otherwise it is stored and
            // applied later by applyTitleStyle in onStart.
            if (titleText != null) {
                titleView.setTextColor(this.titleColor);
            }
        }
    }


    @Override
    protected void onStart() {
        // Portrait is enforced again on every start, as well as in onCreate.
        lockPortrait();
        super.onStart();
        // Runs after super.onStart, so text or color set before the screen was visible still
        // shows.
        applyTitleStyle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition must follow the start or finish call to affect that change of
        // screen.
        applyEnterTransition();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyEnterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    public void applyEnterTransition() {
        BundleContext bundleContext = BundleContextFactory.getInstance().getBundleContext();
        // Without a bundle or host APK context, no animation is overridden and the system default
        // applies. getIdentifier returns 0 for a missing name, which means no animation for that
        // side.
        if (bundleContext != null && bundleContext.getAPKContext() != null) {
            Context context = bundleContext.getAPKContext().getApplicationContext();
            overridePendingTransition(context.getResources().getIdentifier("activity_slide_in_from_right", "anim", context.getPackageName()),
                    context.getResources().getIdentifier("hold", "anim", context.getPackageName()));
        }
    }

    public void applyExitTransition() {
        BundleContext bundleContext = BundleContextFactory.getInstance().getBundleContext();
        if (bundleContext != null && bundleContext.getAPKContext() != null) {
            Context context = bundleContext.getAPKContext().getApplicationContext();
            overridePendingTransition(context.getResources().getIdentifier("hold", "anim", context.getPackageName()),
                    context.getResources().getIdentifier("activity_slide_out_from_right", "anim", context.getPackageName()));
        }
    }
}
