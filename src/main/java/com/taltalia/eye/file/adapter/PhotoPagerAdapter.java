/*
 * Shows each FileItem of a list as one page of a ViewPager. Each page's ImageView is filled
 * through ImageLoader, and a callback runs once the load finishes. That callback shows the video
 * sign and allows zooming depending on whether the item is an image. Tapping the video sign opens
 * PlayLocalVideoActivity for that file. Pages are inflated on demand and removed when the pager
 * discards them.
 */
package com.taltalia.eye.file.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.velvelix.mvpart.util.ImageLoader;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.publico.widget.photoview.PhotoViewAttacher;
import com.ramona0.eye.R;

import com.taltalia.eye.publico.entity.FileItem;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Held by reference and never copied, so getCount and instantiateItem see any removal the
     * caller makes to this list.
     */
    private List<FileItem> items;

    public PhotoPagerAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page's key object is the root view that instantiateItem returns, so the two are
        // matched by identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, then attached by hand to the container below; destroyItem
        // removes the same view later.
        View view = LayoutInflater.from(context).inflate(R.layout.file_pager_item_photo, null);
        ImageView photoView = view.findViewById(R.id.iv_file_photo);
        ImageView videoSign = view.findViewById(R.id.iv_file_video_sign);
        FileItem item = items.get(position);
        // type 0 is a still image, anything else is a video
        boolean isImage = item.getType() == FileItem.TYPE_IMAGE;
        // The listener is set on every page, but it can only be tapped once onLoaded has made the
        // sign visible, which happens only for items that are not images.
        videoSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayLocalVideoActivity.class);
                intent.putExtra("filePath", item.getPath());
                // The photo view's current pixel height is passed on, and the player uses it as
                // its window height in portrait.
                intent.putExtra("imageHeight", photoView.getHeight());
                // The title extra is added only when the host is PhotoPagerActivity; otherwise the
                // player gets a null title.
                if (context instanceof PhotoPagerActivity) {
                    intent.putExtra("title", ((PhotoPagerActivity) context).getTitleText());
                }
                context.startActivity(intent);
            }
        });
        ImageLoader.LoadListener listener = new ImageLoader.LoadListener() {
            @Override
            public boolean onLoaded(Drawable d) {
                photoView.setImageDrawable(d);
                videoSign.setVisibility(isImage ? View.GONE : View.VISIBLE);
                // A fresh attacher is built on each load; zoom is enabled only for images, so
                // video pages stay fixed at FIT_CENTER.
                PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                attacher.setZoomable(isImage);
                attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return true;
            }
        };
        ImageLoader.load(context, item.getPath(), photoView, listener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
