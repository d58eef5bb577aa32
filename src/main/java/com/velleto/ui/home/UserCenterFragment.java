/*
 * Shows the signed-in user's avatar, a blurred copy of it as the header background, and the
 * nickname, and sends taps on the menu rows to other screens. onCreateView binds the views and
 * calls setData, which reads the stored login model; with no model the logout row is hidden, and
 * taps on any row except the version row send the user back to the opening screen. Changing the
 * avatar is a chain of steps. The action sheet starts a camera or picker screen, and the path it
 * returns goes to the crop screen. The cropped file is uploaded, then refreshAvatar sends the new
 * portrait path to the server, saves it in the login model and calls setData again. The hud field
 * is shared by the upload and portrait-change callbacks, so one spinner stays up across both
 * requests.
 */
package com.velleto.ui.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.actionsheet.ActionSheet;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.VersionActivity;
import com.velleto.ui.activity.MyActivityListActivity;
import com.velleto.ui.edit.PhotoSelectingActivity;
import com.velleto.ui.edit.PhotoShootingActivity;
import com.velleto.ui.login.PasswordResetActivity;
import com.velleto.ui.photo.PhotoAlbumListActivity;
import com.velleto.ui.service.MyServiceListActivity;
import com.velleto.ui.user.AvatarCropActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.MyAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult treats the album, camera and
     * REQUEST_AVATAR_VELLETO codes alike and sends their returned path on to cropping.
     * REQUEST_CROP_AVATAR is the step that starts the upload.
     */
    public static final int REQUEST_AVATAR_ALBUM = 10101;//相册
    public static final int REQUEST_AVATAR_CAMERA = 10110;//相机
    private static final int REQUEST_CROP_AVATAR = 11000;//剪切图片
    private static final int REQUEST_AVATAR_VELLETO = 10111;

    private CircleImageView avatar;
    private ImageView avatarBg;
    private TextView name;

    private View logout;

    /**
     * Shown when the upload starts. It is dismissed by the upload's failure callback or by either
     * callback of the portrait-change request in refreshAvatar.
     */
    private ProgressHUD hud;
    /**
     * Local file of the cropped image, taken from the crop screen's "path" extra and uploaded as
     * is.
     */
    private String avatarPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_center, container, false);
        avatar = (CircleImageView) root.findViewById(R.id.user_center_avatar);
        avatarBg = (ImageView) root.findViewById(R.id.user_center_avatar_big);
        name = (TextView) root.findViewById(R.id.user_center_name);

        avatar.setOnClickListener(this);
        root.findViewById(R.id.center_item_password).setOnClickListener(this);
        root.findViewById(R.id.center_item_album).setOnClickListener(this);
        root.findViewById(R.id.center_item_activity).setOnClickListener(this);
        root.findViewById(R.id.center_item_service).setOnClickListener(this);
        root.findViewById(R.id.center_item_version).setOnClickListener(this);
        logout = root.findViewById(R.id.logout);
        logout.setOnClickListener(this);

        // setData writes into the views found above, so it must run after they are bound.
        setData();
        return root;
    }

    /**
     * Re-reads the login model on each call, so a model saved by refreshAvatar is picked up. Both
     * bitmaps are cleared first, so a previous avatar does not stay visible while the new one
     * loads or after logout.
     */
    public void setData() {
        LoginModel model = UserUtils.getLoginModel(getActivity());
        avatar.setImageBitmap(null);
        avatarBg.setImageBitmap(null);
        if (model == null) {
            logout.setVisibility(View.GONE);
            name.setText(R.string.not_login);
        } else {
            logout.setVisibility(View.VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Caches the image in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4,
            // which halves the bitmap's memory.
            builder
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565);
            DisplayImageOptions options = builder.build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // portraitUrl is a server-relative path, so the host prefix is prepended here;
            // refreshAvatar strips that same prefix back off before saving. The failure and cancel
            // callbacks are empty, so in those cases the avatar and background stay cleared.
            imageLoader.displayImage("http://www.studio.example" + model.portraitUrl, avatar, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is run through a Gaussian blur filter with radius 20 and
                    // becomes the large background, so the header always matches the avatar that
                    // actually loaded.
                    GPUImage image = new GPUImage(getActivity());
                    image.setFilter(new GPUImageGaussianBlurFilter(20.0f));
                    image.setImage(loadedImage);
                    avatarBg.setImageBitmap(image.getBitmapWithFilterApplied());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            name.setText(model.nickName);
        }

    }

    @Override
    public void onClick(View view) {
        // The login model is read again on every tap. When it is absent, any row other than the
        // version row opens the opening screen and finishes the host activity instead of doing its
        // own action.
        LoginModel model = UserUtils.getLoginModel(getActivity());
        if (model == null && R.id.center_item_version != view.getId()) {
            startActivity(new Intent(getActivity(), OpeningActivity.class));
            getActivity().finish();
            return;
        }
        switch (view.getId()) {
            case R.id.logout:
                // Only the "是" button clears the stored login and returns to the opening screen.
                // "否" is given no listener, so choosing it does nothing beyond what the dialog
                // itself does.
                MyAlertDialog.show(getActivity(), "是否需要注销账号?", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserUtils.logout(getActivity());
                        startActivity(new Intent(getActivity(), OpeningActivity.class));
                        getActivity().finish();
                    }
                }, "否", null);
                break;
            case R.id.user_center_avatar:
                // The tapped item index picks the image source: 0 is the camera, 1 the local
                // album, and 2 the picker with LOCAL false. Each result comes back to
                // onActivityResult under its own request code.
                ActionSheet.show(getActivity(), "请选择图片", new String[]{getString(R.string.photo_camera), getString(R.string.album), getString(R.string.photo_velleto)}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (i) {
                            case 0: {
                                Intent intent = new Intent(getActivity(), PhotoShootingActivity.class);
                                intent.putExtra("EDIT", false);
                                startActivityForResult(intent, REQUEST_AVATAR_CAMERA);
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(getActivity(), PhotoSelectingActivity.class);
                                intent.putExtra("LOCAL", true);
                                startActivityForResult(intent, REQUEST_AVATAR_ALBUM);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(getActivity(), PhotoSelectingActivity.class);
                                intent.putExtra("edit", false);
                                intent.putExtra("LOCAL", false);
                                startActivityForResult(intent, REQUEST_AVATAR_VELLETO);
                                break;
                            }
                        }
                    }
                }, null);
                break;
            case R.id.center_item_password:
                startActivity(new Intent(getActivity(), PasswordResetActivity.class));
                break;
            case R.id.center_item_album:
                Intent intent = new Intent(getActivity(), PhotoAlbumListActivity.class);
                startActivity(intent);
                break;
            case R.id.center_item_activity:
                startActivity(new Intent(getActivity(), MyActivityListActivity.class));
                break;
            case R.id.center_item_service:
                startActivity(new Intent(getActivity(), MyServiceListActivity.class));
                break;
            case R.id.center_item_version:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out, are ignored at every step,
        // so the chain simply stops.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_AVATAR_ALBUM == requestCode || REQUEST_AVATAR_CAMERA == requestCode || REQUEST_AVATAR_VELLETO == requestCode) {
                String path = null;
                // Moves on to cropping only when a non-empty "path" extra came back; otherwise
                // nothing further happens.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("path"))){
                   path  = data.getStringExtra("path");
                }
                if (!TextUtils.isEmpty(path)){
                    Intent intent = new Intent(getActivity(), AvatarCropActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_CROP_AVATAR);
                }
            } else if (REQUEST_CROP_AVATAR == requestCode) {
                avatarPath = data.getStringExtra("path");
                hud = ProgressHUD.show(getActivity(), getString(R.string.loading), true, true, null);
                // Uploads the cropped file for the current user. On success, the first entry of
                // the response data is taken as the new image URL and passed to refreshAvatar. The
                // hud is left showing until that second request finishes.
                RequestUtil.upload(getActivity() , UserUtils.getLoginModel(getActivity()).id, new File(avatarPath), true, new RequestUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(Response response) {
                        String url = (String) response.body.data.get(0);
                        refreshAvatar(url);
                    }

                    @Override
                    public void onFailure(Object throwable) {
                        hud.dismiss();
                        MyToast.showNetworkError(getActivity());
                    }
                });
            }
        }
    }

    /**
     * Turns the uploaded URL into a server-relative path. A value starting with "/" is kept as it
     * is; anything else is assumed to begin with the host prefix, whose length is cut off. For
     * example, the prefix followed by /img/a.jpg becomes /img/a.jpg.
     */
    private void refreshAvatar(final String url) {
        final String portraitUrl;
        if (url.startsWith("/")) {
            portraitUrl = url;
        } else {
            portraitUrl = url.substring("http://www.studio.example".length());
        }
        LoginModel model = UserUtils.getLoginModel(getActivity());
        RequestUtil requestUtil = new RequestUtil("changePortrait");
        requestUtil.addParam("userId", model.id);
        requestUtil.addParam("portraitUrl", portraitUrl);
        // The local login model is changed and saved only after the server accepts the new
        // portrait, and then setData reloads the avatar and the blur. On failure the old portrait
        // stays in place.
        requestUtil.getBusiness(getActivity(), new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null)
                    hud.dismiss();
                LoginModel model = UserUtils.getLoginModel(getActivity());
                model.portraitUrl = portraitUrl;
                UserUtils.saveLoginModel(getActivity(), model);
                setData();
            }

            @Override
            public void onFailure(Object throwable) {
                if (hud != null)
                    hud.dismiss();
                MyToast.showNetworkError(getActivity());
            }
        });
    }
}
