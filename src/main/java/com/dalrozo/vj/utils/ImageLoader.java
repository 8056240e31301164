package com.dalrozo.vj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片缓存：loadBitmap 只读本地缓存，不做网络请求；缓存中没有的图片在后台下载，供下次使用。
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final File cacheDir;

	private ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "vj_images");
		cacheDir.mkdirs();
	}

	public static synchronized ImageLoader getInstance(Context context) {
		// Recreated when the cache folder is gone, for example after the cache was cleared, so the
		// constructor makes the folder again.
		if (instance == null || !instance.cacheDir.exists()) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public Bitmap loadBitmap(final String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// The file name is the URL's hash code, so it depends only on the URL string.
		final File file = new File(cacheDir, String.valueOf(url.hashCode()));
		// A cached image is decoded on the calling thread. Without one, this call returns null and
		// the download runs in the background for a later call.
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					// The data goes to a .tmp file that is renamed only after the full copy, so
					// exists() above never sees a half-written image.
					File tmp = new File(file.getPath() + ".tmp");
					FileOutputStream out = new FileOutputStream(tmp);
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					tmp.renameTo(file);
				} catch (Exception e) {
					// A failure is only printed; the next call for this URL finds no file and
					// downloads again.
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}
}
