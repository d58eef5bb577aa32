/*
 * Pages through a list of photos passed in the intent, starting at a chosen index, and lets the
 * user save or share the photo on screen. Each page is an AsyncImageView whose view id is its
 * position, so the share methods find the current page's image through pager.getCurrentItem(). A
 * long press offers a save action that downloads the image on a background thread and reports the
 * result as a toast through a Handler. When sharing is allowed, the share button toggles a panel
 * whose buttons send the current image to Weibo, a WeChat chat or WeChat Moments.
 */
package com.velleto.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.actionsheet.ActionSheet;
import com.velleto.api.model.PhotoModel;
import com.velleto.utils.PhotoUtils;
import com.velleto.views.AsyncImageView;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoDetailPagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * EXTRA_PHOTOS must hold a serializable List of PhotoModel; EXTRA_SELECTED_INDEX defaults to 0
     * and EXTRA_SHAREABLE to false.
     */
    public static final String EXTRA_PHOTOS = "PHOTOS";
    public static final String EXTRA_SELECTED_INDEX = "SELECTED";
    public static final String EXTRA_SHAREABLE = "SHAREABLE";

    private ViewPager pager;
    private ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
    private int selectedPosition;
    private View shareView;
    private boolean shareable;
    private IWeiboShareAPI weiboApi;
    private IWXAPI wechatApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail_pager);

        shareView = findViewById(R.id.share_view);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);

        // A missing photos extra makes addAll throw, because it rejects a null collection.
        photos.addAll((List<PhotoModel>)getIntent().getSerializableExtra(EXTRA_PHOTOS));
        selectedPosition = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, 0);
        shareable = getIntent().getBooleanExtra(EXTRA_SHAREABLE, false);

        pager = (ViewPager) findViewById(R.id.home_pager);
        pager.setAdapter(adapter);
        // Set after the adapter is attached, so the index is checked against the adapter's count.
        pager.setCurrentItem(selectedPosition);
        // Hiding the share button stops the share panel from being opened; the three share buttons
        // are still wired above.
        if (!shareable) {
            findViewById(R.id.share).setVisibility(View.GONE);
        }

        // Both share APIs are created and registered on each create, so the send calls below can
        // use them.
        weiboApi = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();

        wechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wechatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated for each page, and destroyItem removes it from the container,
            // so page views are not reused.
            AsyncImageView view = (AsyncImageView) View.inflate(mContext, R.layout.async_image_view, null);
            // The page position is also the view id; shareWeibo and shareWechat rely on this to
            // look up the current page with findViewById.
            view.setId(position);
            view.setImageUrl("http://www.photos.example" + photos.get(position).image);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(view);

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The single option at index 0 saves an image; its URL comes from
                    // pager.getCurrentItem(), not from this page's position.
                    ActionSheet.show(mContext, "请选择图片", new String[]{"保存到相册"},
                            new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    selectedImagePath = "http://www.photos.example" + photos.get(pager.getCurrentItem()).image;
                                    new Thread(saveSelectedImage).start();
                                    break;
                            }
                        }
                    }, null);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            return view;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                // Toggles the share panel between visible and gone.
                if (shareView.getVisibility() == View.VISIBLE){
                    shareView.setVisibility(View.GONE);
                } else {
                    shareView.setVisibility(View.VISIBLE);
                }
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
        }
    }

    private void shareWeibo() {
        // Finds the page by its id, which equals its position, and shares the bitmap it currently
        // shows with a fixed caption.
        AsyncImageView imageView = (AsyncImageView) pager.findViewById(pager.getCurrentItem());
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(imageView.getCurrentImage());
        weiboMessage.imageObject = imageObject;
        TextObject textObject = new TextObject();
        textObject.text = "快照";
        weiboMessage.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as text, identifies this request.
        request.transaction = "" + System.currentTimeMillis();
        request.multiMessage = weiboMessage;
        weiboApi.sendRequest(this, request);
    }

    private void shareWechat(boolean moment) {
        AsyncImageView imageView = (AsyncImageView) pager.findViewById(pager.getCurrentItem());
        WXImageObject imageObject = new WXImageObject(imageView.getCurrentImage());
        WXMediaMessage message = new WXMediaMessage(imageObject);
        message.title = "快照";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        req.message = message;
        // moment picks the scene: true posts to the timeline, false sends to a single chat.
        if (moment) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;   //分享到朋友圈
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;   //分享给朋友
        }
        wechatApi.sendReq(req);
    }

    /*SAVE IMAGE*/

    private String selectedImagePath;
    /**
     * Holds the decoded image between the download and saveFile; only the background thread uses
     * it.
     */
    private Bitmap selectedImageBitmap;
    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * can show the toast; the message carries no data, and the text comes from mSaveMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mContext, mSaveMessage, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Set by the background thread just before it posts to messageHandler, which then shows it.
     */
    private String mSaveMessage;
    private Runnable saveSelectedImage=new Runnable() {
        @Override
        public void run() {
            // Any failure while opening, decoding or saving lands in the catch, which sets the
            // failure text; either way exactly one message is posted.
            try {
                InputStream stream = PhotoUtils.getImageStream(selectedImagePath);
                try {
                    selectedImageBitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    // The stream is closed even if decoding throws.
                    stream.close();
                }
                // The file name is the current time in milliseconds plus .jpg, so each save is
                // named after the moment it ran.
                PhotoUtils.saveFile(selectedImageBitmap, new Date().getTime() + ".jpg");
                mSaveMessage = "图片保存成功！";
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };
}
