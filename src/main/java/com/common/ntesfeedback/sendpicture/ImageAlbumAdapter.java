/*
 * Feeds the album list, where each row is a reused view whose holder keeps its child views and
 * shows the album name, its image count and the first image as cover. Covers go through the
 * adapter's own BitmapCache. That cache either shows a cached bitmap at once or clears the icon
 * and loads in the background. Results go to one shared callback that checks the icon's tag.
 */
package com.common.ntesfeedback.sendpicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ntesfeedback.R;

import java.util.List;

import plugin.feedback.FeedbackLog;

public class ImageAlbumAdapter extends BaseAdapter
{
    final String logTag = getClass().getSimpleName();
    private Context context;
    private List<AlbumBucket> albums;
    BitmapCache cache;

    BitmapCallback callback = new AlbumImageCallback(this);

    public ImageAlbumAdapter(Context context, List<AlbumBucket> albums)
    {
        this.context = context;
        // The list must be non-null, since getCount reads its size directly.
        this.albums = albums;
        cache = new BitmapCache();
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AlbumViewHolder holder;
        if (convertView == null)
        {
            holder = new AlbumViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.image_album_layout, null);
            holder.icon =   (ImageView) convertView.findViewById(R.id.album_icon_iv);
            holder.name =   (TextView) convertView.findViewById(R.id.album_name_tv);
            holder.count =  (TextView) convertView.findViewById(R.id.image_count_tv);

            convertView.setTag(holder);
        }
        else
        {
            holder = (AlbumViewHolder) convertView.getTag();
        }
        int count = 0;
        AlbumBucket bucket = albums.get(position);
        if (bucket.images != null && bucket.images.size() > 0)
        {
            String thumbnailPath = bucket.images.get(0).thumbnailPath;
            String imagePath = bucket.images.get(0).path;
            // The tag is set before display so a late load can be checked against the album this
            // row now shows.
            holder.icon.setTag(imagePath);//显示相册图集时，第一张封面显示图片相册图集的原始图片信息
            cache.display(holder.icon, thumbnailPath, imagePath, callback);
            count = bucket.images.size();
        }
        else
        {
            // Clearing keeps a recycled row from showing a previous album's cover.
            holder.icon.setImageBitmap(null);
            FeedbackLog.warn(logTag, "no images in bucket " + bucket.name);
        }

        holder.name.setText(bucket.name);
        // Concatenation turns the number into text; setText(int) would read it as a resource id.
        holder.count.setText(count + "");

        return convertView;

    }

}
