/*
 * Fetches an image by URL on the shared client and returns a decoded Bitmap through a one-method
 * callback. The data is downsampled by an integer ratio of its byte size to a budget: a fixed 1
 * MiB, or w*h*8 bytes when a target size is given. Transport failures deliver null.
 */
package com.privorix.tll.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privorix.tll.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class HttpBitmap extends BaseHttp {
	/**
	 * 回调
	 * 
	 */
	public interface httpBitmapResult {
		public void bitmapResult(Bitmap bitmap);
	}

	/**
	 * 从服务器上加载图片
	 */
	public static void LoadBitmapFromServer(String url,
			final httpBitmapResult httpBitmapResult) {
		// A null or blank URL starts no request and never invokes the callback.
		if (!StringUtils.strIsNull(url)) {
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					if (statusCode == 200) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						int ra = 1;

						// Example: a 3,500,000-byte download gives 3,500,000 / 1,048,576 = 3, so
						// inSampleSize is 3. Android's decoder rounds this down to a power of two,
						// which is 2.
						if (binaryData.length > 1048576) {
							ra = binaryData.length / 1048576;
						}
						if (ra < 1) {
							options.inSampleSize = 1;
						} else {
							options.inSampleSize = ra;
						}
						Bitmap bitmap = BitmapFactory
								.decodeByteArray(binaryData, 0,
										binaryData.length, options);
						httpBitmapResult.bitmapResult(bitmap);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable error) {
					httpBitmapResult.bitmapResult(null);
				}
			});
		}
	}

	/**
	 * 从服务器上加载图片 要压缩到的宽高
	 */
	public static void LoadBitmapFromServer(String url, final int w,
			final int h, final httpBitmapResult httpBitmapResult) {
		if (!StringUtils.strIsNull(url)) {
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					if (statusCode == 200) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						int ra = 1;
						// If either dimension is 0, no scaling is applied and the image decodes at
						// full size.
						if (w != 0 && h != 0) {
							// Example: w=100 and h=100 give a budget of 80,000 bytes, so a
							// 250,000-byte image yields 250,000 / 80,000 = 3.
							if (binaryData.length > w * h * 8) {
								ra = binaryData.length / (w * h * 8);
							}
							if (ra < 1) {
								options.inSampleSize = 1;
							} else {
								options.inSampleSize = ra;
							}
						}
						// decodeByteArray returns null for data it cannot decode, and that null
						// reaches the callback unchanged.
						Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length, options);
						httpBitmapResult.bitmapResult(bitmap);
					} else {
						httpBitmapResult.bitmapResult(null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					httpBitmapResult.bitmapResult(null);
				}
			});
		}
	}
}
