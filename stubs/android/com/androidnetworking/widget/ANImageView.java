// Stand-in replacement for Fast Android Networking, written for this project: an ImageView that
// shows the image at a URL, fetched through AndroidNetworking's OkHttp3 client.
package com.androidnetworking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.androidnetworking.AndroidNetworking;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANImageView extends AppCompatImageView {

    private String imageUrl;

    public ANImageView(Context context) {
        super(context);
    }

    public ANImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ANImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fetches the image in the background and shows it; a later call wins over an earlier one. */
    public void setImageUrl(final String url) {
        imageUrl = url;
        setImageDrawable(null);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            Log.w("ANImageView", "No image for URL " + url + ": " + e);
            return;
        }
        // Each call fetches the image over the network again, because this stub keeps no bitmap
        // cache, unlike Fast Android Networking's ANImageView, which loads through ANImageLoader
        // and its in-memory cache.
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("ANImageView", url + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        Log.w("ANImageView", url + ": HTTP " + response.code());
                        return;
                    }
                    byte[] bytes = body.bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (url.equals(imageUrl)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }
}
