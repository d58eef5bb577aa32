/*
 * Shows an image decoded from a local path or fetched through Universal Image Loader with memory
 * and disk caching, and can size itself to a width-to-height ratio read from XML. Every URL setter
 * records the URL, shows the default resource or clears the image, then picks the local or network
 * path by the URL's prefix. Network results come back through this view's own loader callbacks,
 * which forward successes to an optional OnLoadingCompleteListener.
 */
package com.velleto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velleto.utils.LogUtils;
import com.velleto.utils.NetworkUtils;

import java.io.File;

public class AsyncImageView extends ImageView implements ImageLoadingListener {

	/**
	 * Only successful network loads are reported; failed or cancelled loads give no callback.
	 */
	public interface OnLoadingCompleteListener {
		public void onResult(boolean isSuccess, View view, Bitmap bitmap);
	}

	/**
	 * Overloads that take no listener leave the previous one in place.
	 */
	private OnLoadingCompleteListener onLoadingCompleteListener;

	private String mUrl;
	private Bitmap mBitmap;

	boolean mRegisterReceiver;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Zero turns ratio sizing off; a missing or unparsable width_height_ratio leaves it at 0. For
	 * ratioReference, 0 means height follows width and 1 means width follows height.
	 */
	private float widthHeightRatio;
	private int ratioReference;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A null namespace means the attribute is written without a prefix in the layout XML.
		String value = attrs.getAttributeValue(null, "width_height_ratio");
		if (value != null) {
			try {
				widthHeightRatio = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				widthHeightRatio = 0;
			}
		}

		if (widthHeightRatio != 0) {
			value = attrs.getAttributeValue(null, "ratio_reference");
			// Any other value, including none, falls back to width.
			if ("width".equalsIgnoreCase(value)) {
				ratioReference = 0;
			} else if ("height".equalsIgnoreCase(value)) {
				ratioReference = 1;
			} else {
				ratioReference = 0;
			}
		}

		mobileNetwork = NetworkUtils.isMobileNetwork(getContext());
	}

	/**
	 * Shared by all instances; each new view overwrites it with the current network state.
	 */
	protected static boolean mobileNetwork;

	public static void setMobileNetwork(boolean isMobile) {
		mobileNetwork = isMobile;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives -1 for an UNSPECIFIED spec, so a size of 0 or less means no bound.
		int width = getDefaultSize(-1, widthMeasureSpec);
		int height = getDefaultSize(-1, heightMeasureSpec);

		if (widthHeightRatio != 0) {

			int pleft = getPaddingLeft();
			int pright = getPaddingRight();
			int ptop = getPaddingTop();
			int pbottom = getPaddingBottom();

			// Padding is removed before the ratio is applied and added back after: width 300, side
			// padding 10 each, ratio 1.5 and no vertical padding give height 280 / 1.5 = 186. An
			// unbounded width falls through to deriving width from height.
			if (ratioReference == 0 && width > 0) {
				height = (int) ((width - pleft - pright) / widthHeightRatio) + ptop + pbottom;
			} else if (height > 0) {
				width = (int) ((height - ptop - pbottom) * widthHeightRatio) + pleft + pright;
			}
		}

		setMeasuredDimension(width, height);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setImageUrl(String url) {
		setImageUrl(url, -1);
	}

	public void setImageUrl(String url, int defaultImage, OnLoadingCompleteListener onLoadingCompleteListener) {
		this.onLoadingCompleteListener = onLoadingCompleteListener;
		setImageUrl(url, defaultImage);
	}

	public void setImageUrl(String url, int defaultImage) {
		setImageUrl(null, url, defaultImage);
	}

	/**
	 * defaultImage -1 means no placeholder: the view is cleared and the options get no stub,
	 * empty-URI or failure image.
	 */
	public void setImageUrl(DisplayImageOptions options, String url, int defaultImage) {
		mUrl = url;
		if (defaultImage != -1) {
			setImageResource(defaultImage);
		} else {
			setImageBitmap(null);
		}

		if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("/") || url.toLowerCase().startsWith("file:///"))) {
			// 从本地显示图片
			imageLoader.displayImage(null, this);
			Bitmap bitmap = createBitmap(url);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		} else {
			// 从Server获取图片
			try {
				if (null == options) {
					// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
					DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
							.bitmapConfig(Bitmap.Config.RGB_565);
					if (defaultImage != -1) {
						b.showStubImage(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
					}
					options = b.build();
				}

				imageLoader.displayImage(url, this, options, this);
			} catch (Throwable e) {
				LogUtils.e(e.toString());
			}
		}

	}

	/**
	 * Decodes a local image file; deletes the file if it cannot be decoded.
	 */
	private Bitmap createBitmap(String path) {
		// A file:/// URL names the file at the path after its scheme.
		if (path.toLowerCase().startsWith("file://")) {
			path = path.substring("file://".length());
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		opts.inSampleSize = 1;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null) {
				try {
					LogUtils.d("path:" + path);
					File file = new File(path);
					file.delete();
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
		} catch (OutOfMemoryError e) {
			LogUtils.e(path, e);
			System.gc();
		}

		return bitmap;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (null != onLoadingCompleteListener) {
			onLoadingCompleteListener.onResult(true, view, loadedImage);
		}
	}

	public void setRoundCornerImageUrl(String url) {
		setRoundCornerImageUrl(url, -1);
	}

	/**
	 * Always builds its own options with a rounded displayer and takes none from the caller; local
	 * files are set directly and so are not rounded.
	 */
	public void setRoundCornerImageUrl(String url, int defaultImage) {
		mUrl = url;
		if (defaultImage != -1) {
			setImageResource(defaultImage);
		} else {
			setImageBitmap(null);
		}

		if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("/") || url.toLowerCase().startsWith("file:///"))) {
			// 从本地显示图片
			imageLoader.displayImage(null, this);
			Bitmap bitmap = createBitmap(url);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		} else {
			// 从Server获取图片
			try {
				DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).displayer(new MyRoundedBitmapDisplayer(20));
				if (defaultImage != -1) {
					b.showStubImage(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
				}
				DisplayImageOptions options = b.build();

				imageLoader.displayImage(url, this, options, this);
			} catch (Throwable e) {
				LogUtils.e(e.toString());
			}
		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public Bitmap getCurrentImage() {
		return mBitmap;
	}

}
