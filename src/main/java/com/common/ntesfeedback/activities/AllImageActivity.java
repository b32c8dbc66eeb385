/*
 * Shows the device's pictures in a grid so the user can pick images to send as feedback. Each
 * resume reloads the albums and builds a new grid adapter and button listeners. The picked paths
 * live in the static BitmapUtils.paths list, which is shared with the sender. That list is sent in
 * confirmSelection and cleared on back or destroy. A title-bar button lets the user switch album,
 * which arrives through onBucketSelected.
 */
package com.common.ntesfeedback.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.sendpicture.AlbumBucket;
import com.common.ntesfeedback.sendpicture.BitmapUtils;
import com.common.ntesfeedback.sendpicture.BucketSelectListener;
import com.common.ntesfeedback.sendpicture.ImageGridAdapter;
import com.common.ntesfeedback.sendpicture.ImageItem;
import com.common.ntesfeedback.sendpicture.LoadingDialog;
import com.common.ntesfeedback.sendpicture.MediaAlbumLoader;
import com.common.ntesfeedback.sendpicture.PreviewPopup;

import java.util.List;

import plugin.feedback.FeedbackLog;

/**
 * 所有图片展示界面
 */
public class AllImageActivity extends BaseActivity implements BucketSelectListener {

  private Button previewButton;

  GridView gridView;
  ImageGridAdapter imageAdapter;
  Button sendButton;
  /**
   * 当前展示的图片集合
   */
  private List<ImageItem> imageList;
  /**
   * 所有的图片文件夹
   */
  List<AlbumBucket> bucketList;
  LoadingDialog loadingDialog;

  Button titleButton;
  PreviewPopup previewPopup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_all_image);
  }

  /**
   * Needs at least one picked path. Otherwise it shows a toast and stays open. With picks, it
   * hands off to FeedbackManager, which reads the shared paths, then closes.
   */
  final void confirmSelection() {

    // 如果没有照片就环形提示语
    if (BitmapUtils.paths.size() <= 0) {
      Toast.makeText(this, R.string.choose_one_pic, Toast.LENGTH_SHORT).show();
    } else {
      FeedbackLog.d("AllImageActivity", "BitmapUtils.paths.size():"+BitmapUtils.paths.size());
      FeedbackManager.getInstance().sendPictures();
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Data must be loaded before initGridView, because the adapter is built from imageList.
    refreshImageData();
    initGridView();
    sendButton = (Button) findViewById(R.id.send_btn);
    sendButton.setText(R.string.send);
    sendButton.setOnClickListener(new AllImageClickListener(this));

    previewButton = (Button) findViewById(R.id.preview_btn);
    previewButton.setOnClickListener(new PreviewClickListener(this));
  }

  /**
   * 刷新图片数据
   */
  private void refreshImageData() {
    getRightButton().setVisibility(View.VISIBLE);
    MediaAlbumLoader.getInstance().setContext(getApplicationContext());
    int size = 0;
    // The old album count is kept so a saved album choice is only restored when the count is
    // unchanged. If an album was added or removed, the saved position could point at a different
    // album.
    if (bucketList != null) {
      size = bucketList.size();
      bucketList.clear();
    }
    // Picks whose files no longer exist are pruned before the albums are rebuilt.
    MediaAlbumLoader.getInstance().removeMissingSelected();
    bucketList = MediaAlbumLoader.getInstance().getAlbums(true);
    // Falls back to all pictures when no album was picked, or when the saved position is out of
    // range or the count changed.
    if (bucketSelected && selectedBucketPosition >= 0 && selectedBucketPosition < bucketList.size() && size == bucketList.size()) {
      if (imageList != null) {
        imageList.clear();
      }
      // Inserting at index 0 reverses the album's order, e.g. images [a, b, c] are shown as [c, b,
      // a].
      for (int i = 0; i < bucketList.get(selectedBucketPosition).images.size(); i++) {
        imageList.add(0, bucketList.get(selectedBucketPosition).images.get(i));
      }
      getRightButton().setText(bucketList.get(selectedBucketPosition).name);
    } else {
      if (imageList != null) {
        imageList.clear();
      }
      imageList = MediaAlbumLoader.getInstance().getPictures(true);
      getRightButton().setText("所有图片");
    }

    if (imageList.size() <= 0) {
      Toast.makeText(this, R.string.no_pic, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * A new adapter is made on each resume over the current imageList and handler, so earlier
   * adapters are dropped.
   */
  private void initGridView() {

    gridView = (GridView) findViewById(R.id.gridview);
    // A transparent selector stops the grid from drawing its default pressed highlight over the
    // cells.
    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    imageAdapter = new ImageGridAdapter(this, imageList, handler);
    gridView.setAdapter(imageAdapter);
    imageAdapter.setListener(new AdapterCallback(this));
    gridView.setOnItemClickListener(new ItemClickListener(this));
    // 标题栏下拉选择处理
    initTitleButton();
  }

  // 标题栏下拉选择处理
  private void initTitleButton() {
    titleButton = getRightButton();
    titleButton.setOnClickListener(new TitleClickListener(this));
    setTitle("图片");
    setupLeftButton();
  }

  /**
   * LoadImagesTask runs on a new background thread, off the UI thread.
   */
  public void loadImages() {
    Thread thread = new Thread(new LoadImagesTask(this));
    thread.start();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Dismissing here keeps the dialog from outliving the paused window.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  /**
   * 监听返回键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键
      // Back drops every pick, so the shared list is empty for the next session.
      BitmapUtils.paths.clear();
      finish();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * -1 means no album chosen; with bucketSelected it lets refreshImageData restore the choice
   * after a resume.
   */
  private int selectedBucketPosition = -1;
  private boolean bucketSelected = false;

  @Override
  public void onBucketSelected(int itemPosition, long itemId) {
    FeedbackLog.d("DropDownListenser", "itemPosition:" + itemPosition + "-itemId-" + itemId);
    FeedbackLog.d("DropDownListenser", "imageDataList:" + bucketList.get(itemPosition).images.size());
    selectedBucketPosition = itemPosition;
    bucketSelected = true;
    // The same list object the adapter holds is refilled in place, so notifyDataSetChanged is
    // enough to redraw.
    imageList.clear();
    for (int i = 0; i < bucketList.get(itemPosition).images.size(); i++) {
      imageList.add(0, bucketList.get(itemPosition).images.get(i));
    }
    imageAdapter.notifyDataSetChanged();
    // 记得更新标题上的Button 的 Text为当前的相册名
    titleButton.setText(bucketList.get(itemPosition).name);
  }

  @Override
  protected void onDestroy() {
    // Clears the static selection, because it would otherwise outlive this screen.
    BitmapUtils.paths.clear();
    if (previewPopup != null) {
      previewPopup.dismiss();
    }
    super.onDestroy();
  }

  /**
   * Created during field setup, before onCreate, and passed to each new adapter.
   */
  Handler handler = new AllImageHandler(
      this);

}
