/*
 * Builds an in-memory index of the device's external image collection through a ContentResolver
 * held by one shared instance. A scan first maps image ids to thumbnail paths, then reads every
 * image row and groups items into albums by bucket id. It also adds each item to a combined
 * all-pictures album and marks items whose path or thumbnail appears in BitmapUtils.paths.
 * setContext must run before any scan, since the resolver comes from it. getAlbums and getPictures
 * scan when forced or not yet loaded, then return the albums or pictures.
 */
package com.common.ntesfeedback.sendpicture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.feedback.FeedbackLog;

/**
 * 功能描述:图片资源的加载和管理类，单例模式
 *
 */

public class MediaAlbumLoader
{
    private final String logTag = getClass().getSimpleName();
    /**
     * Created lazily on the first getInstance call and shared by all callers afterwards.
     */
    private static MediaAlbumLoader instance = null;
    private ContentResolver resolver;
    /**
     * Maps the image id as text to its thumbnail file path; readThumbnails fills it and scanImages
     * looks paths up in it.
     */
    private HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
    /**
     * Holds items in the reverse of cursor order, because each scanned item is inserted at the
     * front.
     */
    private List<ImageItem> pictures = new ArrayList<ImageItem>();
    private List<HashMap<String, String>> imageRecords = new ArrayList<HashMap<String, String>>();
    /**
     * Keyed by bucket id, plus "0" for the combined album; HashMap order is not defined, so
     * getAlbums returns albums in no fixed order.
     */
    private HashMap<String, AlbumBucket> albums = new HashMap<String, AlbumBucket>();
    private Context context;

    /**
     * 私有构造函数
     */
    private MediaAlbumLoader()
    {

    }

    /**
     * 公共方法获取单例类实例，使用实例前必须调用setContext
     * @return
     */
    public static MediaAlbumLoader getInstance()
    {
        if (instance == null)
        {
            instance = new MediaAlbumLoader();
        }
        return instance;
    }

    /**
     *初始化设定 上下文变量，在使用前尽早调用
     * @param ctx
     */
    public void setContext(Context ctx)
    {
        // Only the first context is kept; later calls change nothing, including the resolver.
        if (context == null)
        {
            this.context = ctx;
            this.resolver = this.context.getContentResolver();
        }
    }

    boolean loaded = false;

    /**
     * 从手机提供器(MediaProvider)查询图片缩略图信息
     */
    private void queryThumbnails()
    {
        String columns[] = new String[]
        { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
        Cursor cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
                columns, null, null, null);
        if (cursor != null)
        {
            readThumbnails(cursor);
            cursor.close();
        }
    }

    /**
     * 从临时存存querycursor中提取图片缩略图的image id和保存地址，并存入thumbnailPath临时存储器中
     * @param cursor
     */
    private void readThumbnails(Cursor cursor)
    {
        if (cursor.moveToFirst())
        {
            int imageID = 0;

            // Looked up once, outside the loop, since column positions are the same for every row.
            int thumbImageID = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
            int thumbPathID = cursor.getColumnIndex(Thumbnails.DATA);

            do
            {
                // Get the field values
                imageID = cursor.getInt(thumbImageID);
                // The int id becomes a string key so it matches Media._ID values read as strings
                // in scanImages, e.g. 42 becomes "42".
                String imageIDstr = imageID + "";
                String thumbpath = cursor.getString(thumbPathID); // _data
                thumbnailPaths.put(imageIDstr, thumbpath);

            } while (cursor.moveToNext());
        }
    }

    /**
     * 从MediaProvider中获取并加载图片缩略图和照片路径信息，将信息添加到图片存储器和图片相册存储器中，供预览，选择等功能
     */
    void scanImages()
    {
        long start = System.currentTimeMillis();

        // Must come before the image query, because each item looks up its thumbnail in the map
        // this fills.
        queryThumbnails();//从MediaProvider中获取并加载图片缩略图信息

        //从手机媒体提供者(MediaProvider)中获取图片的基本信息，列表
         String columns[] = new String[]
        { Media._ID, Media.BUCKET_ID, Media.PICASA_ID, Media.DATA,
                Media.DISPLAY_NAME, Media.TITLE, Media.SIZE,
                Media.BUCKET_DISPLAY_NAME };

        Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, columns,
                null, null, null);

