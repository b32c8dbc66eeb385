/*
 * Applies a finished album-cover load to its view only when the path it was loaded for still
 * matches the path tagged on that view; otherwise it logs under the adapter's tag.
 */
package com.common.ntesfeedback.sendpicture;

import android.graphics.Bitmap;
import android.widget.ImageView;

import plugin.feedback.FeedbackLog;

class AlbumImageCallback implements BitmapCallback
{

    final ImageAlbumAdapter adapter;

    AlbumImageCallback(ImageAlbumAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onBitmapLoaded(final ImageView view, final Bitmap bmp, Object... params)
    {
        if (view != null && bmp != null)
        {
            String oriPath = (String)params[0];
            // The first parameter is the load path, and a recycled row's view has been retagged,
            // so mismatches are dropped.
            if (oriPath != null && oriPath.equals(view.getTag()))
            {
                view.setImageBitmap(bmp);
            }
            else
            {
                FeedbackLog.warn(adapter.logTag, "callback, bmp not match");
            }
        }
        else
        {
            FeedbackLog.warn(adapter.logTag, "callback, bmp null");
        }
    }
}
