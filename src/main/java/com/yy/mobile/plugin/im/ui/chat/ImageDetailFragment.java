/*
 * Shows one image from a url in a zoomable PhotoView and passes taps and long presses to an
 * optional PhotoActionListener. The url travels through the fragment arguments under "url".
 * newInstance stores it, onCreate reads it back, and onCreateView inflates the layout, wires the
 * listeners and starts loading the image into photoView with a default placeholder.
 * centerSmallImage can later adjust the scaling for a bitmap much smaller than the screen.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.ui.BaseFragment;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.ui.widget.photoView.PhotoView;
import com.yy.mobile.ui.widget.photoView.PhotoViewHelper;
import com.yy.mobile.util.ScreenUtils;

/**
 * 图片展示的fragment.
 */
public class ImageDetailFragment extends BaseFragment {

    private ImageOptions imageHelper;
    private PhotoView photoView;
    private String url;
    private PhotoViewHelper photoViewHelper;
    private PhotoActionListener actionListener;

    /**
     * 通过传入Url构造一个Fragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without arguments, as happens when it is not built
        // through newInstance.
        url = getArguments() != null ? getArguments().getString("url") : null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.im_image_detail_fragment, container, false);
        photoView = (PhotoView) v.findViewById(R.id.photo_container);
        // actionListener is read at tap time, so setActionListener may be called before or after
        // the view exists.
        photoView.setOnPhotoTapListener(new PhotoViewHelper.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (actionListener != null) {
                    actionListener.onPhotoTap();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onPhotoLongPress();
                }
                // Returning false leaves the long click unconsumed for the view.
                return false;
            }
        });
        // Picks a loader by whether url is an image url and, if it is, whether ImageLoader already
        // has it cached. Each of the three methods passes the same view, url and placeholder.
        if (!ImageMessageParser.isImageUrl(url)) {
            loadCachedImage();
        } else if (!ImageLoader.isImageCached(url)) {
            loadImage();
        } else {
            loadOriginalImage();
        }
        return v;
    }

    public void loadImage() {
        ImageLoader.loadImage(photoView, url, R.drawable.im_default_image);
    }

    public void loadCachedImage() {
        ImageLoader.loadImage(photoView, url, R.drawable.im_default_image);
    }

    public void loadOriginalImage() {
        ImageLoader.loadImage(photoView, url, R.drawable.im_default_image);
    }

    public void centerSmallImage(Bitmap bitmap) {
        int width = ScreenUtils.getScreenWidth(getActivity());
        int height = ScreenUtils.getScreenHeight(getActivity());
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Only images under half the screen in both dimensions qualify. On a 1080x1920 screen a
        // 400x800 bitmap does, since 400<540 and 800<960, but a 600x800 bitmap does not.
        if (bitmapWidth < width / 2 && bitmapHeight < height / 2) {
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            // Raising the maximum and medium scale by 2 each lets a centered small image still
            // zoom further.
            photoView.setMaximumScale(photoView.getMaximumScale() + 2);
            photoView.setMediumScale(photoView.getMediumScale() + 2);
        }
    }

    public interface PhotoActionListener {
        public void onPhotoTap();

        public void onPhotoLongPress();
    }

    public void setActionListener(PhotoActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
