/*
 * Shows the image at the path passed in EXTRA_PATH and offers ways to leave or share it. Both
 * share clients are created and registered in onCreate, before any button can be tapped. One
 * onClick routes every button: back and home act as the back key, the album button opens the album
 * list and closes this screen, and the three share buttons build a Weibo message or a WeChat chat
 * or timeline request from the same path.
 */
package com.velleto.ui.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.ui.photo.PhotoAlbumListActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PhotoSavedActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_PATH = "PATH";

	private String path;
	private IWeiboShareAPI weiboApi;
	private IWXAPI wechatApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_saved);
		weiboApi = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wechatApi.registerApp("YOUR_WECHAT_APP_ID");
		path = getIntent().getStringExtra(EXTRA_PATH);
		// The whole file is decoded at full size; a missing or unreadable path gives a null
		// bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.goto_album).setOnClickListener(this);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_weibo).setOnClickListener(this);
		findViewById(R.id.share_moment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			case R.id.home:
				onBackPressed();
				break;
			case R.id.share_wechat:
				shareWechat(false);
				break;
			case R.id.share_weibo:
				shareWeibo();
				break;
			case R.id.share_moment:
				shareWechat(true);
				break;
			case R.id.goto_album:
				Intent intent = new Intent(PhotoSavedActivity.this, PhotoAlbumListActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}

	// 分享至新浪微博
	private void shareWeibo() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The image is attached only when a path exists, but the text part is always set, so an
		// empty path still sends a text-only message.
		if (!TextUtils.isEmpty(path)) {
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = path;
			weiboMessage.imageObject = imageObject;
		}

		TextObject textObject = new TextObject();
		textObject.text = "瑞拍";
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id that tells one request
		// from another.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		weiboApi.sendRequest(this, request);
	}

	// 分享至微信
	private void shareWechat(boolean isMoment) {
		WXImageObject wxImageObject = new WXImageObject();
		wxImageObject.imagePath = path;

		WXMediaMessage wxMessage = new WXMediaMessage(wxImageObject);
		wxMessage.title = "瑞拍";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMessage;
		// isMoment picks the scene: true posts to the timeline, false sends to a chat.
		if (isMoment) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		wechatApi.sendReq(req);
	}
}
