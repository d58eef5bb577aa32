/*
 * Lets the user edit one image with cover, poster, filter, crop and rotate tools, then keeps the
 * result and posts it to the user's album online. The bottom panel picks a tool and shows the
 * matching sub panel, whose choices are applied to the FilterImageView. Every tool change reloads
 * the image from tempImagePath, so only saved work carries over between tools. Saves and crop
 * saves report their new file back through the image view's listener. The top confirm runs
 * SaveTask, which keeps the file, uploads it, registers it in the album and on success opens
 * PhotoSavedActivity.
 */
package com.velleto.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.R;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.utils.FileUtils;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.EditBottomPanel;
import com.velleto.views.EditSubPanel;
import com.velleto.views.FilterImageView;
import com.velleto.views.ImageHandlingEnums;
import com.velleto.views.MyAlertDialog;

import java.io.File;

public class PhotoEditActivity extends Activity {

	/**
	 * Intent extra key for the starting image path, read once in onCreate; a missing extra leaves
	 * path and tempImagePath null.
	 */
	public static final String EXTRA_PATH = "PATH";

	/**
	 * The image the activity was started with; it goes to the sub panel and is loaded once, and is
	 * not reassigned afterwards.
	 */
	private String path;
	/**
	 * Starts equal to path and is replaced by each successful save or crop save, and by the kept
	 * file once the top confirm has moved it out of the temp folder. Every tool and reset reloads
	 * from it.
	 */
	private String tempImagePath;
	private FilterImageView imageView;
	private View topbar;
	private EditBottomPanel bottomPanel;
	private EditSubPanel subPanel;
	/**
	 * Absolute path of the file SaveTask kept. It is set in the background step and read on the
	 * main thread by onPostExecute, which passes it on to PhotoSavedActivity; empty or null there
	 * means the keep step failed.
	 */
	private String uploadPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		path = getIntent().getStringExtra(EXTRA_PATH);
		tempImagePath = path;
		topbar = findViewById(R.id.topbar);
		bottomPanel = (EditBottomPanel) findViewById(R.id.bottombar);
		bottomPanel.setEditPanelListener(panelListener);
		subPanel = (EditSubPanel) findViewById(R.id.edit_sub_panel);
		subPanel.setType(EditSubPanel.EditPanelType.HIDE);
		subPanel.setImagePath(path);
		subPanel.setListener(subPanelListener);
		imageView = (FilterImageView) findViewById(R.id.edit_imageview);
		imageView.setOnImageHandlingListener(new FilterImageView.OnImageHandlingListener() {
			@Override
			public void onSaveSuccess(String path) {
				tempImagePath = path;
			}

			@Override
			public void onCropSaveSuccess(String path) {
				// After a crop the cropped file becomes the base, and cancelSelected plus the
				// panel reset return the screen to its no-tool state showing the crop.
				tempImagePath = path;
				imageView.setImagePath(path);
				panelListener.cancelSelected();
				bottomPanel.reset();
			}
		});
		imageView.setImagePath(path);
	}

	/**
	 * Starts a new SaveTask on each tap; the task shows its own progress hud.
	 */
	private void save() {
		new SaveTask().execute();
	}

	/**
	 * Each tool callback hides the top bar, shows its sub panel and calls reset before reloading
	 * tempImagePath, so unsaved changes from the previous tool are dropped. Only crop turns
	 * cropping on.
	 */
	private EditBottomPanel.EditPanelListener panelListener = new EditBottomPanel.EditPanelListener() {
		@Override
		public void coverSelected() {
			topbar.setVisibility(View.GONE);
			subPanel.setType(EditSubPanel.EditPanelType.COVER);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(false);
		}

		@Override
		public void posterSelected() {
			topbar.setVisibility(View.GONE);
			subPanel.setType(EditSubPanel.EditPanelType.POSTER);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(false);
		}

		@Override
		public void filterSelected() {
			topbar.setVisibility(View.GONE);
			subPanel.setType(EditSubPanel.EditPanelType.FILTER);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(false);
		}

		@Override
		public void cropSelected() {
			topbar.setVisibility(View.GONE);
			subPanel.setType(EditSubPanel.EditPanelType.CROP);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(true);
		}

		@Override
		public void rotateSelected() {
			topbar.setVisibility(View.GONE);
			subPanel.setType(EditSubPanel.EditPanelType.ROTATE);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(false);
		}

		@Override
		public void cancelSelected() {
			topbar.setVisibility(View.VISIBLE);
			subPanel.setType(EditSubPanel.EditPanelType.HIDE);
			imageView.reset();
			imageView.setImagePath(tempImagePath);
			imageView.setCropEnabled(false);
		}

		@Override
		public void confirmSelected() {
			topbar.setVisibility(View.VISIBLE);
			subPanel.setType(EditSubPanel.EditPanelType.HIDE);
			imageView.setCropEnabled(false);
			imageView.save();
		}
	};

	private EditSubPanel.EditSubPanelListener subPanelListener = new EditSubPanel.EditSubPanelListener() {
		@Override
		public void coverDrawableSelected(int drawableId) {
			imageView.setCoverResource(drawableId);
		}

		@Override
		public void filterSelected(ImageHandlingEnums.Filter filter) {
			imageView.setFilter(filter);
		}

		@Override
		public void rotateSelected(ImageHandlingEnums.Rotate rotate) {
			// RESET undoes rotation by reloading the last saved file rather than rotating back
			// step by step.
			if(rotate == ImageHandlingEnums.Rotate.RESET) {
				imageView.reset();
				imageView.setImagePath(tempImagePath);
			} else {
				imageView.setRotate(rotate);
			}
		}

		@Override
		public void cropSelected(ImageHandlingEnums.Crop crop) {
			// Cropping is turned on before the switch, so every crop choice, including any value
			// without a case, leaves it on, except CONFIRM, which turns it off again before saving
			// the crop.
			imageView.setCropEnabled(true);
			switch (crop) {
				case RESET:
					imageView.setFixedAspectRatio(false);
					imageView.requestLayout();
					break;
				case MAGAZINE:
					imageView.setFixedAspectRatio(true);
					// 72 to 128 reduces to 9 to 16, a tall frame held while the fixed ratio flag
					// is on.
					imageView.setAspectRatio(72, 128);
					break;
				case CONFIRM:
					imageView.setCropEnabled(false);
					imageView.saveCrop();
					break;
			}
		}

		@Override
		public void reset() {
			// Reloads the last saved file without calling reset on the view first.
			imageView.setImagePath(tempImagePath);
		}
	};

	@Override
	public void onBackPressed() {
		// Asks before leaving: cancel has no listener and only closes the dialog, while OK clears
		// temp files and then leaves the screen.
		MyAlertDialog.show(PhotoEditActivity.this, getString(R.string.edit_exit_hint), getString(android.R.string.cancel), null,
				getString(android.R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileUtils.cleanTempFiles();
						PhotoEditActivity.super.onBackPressed();
					}
				});
	}

	/**
	 * The background step only keeps the file out of the temp folder and clears temp files. The
	 * upload and the album post run from onPostExecute through callbacks, and every branch
	 * dismisses the hud.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {

		private ProgressHUD hud;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			hud = ProgressHUD.show(PhotoEditActivity.this, getString(R.string.saving), false, false, null);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Worked case: a file at temp/a.jpg is renamed to a.jpg in the temp folder's parent
			// and tempImagePath follows it. A file outside the temp folder, or a failed rename, is
			// uploaded from where it is. A null tempImagePath makes the File constructor throw,
			// and the catch leaves uploadPath as it was, so on a first save onPostExecute shows
			// the failure toast.
			File origin = new File(tempImagePath);
			try {
				File kept = new File(FileUtils.getTempDir().getParentFile(), origin.getName());
				if (FileUtils.getTempDir().equals(origin.getParentFile()) && origin.renameTo(kept)) {
					origin = kept;
					tempImagePath = kept.getAbsolutePath();
				}
				uploadPath = origin.getAbsolutePath();
				// Temp files are cleared only after the rename, so a kept file has already left
				// the temp folder.
				FileUtils.cleanTempFiles();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(!TextUtils.isEmpty(uploadPath)) {
				// 上传至我的相册
				RequestUtil.upload(PhotoEditActivity.this, UserUtils.getLoginModel(PhotoEditActivity.this).id, new File(uploadPath), true, new RequestUtil.ResponseCallback() {
					@Override
					public void onSuccess(Response response) {
						// The first item of the upload response's data is taken as the image url
						// for the album post.
						String url = (String) response.body.data.get(0);

						LoginModel lm = UserUtils.getLoginModel(PhotoEditActivity.this);
						// Second request: registers the uploaded url in the user's album, with an
						// empty showreelId.
						RequestUtil request = new RequestUtil("postPictureAlbum");
						request.addParam("userId", lm.id);
						request.addParam("showreelId", "");
						request.addParam("image", url);
						request.getBusiness(PhotoEditActivity.this, new RequestUtil.ResponseCallback() {
							@Override
							public void onSuccess(Response response) {
								if (hud != null) {
									hud.dismiss();
								}
								// The saved screen opens only after both requests succeed; it gets
								// the local kept file, not the url, and this screen closes.
								Intent intent = new Intent(PhotoEditActivity.this, PhotoSavedActivity.class);
								intent.putExtra(PhotoSavedActivity.EXTRA_PATH, uploadPath);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(Object throwable) {
								if (hud != null) {
									hud.dismiss();
								}
								MyToast.showNetworkError(PhotoEditActivity.this);
							}
						});
					}

					@Override
					public void onFailure(Object throwable) {
						if (hud != null) {
							hud.dismiss();
						}
						MyToast.showNetworkError(PhotoEditActivity.this);
					}
				});
			} else {
				if (hud != null) {
					hud.dismiss();
				}
				MyToast.makeText(PhotoEditActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
