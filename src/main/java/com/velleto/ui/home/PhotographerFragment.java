/*
 * Shows a photographer tab: a header pager of top photographers' showreel covers sits above a
 * pull-to-refresh list. The list pages through either all photographers or only the ones the user
 * follows, narrowed by a skill string. A full load runs gallery first: refreshAllData shows a HUD
 * and calls loadTopGallery, whose callbacks reset page to 0 and call loadListData. loadListData
 * replaces or appends rows and advances page. Both adapters read the fragment's two lists
 * directly, so each change to them is followed by notifyDataSetChanged. Following is applied to
 * the model at once and reverted if the request fails.
 */
package com.velleto.ui.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.PhotographerModel;
import com.velleto.pullrefreshload.PullToRefreshBase;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.photo.PhotographerFilterActivity;
import com.velleto.ui.user.PhotographerDetailActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class PhotographerFragment extends Fragment {

	/**
	 * The detail screen is started through the hosting activity with this code, so its result goes
	 * to the activity, and the switch in onActivityResult has no case for it.
	 */
	public static final int REQUEST_MODIFIED = 3000;
	public static final int REQUEST_FILTER = 3001;
	private PullToRefreshListView mListView;
	private ViewPager mCoverPager;
	private CircleIndicator indicator;
	private ProgressHUD hud;
	private TextView allTV;
	private LoginModel meModel;
	/**
	 * True selects the "cameraman" request and false selects "myAttention". The toggle label names
	 * the mode a click switches to, so it reads followed while all photographers are shown.
	 */
	private boolean isAllPhotographers = true;
	private ArrayList<PhotographerModel> topPhotographerList = new ArrayList<PhotographerModel>();
	private ArrayList<PhotographerModel> photographerModels = new ArrayList<PhotographerModel>();
	/**
	 * Holds the next page to request. Zero makes the next successful list response replace the
	 * rows instead of appending, and each successful response increments it by one.
	 */
	private int page = 0;
	/**
	 * Sent as the skill parameter with every list request; it stays empty until the filter screen
	 * returns a value.
	 */
	private String skills = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photographer, container,
				false);
		meModel = UserUtils.getLoginModel(getActivity());
		allTV = (TextView) v.findViewById(R.id.photographer_all);
		// The lists are cleared whenever the view is recreated. They are refilled only by a
		// request, which the next resume sends.
		topPhotographerList.clear();
		photographerModels.clear();
		// Clearing the flag makes onResume send the first request again for this new view.
		isInitialized = false;
		if (meModel == null) {
			allTV.setVisibility(View.GONE);
		} else {
			allTV.setVisibility(View.VISIBLE);
		}
		if (isAllPhotographers) {
			allTV.setText(R.string.followed);
		} else {
			allTV.setText(R.string.all);
		}
		allTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With page reset, the response for the other mode replaces the rows instead of
				// being appended to the current mode's rows.
				page = 0;
				isAllPhotographers = !isAllPhotographers;
				if (isAllPhotographers) {
					allTV.setText(R.string.followed);
				} else {
					allTV.setText(R.string.all);
				}
				loadListData(true);
			}
		});
		mListView = (PullToRefreshListView) v
				.findViewById(R.id.photographer_list);
		mListView.setAdapter(listAdapter);
		View headView = View.inflate(getActivity(),
				R.layout.view_list_photographer, null);
		mCoverPager = (ViewPager) headView.findViewById(R.id.photographer_pager);
		mCoverPager.setAdapter(pagerAdapter);
		indicator = (CircleIndicator) headView
				.findViewById(R.id.photographer_pager_indicator);
		mListView.getRefreshableView().addHeaderView(headView);
		// Starts with both directions enabled. loadListData narrows this to PULL_FROM_START when
		// the server reports no next page, which turns off pull-up paging.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// loadTopGallery reloads the list from page 0 once it answers.
				page = 0;
				loadTopGallery();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadListData(false);
			}
		});

		v.findViewById(R.id.filter).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PhotographerFilterActivity.class);
						// The current skills are passed in so the filter screen starts from them;
						// its result comes back through onActivityResult.
						intent.putExtra("SKILLS", skills);
						startActivityForResult(intent, REQUEST_FILTER);
					}
				});
		return v;
	}

	/**
	 * getItem and getItemId return placeholders, so each row's click handlers capture the position
	 * i instead of using ListView item callbacks.
	 */
	private BaseAdapter listAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return photographerModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int i, View v, ViewGroup parent) {
			// Recycled rows keep their found views in a holder on the row's tag, so only a newly
			// inflated row calls findViewById.
			PhotographerViewHolder holder = null;
			if (v == null) {
				v = View.inflate(getActivity(),
						R.layout.item_list_photographer, null);
				holder = new PhotographerViewHolder();
				holder.avatarView = (AsyncImageView) v
						.findViewById(R.id.photographer_avatar);
				holder.nameTV = (TextView) v
						.findViewById(R.id.photographer_name);
				holder.typeTV = (TextView) v
						.findViewById(R.id.photographer_type);
				holder.scoreTV = (TextView) v
						.findViewById(R.id.photographer_score);
				holder.followCB = (CheckBox) v
						.findViewById(R.id.photographer_follow);
				v.setTag(holder);
			} else {
				holder = (PhotographerViewHolder) v.getTag();
			}
			if (meModel == null) {
				holder.followCB.setVisibility(View.GONE);
			} else {
				holder.followCB.setVisibility(View.VISIBLE);
			}
			final PhotographerModel model = photographerModels.get(i);
			holder.avatarView.setRoundCornerImageUrl("http://www.imagehost.example"
					+ model.portraitUrl);
			holder.nameTV.setText(model.nickName);
			if (model.cameramanType == 1) {
				holder.typeTV.setText(R.string.photographer_type_signed);
			} else {
				holder.typeTV.setText(R.string.photographer_type_not_signed);
			}
			holder.followCB.setChecked(model.isAttention);
			// The float is cast to int, which truncates toward zero, so an attention value of
			// "12.7" is shown as 12.
			holder.scoreTV.setText("" + (int) Float.parseFloat(model.attention));
			// Odd positions get bg_2, so rows 0, 2 and 4 share bg_1 and the stripes alternate.
			if (i % 2 == 1) {
				v.setBackgroundResource(R.drawable.photographer_item_bg_2);
			} else {
				v.setBackgroundResource(R.drawable.photographer_item_bg_1);
			}
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position i and not on the one it was first built for.
			holder.followCB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					followPhotographer(photographerModels.get(i));
				}
			});
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The login is read again at click time rather than taken from the field. A
					// guest is sent to the opening screen, and the hosting activity finishes.
					LoginModel meModel = UserUtils.getLoginModel(getActivity());
					if (meModel == null) {
						startActivity(new Intent(getActivity(),
								OpeningActivity.class));
						getActivity().finish();
					} else {
						Intent intent = new Intent(getActivity(),
								PhotographerDetailActivity.class);
						intent.putExtra("PHOTOGRAPHER",
								photographerModels.get(i));
						getActivity().startActivityForResult(intent, REQUEST_MODIFIED);
					}
				}
			});
			return v;
		}
	};

	/**
	 * Each page shows one image: the first showreel cover of the photographer at that position.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return topPhotographerList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is made again when the gallery changes, so no page outlives its
			// photographer.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			AsyncImageView imageView = (AsyncImageView) View.inflate(getActivity(),
					R.layout.async_image_view, null);
			ArrayList<PhotographerModel.ShowReelClass> showReelClasses = topPhotographerList
					.get(position).showreel;
			// A photographer with no showreel still gets a page, but no image URL is set on it.
			if (showReelClasses != null && showReelClasses.size() > 0) {
				imageView.setImageUrl("http://www.imagehost.example" + showReelClasses.get(0).cover);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginModel meModel = UserUtils.getLoginModel(getActivity());
					if (meModel == null) {
						startActivity(new Intent(getActivity(),
								OpeningActivity.class));
						getActivity().finish();
					} else {
						Intent intent = new Intent(getActivity(),
								PhotographerDetailActivity.class);
						intent.putExtra("PHOTOGRAPHER",
								topPhotographerList.get(position));
						getActivity().startActivityForResult(intent, REQUEST_MODIFIED);
					}
				}
			});
			// The view is both added to the container and returned as the page key, which
			// isViewFromObject matches by identity.
			container.addView(imageView);
			return imageView;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Data loads only on the first resume after the view is created. Later reloads come from
		// pull-down, the mode toggle or a filter result.
		if (!isInitialized) {
			refreshAllData();
			isInitialized = true;
		}
	}

	private boolean isInitialized = false;

	/**
	 * The HUD is kept in the hud field so the callback of the list request that ends this chain
	 * can dismiss it.
	 */
	public void refreshAllData() {
		hud = ProgressHUD.show(getActivity(), getString(R.string.loading),
				true, true, null);
		loadTopGallery();
	}

	private void loadListData(final boolean showHud) {
		// Only the mode toggle passes true. Pull-up and the gallery chain pass false, so they rely
		// on the pull indicator or on an earlier HUD.
		if (showHud) {
			hud = ProgressHUD.show(getActivity(), getString(R.string.loading),
					true, true, null);
		}
		RequestUtil requestUtil;
		if (isAllPhotographers) {
			requestUtil = new RequestUtil("cameraman");
		} else {
			requestUtil = new RequestUtil("myAttention");
		}
		requestUtil.request.body.page.gotoPage = page;
		LoginModel meModel = UserUtils.getLoginModel(getActivity());
		if (meModel == null) {
			// Guests are sent with userId "0".
			requestUtil.addParam("userId", "0");
		} else {
			requestUtil.addParam("userId", meModel.id);
		}
		requestUtil.addParam("skill", skills);
		requestUtil.getBusiness(getActivity(),
				new RequestUtil.ResponseCallback() {

					@Override
					public void onSuccess(Response response) {
						if (hud != null) {
							hud.dismiss();
						}
						// For example, a pull-down sets page to 0, so the first response clears
						// the rows and leaves page at 1. Each pull-up after that appends the next
						// page and raises page to 2, 3 and so on.
						if (page == 0) {
							photographerModels.clear();
						}
						page++;
						mListView.onRefreshComplete();
						if (response.body.data != null
								&& response.body.data.size() > 0) {
							// Only map entries are converted to models; elements of any other type
							// are skipped.
							for (Object obj : response.body.data) {
								if (obj instanceof Map) {
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) obj;
									PhotographerModel model = BaseModel
											.fromMap(map,
													PhotographerModel.class);
									photographerModels.add(model);
								}
							}
						}
						listAdapter.notifyDataSetChanged();
						// A missing page block is treated as the last page.
						if (response.body.page != null
								&& response.body.page.hasNextPage) {
							mListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onFailure(Object throwable) {
						if (hud != null) {
							hud.dismiss();
						}
						// page is left unchanged on failure, so the next pull-up asks for the same
						// page again.
						mListView.onRefreshComplete();
						MyToast.showNetworkError(getActivity());
					}
				});
	}

	private void loadTopGallery() {
		RequestUtil requestUtil = new RequestUtil("cameramanTop");
		// No page block is sent, so the whole top list arrives in one response.
		requestUtil.request.body.page = null;
		LoginModel meModel = UserUtils.getLoginModel(getActivity());
		if (meModel == null) {
			requestUtil.addParam("userId", "0");
		} else {
			requestUtil.addParam("userId", meModel.id);
		}
		requestUtil.getBusiness(getActivity(),
				new RequestUtil.ResponseCallback() {

					@Override
					public void onSuccess(Response response) {
						topPhotographerList.clear();
						if (response.body.data != null
								&& response.body.data.size() > 0) {
							for (Object obj : response.body.data) {
								if (obj instanceof Map) {
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) obj;
									PhotographerModel model = BaseModel
											.fromMap(map,
													PhotographerModel.class);
									topPhotographerList.add(model);
								}
							}
						}
						pagerAdapter.notifyDataSetChanged();
						// The indicator is attached again after each load so its dot count matches
						// the new number of pages.
						indicator.setViewPager(mCoverPager);
						// After the gallery loads, the list is reloaded from page 0. The HUD shown
						// by refreshAllData is dismissed only by the list request's callbacks.
						page = 0;
						loadListData(false);
					}

					@Override
					public void onFailure(Object throwable) {
						MyToast.showNetworkError(getActivity());
						// The list is reloaded all the same, and its callbacks dismiss the HUD.
						page = 0;
						loadListData(false);
					}
				});
	}

	/**
	 * Does nothing when no user was logged in at view creation. For a followed photographer it
	 * sends type "2" and at once sets isAttention to false.
	 */
	private void followPhotographer(final PhotographerModel model) {
		if (meModel != null) {
			RequestUtil requestUtil = new RequestUtil("attention");
			requestUtil.addParam("userId", meModel.id);
			requestUtil.addParam("cameramanId", model.id);
			// Type "2" is sent when the photographer is currently followed, and type "1"
			// otherwise.
			if (model.isAttention) {
				requestUtil.addParam("type", "2");
			} else {
				requestUtil.addParam("type", "1");
			}
			// The flag is flipped before the request so the checkbox and the model agree at once;
			// onFailure flips it back and rebinds the row.
			model.isAttention = !model.isAttention;
			requestUtil.getBusiness(getActivity(),
					new RequestUtil.ResponseCallback() {

						@Override
						public void onSuccess(Response response) {
							// In followed mode, the row is removed after any successful change;
							// page is not adjusted for the removed row.
							if (!isAllPhotographers) {
								photographerModels.remove(model);
							}
							listAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Object throwable) {
							model.isAttention = !model.isAttention;
							listAdapter.notifyDataSetChanged();
							MyToast.showNetworkError(getActivity());
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen leaves skills and the lists unchanged.
		if (Activity.RESULT_OK == resultCode) {// 请求成功
			switch (requestCode) {
			case REQUEST_FILTER:// 搜索筛选
				// The returned skills replace the filter, and a full reload follows, gallery
				// included; the gallery callback resets page to 0.
				skills = data.getStringExtra("SKILLS");
				refreshAllData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds one row's views and is stored as that row's tag between binds.
	 */
	private class PhotographerViewHolder {
		public AsyncImageView avatarView;
		public TextView nameTV;
		public TextView typeTV;
		public TextView scoreTV;
		public CheckBox followCB;
	}
}
