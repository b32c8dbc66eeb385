/*
 * Keeps one album row's cover, name and count views so getView skips repeated lookups.
 */
package com.common.ntesfeedback.sendpicture;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
	final ImageAlbumAdapter adapter;
    ImageView icon;
    TextView name;
    TextView count;

    AlbumViewHolder(ImageAlbumAdapter imageAlbumAdapter) {
        this.adapter = imageAlbumAdapter;
    }
 }
