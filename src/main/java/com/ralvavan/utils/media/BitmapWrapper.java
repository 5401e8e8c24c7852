package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Loads an image file off the main thread and hands it to its listener. reuse points it at another
 * file, as a list item does for its next entry; a load that ends after that is dropped.
 */
public class BitmapWrapper
{
    /**
     * Shows the loaded image in an ImageView.
     */
    public static class SimpleImageViewProviderListener
    {
        private final ImageView _imageView;

        public SimpleImageViewProviderListener(ImageView imageView)
        {
            _imageView = imageView;
        }

        public void onBitmapLoaded(Bitmap bitmap)
        {
            _imageView.setImageBitmap(bitmap);
        }
    }

    private final SimpleImageViewProviderListener _listener;
    private String _path;

    public BitmapWrapper(Context context, SimpleImageViewProviderListener listener)
    {
        _listener = listener;
    }

    public void reuse(String path)
    {
        _path = path;
    }

    /**
     * Loads the file given to reuse; nothing without one.
     */
    public void load()
    {
        final String path = _path;
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... none)
            {
                return BitmapFactory.decodeFile(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                if (bitmap != null && path.equals(_path))
                {
                    _listener.onBitmapLoaded(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