        if (cursor != null)
        {

            // Cleared only once a non-null cursor exists, so a null cursor leaves the previous
            // results in place.
            pictures.clear();
            albums.clear();

            if (cursor.moveToFirst())
            {
                int imageIDCol = cursor.getColumnIndexOrThrow(Media._ID);
                int dataCol = cursor.getColumnIndexOrThrow(Media.DATA);
                int bucketCol = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
                int bucketIDCol = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);

                // The combined album's count is the total row count, while each bucket's count
                // grows by one per row.
                int count = cursor.getCount();

                AlbumBucket allBucket = new AlbumBucket();
                allBucket.count = count;
                allBucket.name = "所有图片";//设定 所有图片 相册
                allBucket.images = new ArrayList<ImageItem>();

                do
                {
                    // Get the field values
                    String imageID = cursor.getString(imageIDCol);
                    String imagePath = cursor.getString(dataCol);
                    String bucketName = cursor.getString(bucketCol);
                    String bucketID = cursor.getString(bucketIDCol);

                    AlbumBucket aBucket = albums.get(bucketID);
                    // The first row seen for a bucket creates it, taking that row's display name.
                    if (aBucket == null)
                    {
                        aBucket = new AlbumBucket();
                        albums.put(bucketID, aBucket);
                        aBucket.images = new ArrayList<ImageItem>();
                        aBucket.name = bucketName;
                    }
                    aBucket.count += 1;

                    ImageItem aPic = new ImageItem();
                    aPic.id = imageID;
                    aPic.path = imagePath;

                    // Null when the image has no thumbnail row; display then falls back to the
                    // full path.
                    String thumbpath = thumbnailPaths.get(imageID);
                    aPic.thumbnailPath = thumbpath;

                    // 设置是否选择
                    for (String sPath : BitmapUtils.paths)
                    {
                        // Either path counts, so a selection stored as a thumbnail path is still
                        // recognized.
                        if (sPath.equals(aPic.path) || sPath.equals(aPic.thumbnailPath))
                        {
                            aPic.selected = true;
                            break;
                        }
                    }

                    // 将图片信息存入所属相册、图片列表和所有图片相册中
                    aBucket.images.add(aPic);
                    pictures.add(0, aPic);
                    allBucket.images.add(aPic);

                }
                while (cursor.moveToNext());

                // 处理所有图片相册文件信息
                albums.put("0", allBucket);

            }

            long end = System.currentTimeMillis();
            FeedbackLog.debug(logTag, "use time: " + (end - start) + " ms");
            cursor.close();

        }
    }

    /**
     *查询所有的图片相册信息
     * @param forceReload 是否强制重新查找
     * @return 所有的相册信息list
     */
    public List<AlbumBucket> getAlbums(boolean forceReload)
    {

        // Rescans when forced or when loaded is false; otherwise the last scan's albums are
        // reused.
        if (forceReload || !loaded)
        {
            scanImages();
        }

        // A new list each call, but the buckets inside are the loader's own objects.
        List<AlbumBucket> as = new ArrayList<AlbumBucket>();

        for (Map.Entry<String, AlbumBucket> entry : albums.entrySet())
        {
            AlbumBucket bucket = entry.getValue();
            as.add(bucket);
        }

        return as;
    }

    /**
     *查询所有的图片文件
     * @param forceReload 是否强制重新查找
     * @return 所有的文件信息list
     */
    public List<ImageItem> getPictures(boolean forceReload)
    {

        if (forceReload || !loaded)
        {
            scanImages();
        }

        // Returns the loader's own list, so a later scan clears and refills what the caller holds.
        return pictures;
    }

    /**
     * 清除已不存在的选中图片
     */
    public void removeMissingSelected()
    {
        if (BitmapUtils.paths != null && BitmapUtils.paths.size() > 0)
        {
            // Walking backwards keeps the indices of entries still to be checked unchanged after a
            // removal.
            for (int i = BitmapUtils.paths.size() - 1; i >= 0; i--)
            {
                String sPath = BitmapUtils.paths.get(i);
                if (!fileExists(sPath))
                {
                    BitmapUtils.paths.remove(sPath);
                }
            }
        }
    }

    /**
     * 验证文件是否存在
     *
     * @param path 文件路径
     * @return 是否存在改文件
     */
    public boolean fileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }
}
