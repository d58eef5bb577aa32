package com.velleto.ui.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleto.R;
import com.velleto.views.AsyncImageView;

public class PhotoSelectDetailActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_select_detail);
		findViewById(R.id.back).setOnClickListener(this);
		TextView confirm = (TextView) findViewById(R.id.confirm);
		if(getIntent().getBooleanExtra("edit", true)) {
			confirm.setText("编辑");
		} else {
			confirm.setText("完成");
		}
		confirm.setOnClickListener(this);
		String path = getIntent().getStringExtra("path");
		AsyncImageView imageView = (AsyncImageView) findViewById(R.id.image);
		if(!TextUtils.isEmpty(path) && (path.toLowerCase().startsWith("/") || path.toLowerCase().startsWith("file://"))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The limit is the screen width but never below 1500 pixels; bounds are read first so
			// that only the scaled image is decoded.
			float maxLength = getResources().getDisplayMetrics().widthPixels + 0.0F;
			if(maxLength < 1500.0F) {
				maxLength = 1500.0F;
			}
			// Truncation can leave a factor of 1: 2000x1000 on a 1080 wide screen gives 2000/1500
			// = 1, so the image loads at full size, as does any image within the limit.
			if(options.outWidth >= options.outHeight && options.outWidth > maxLength) {
				// Example: 4000x3000 with a 1500 limit gives 4000/1500 = 2 after truncation. A
				// square image takes this branch too.
				options.inSampleSize = (int) (options.outWidth / maxLength);
			} else if(options.outHeight > options.outWidth && options.outHeight > maxLength) {
				options.inSampleSize = (int) (options.outHeight / maxLength);
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageUrl(path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm:
				setResult(RESULT_OK);
				break;
		}
		finish();
	}
}
