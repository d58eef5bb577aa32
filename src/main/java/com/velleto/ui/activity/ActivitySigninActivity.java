/*
 * Collects a sign-up for an event: a photo, a name, a phone number and a fee chosen from the
 * event's prices, then posts them to the server. onCreate reads the ActivityModel from the
 * "activity" extra and builds one fee button per price. The photo comes back through
 * onActivityResult either as a local file path or as a ready remote URL. submit validates the
 * form, shows a progress HUD and, for a local file, uploads it first so that remotePath is set
 * before doSubmit sends the signUp request. A free fee ends on the success cover, while a paid one
 * opens ActivityPaymentActivity, and this screen finishes with RESULT_OK once that screen returns
 * RESULT_OK.
 */
package com.velleto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.actionsheet.ActionSheet;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.ActivityModel;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.OrderModel;
import com.velleto.ui.edit.PhotoSelectingActivity;
import com.velleto.ui.edit.PhotoShootingActivity;
import com.velleto.utils.MatcherUtil;
import com.velleto.utils.MyToast;
import com.velleto.utils.StringUtils;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ActivitySigninActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameET, phoneET;

    private View successCover, failureCover;

    private TextView ruleView;

    private ActivityModel mActivity;

    private RadioGroup priceGroup;

    /**
     * Base for the fee radio button ids: each button's id is this plus the whole-number fee. The
     * fee can therefore be recovered by subtraction, and a free option has exactly this id.
     */
    public static final int PRICE_ID_BASE = 10101100;

    private TextView submit;

    private AsyncImageView photoUploadView;

    private static final int CAMERA_TAKE = 1001;

    private static final int CAMERA_SELECT = 1002;

    private static final int CAMERA_VELLETO = 1003;

    private static final int REQUEST_SUBMIT = 10001;

    private static final String PATH = Environment.getExternalStorageDirectory() + "/DCIM";

    private ProgressHUD hud;

    private String localPath;// 用户相机上传时的路径

    private String remotePath;// 远程图片路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_signin);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_fee).setOnClickListener(this);
        // mActivity is read right after this for its rule, and later for its name, prices and id.
        mActivity = (ActivityModel) getIntent().getSerializableExtra("activity");
        submit = (TextView) findViewById(R.id.submit_bt);
        submit.setOnClickListener(this);
        photoUploadView = (AsyncImageView) findViewById(R.id.submit_photo);
        photoUploadView.setOnClickListener(this);
        priceGroup = (RadioGroup) findViewById(R.id.submit_fee_rg);
        nameET = (EditText) findViewById(R.id.submit_name);
        phoneET = (EditText) findViewById(R.id.submit_phone);

        ruleView = (TextView) findViewById(R.id.rule);
        ruleView.setOnClickListener(this);
        String contentString = StringUtils.removeHtmlTag(mActivity.rule);
        ruleView.setText(contentString);
        LoginModel model = UserUtils.getLoginModel(this);
        if (model != null) {
            // If both the account name and the nickname look like phone numbers, the nickname wins
            // because it is set second.
            if (MatcherUtil.isPhone(model.userName)) {
                phoneET.setText(model.userName);
            }
            if(MatcherUtil.isPhone(model.nickName)){
                phoneET.setText(model.nickName);
            }
        }
        initSuccessViews();
    }

    private void initSuccessViews() {
        successCover = findViewById(R.id.success_view);
        TextView activityName = (TextView) findViewById(R.id.success_activity_name);
        activityName.setText(getString(R.string.activity_success_hint, mActivity.name));
        findViewById(R.id.activity_back).setOnClickListener(this);
        successCover.setOnClickListener(this);

        failureCover = findViewById(R.id.success_pay_fail);
        failureCover.setOnClickListener(this);
        findViewById(R.id.activity_failure_back).setOnClickListener(this);

        // An event without prices gets a single "0" entry, so the group always shows at least one
        // button, the free one.
        if (mActivity.prices == null || mActivity.prices.size() == 0) {
            mActivity.prices = new ArrayList<String>();
            mActivity.prices.add("0");
        }

        priceGroup.removeAllViews();
        for (int i = 0; i < mActivity.prices.size(); i++) {
            String price = mActivity.prices.get(i);
            RadioButton child = (RadioButton) View.inflate(mContext,
                    R.layout.view_item_price, null);
            // Prices are parsed as floats and truncated: "25.5" gives fee 25 and id PRICE_ID_BASE
            // + 25 = 10101125, and is labelled 25 with the 元 suffix.
            int fee = (int) Float.parseFloat(price);
            child.setId(PRICE_ID_BASE + fee);
            if (fee == 0) {
                child.setText(R.string.fee_free);
            } else {
                child.setText("  " + fee + "元");
            }
            // The first price starts checked, so doSubmit always finds a checked id.
            if (i == 0) {
                child.setChecked(true);
            }
            priceGroup.addView(child);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Leaves from the success cover and reports RESULT_OK to the caller.
            case R.id.activity_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.submit_bt:// 报名
                submit();
                break;
            case R.id.submit_photo:// 上传照片
                selectUploadMethod();
                break;
            case R.id.title_fee:
                ruleView.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_failure_back:
                failureCover.setVisibility(View.GONE);
                break;
            // Tapping the rule text hides it again; the case falls through to default, which only
            // breaks.
            case R.id.rule:
                ruleView.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * 选择上传方式
     */
    private void selectUploadMethod() {
        ActionSheet.show(this, "请选择图片", new String[]{
                getString(R.string.photo_album),
                getString(R.string.photo_camera),
                getString(R.string.photo_velleto)
        }, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the three labels. The album and the app's own
                // photos both open PhotoSelectingActivity, the latter with LOCAL false. Each
                // option uses its own request code, so onActivityResult can tell a local path from
                // a remote one.
                switch (position) {
                    case 0:// 相机胶卷
                        Intent intent1 = new Intent(ActivitySigninActivity.this, PhotoSelectingActivity.class);
                        intent1.putExtra("edit", false);
                        startActivityForResult(intent1, CAMERA_SELECT);
                        break;
                    case 1:// 相机拍摄
                        Intent intent2 = new Intent(mContext, PhotoShootingActivity.class);
                        intent2.putExtra("EDIT", false);
                        startActivityForResult(intent2, CAMERA_TAKE);
                        break;
                    case 2:// 瑞拍照片
                        Intent intent = new Intent(ActivitySigninActivity.this, PhotoSelectingActivity.class);
                        intent.putExtra("edit", false);
                        intent.putExtra("LOCAL", false);
                        startActivityForResult(intent, CAMERA_VELLETO);
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }

    /**
     * 报名
     */
    private void submit() {
        // Checks run in the order photo, name, phone present, phone format; the first failure
        // shows its toast and stops before any network call.
        if (TextUtils.isEmpty(localPath) && TextUtils.isEmpty(remotePath)) {// 图片为空
            MyToast.makeText(this, R.string.image_upload_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(nameET.getText().toString())) {
            MyToast.makeText(this, R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phoneET.getText().toString())) {
            MyToast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!MatcherUtil.isPhone(phoneET.getText().toString())) {
            MyToast.makeText(this, R.string.phone_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD shown here is dismissed by whichever callback ends the flow: an upload failure,
        // an empty upload result, or either signUp callback.
        hud = ProgressHUD.show(this, getString(R.string.loading), true, false, null);
        // A non-empty localPath means a picked or shot file that must be uploaded first, because
        // doSubmit sends remotePath and that is only filled in the upload callback.
        if (!TextUtils.isEmpty(localPath)) {// 上传图片
            LoginModel model = UserUtils.getLoginModel(this);
            RequestUtil.upload(this, model.id, new File(localPath), true,
                    new RequestUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(Response response) {
                            if (response.body.data.size() > 0) {
                                remotePath = (String) response.body.data.get(0);
                                // A server-relative path such as "/img/a.jpg" is turned into a
                                // full URL by prefixing the server host.
                                if (remotePath.startsWith("/")) {
                                    remotePath = "http://www.photo-app.example" + remotePath;
                                }
                                doSubmit();
                            } else {
                                hud.dismiss();
                                MyToast.showNetworkError(ActivitySigninActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(Object throwable) {
                            hud.dismiss();
                            // Clearing the path and restoring the placeholder means the user must
                            // pick a photo again before the next submit.
                            localPath = null;
                            photoUploadView
                                    .setImageResource(R.drawable.img_upload_image);
                            MyToast.showNetworkError(ActivitySigninActivity.this);
                        }
                    });
        } else {//瑞拍照片
            doSubmit();
        }
    }

    /**
     * 提交服务器
     */
    private void doSubmit() {
        RequestUtil requestUtil = new RequestUtil("signUp");
        requestUtil.addParam("userId", UserUtils.getLoginModel(this).id);
        requestUtil.addParam("eventId", mActivity.id);
        requestUtil.addParam("name", nameET.getText().toString());
        requestUtil.addParam("applyImage", remotePath);
        requestUtil.addParam("mobile", phoneET.getText().toString());
        // The fee is recovered from the checked id: 10101125 - PRICE_ID_BASE sends cost 25, and
        // the free button sends 0.
        requestUtil.addParam("cost", priceGroup.getCheckedRadioButtonId() - PRICE_ID_BASE);
        // Unlike paged list requests, this request's body carries no page block.
        requestUtil.request.body.page = null;
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {

            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                if (response.body.data.size() > 0) {
                    // An id equal to PRICE_ID_BASE means fee 0, so a free sign-up is complete
                    // here, while any other fee needs an order paid first.
                    if (PRICE_ID_BASE == priceGroup.getCheckedRadioButtonId()) {
                        // 免费
                        successCover.setVisibility(View.VISIBLE);
                        setResult(RESULT_OK);
                    } else {
                        // 付费
                        OrderModel orderModel = BaseModel.fromMap((Map) response.body.data.get(0),
                                OrderModel.class);
                        Intent intent = new Intent(ActivitySigninActivity.this,
                                ActivityPaymentActivity.class);
                        intent.putExtra("ORDER", orderModel);
                        intent.putExtra("activity", mActivity);
                        startActivityForResult(intent, REQUEST_SUBMIT);
                    }
                } else {
                    MyToast.showNetworkError(ActivitySigninActivity.this);
                }
            }

            @Override
            public void onFailure(Object throwable) {
                hud.dismiss();
                MyToast.showNetworkError(ActivitySigninActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_TAKE:
                case CAMERA_SELECT:// 拍照和相册选择都返回本地图片路径
                    localPath = data.getStringExtra("path");
                    // The first decode only reads the image bounds, so the sample size can be
                    // chosen without loading the pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(localPath, options);
                    // The target size is the screen width, but never below 1500 pixels.
                    float standardWidth = getResources().getDisplayMetrics().widthPixels + 0.0f;
                    if (standardWidth < 1500) {
                        standardWidth = 1500;
                    }
                    int ratio = 0;
                    // The longer side sets the ratio: a 4000x3000 photo on a 1080-wide screen
                    // gives (int)(4000 / 1500) = 2 and is decoded at half size. Images under 1500
                    // pixels give 0, which BitmapFactory treats as 1.
                    if (options.outHeight > options.outWidth) {// 长图
                        ratio = (int) (options.outHeight / standardWidth);
                    } else {
                        ratio = (int) (options.outWidth / standardWidth);
                    }
                    options.inSampleSize = ratio;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
                    photoUploadView.setImageBitmap(bitmap);
                    break;
                case CAMERA_VELLETO:
                    // Clearing localPath makes submit skip the upload and send this URL as is.
                    localPath = "";
                    remotePath = data.getStringExtra("path");
                    photoUploadView.setImageUrl(remotePath);
                    break;
                // Payment is done, so report RESULT_OK and close; the case falls through to
                // default, which only breaks.
                case REQUEST_SUBMIT: {// 支付完成
                    setResult(RESULT_OK);
                    finish();
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the rule overlay if it is open, and only finishes the screen when the
        // overlay is hidden.
        if (ruleView.getVisibility() == View.VISIBLE) {
            ruleView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }
}
