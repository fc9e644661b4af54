package com.talnelin.ytb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks photos from the album or the camera and prepares image files for upload.
 */
public class PhotoUntil {
	/** The file the last camera intent writes to; read back in onActivityResult. */
	private static String photopath;

	public static void getImageFromAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void getImageFromCamera(Activity activity, int requestCode) {
		File dir = new File(Common.filePath);
		dir.mkdirs();
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		photopath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getPhotopath() {
		return photopath;
	}

	/** Decodes a local image file. */
	public static Bitmap getBitmapFromUrl(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Writes the bitmap as a JPEG under Common.filePath and returns the file to upload. */
	public static File saveBitmap(Bitmap bitmap) {
		File dir = new File(Common.filePath);
		dir.mkdirs();
		File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** The file path of an image Uri from the album. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** Downloads an image; call it off the main thread. */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
