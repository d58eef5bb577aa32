/*
 * Lists events in a pull-to-refresh list, loaded page by page from the "getEvents" request
 * filtered by a status (1 for the hot tab, 2 for the ended tab) and the user id ("0" when logged
 * out). The page field is the next page to request: refresh, a tab change and refreshAllData reset
 * it to 0, and every successful load increments it. A success on page 0 clears the list before
 * appending, which turns a paged load into a full reload. The first load waits for the first
 * onResume after the view is created. Tapping a row opens the event detail through the host
 * activity, or sends a logged-out user to OpeningActivity.
 */
package com.velleto.ui.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.ActivityModel;
import com.velleto.api.model.LoginModel;
import com.velleto.pulltorefresh.XListView;
import com.velleto.ui.activity.ActivityDetailActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 活动
 */
public class ActivityFragment extends Fragment {

    /**
     * Request code for the detail screen; because the host activity starts it, the host receives
     * the result.
     */
    public static final int REQUEST_MODIFIED = 2000;

    private XListView listView;

    private ArrayList<ActivityModel> activityList = new ArrayList<>();

    /**
     * Sent as the "status" param: 1 for the hot tab, 2 for the ended tab.
     */
    private int status = 1;

    /**
     * Next page index to request; 0 means the response replaces the list instead of extending it.
     */
    private int page = 0;

    private ProgressHUD hud;

    /**
     * The first load waits for the first onResume after the view is created; later resumes do not
     * reload.
     */
    private boolean isInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activity, container, false);
        listView = (XListView) root.findViewById(R.id.activity_list);
        listView.setAdapter(adapter);
        // Pull-up starts enabled; after each success it follows the server's hasNextPage.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // A pull-down refresh restarts at page 0 without the HUD, since the list shows its
                // own header.
                loadMore(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current page, so the next page is appended.
                loadMore(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginModel meModel = UserUtils.getLoginModel(getActivity());
                // Without a login the tap opens OpeningActivity and finishes the host activity.
                if (null == meModel) {
                    startActivity(new Intent(getActivity(), OpeningActivity.class));
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    // Positions are shifted down by one, so position 1 maps to activityList index
                    // 0.
                    intent.putExtra("activityId", activityList.get(position - 1).id);
                    // Started through the host activity so its onActivityResult receives
                    // REQUEST_MODIFIED.
                    getActivity().startActivityForResult(intent, REQUEST_MODIFIED);
                }
            }
        });
        RadioGroup tab = (RadioGroup) root.findViewById(R.id.activity_tab);
        tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id keeps the previous status but still reloads from page 0.
                switch (checkedId) {
                    case R.id.activity_hot:
                        status = 1;
                        break;
                    case R.id.activity_end:
                        status = 2;
                        break;
                }
                page = 0;
                loadMore(true);
            }
        });
        // A recreated view starts empty and loads again on the next onResume.
        activityList.clear();
        isInitialized = false;
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInitialized) {
            isInitialized = true;
            loadMore(true);
        }
    }

    public void refreshAllData() {
        page = 0;
        loadMore(true);
    }

    private void loadMore(boolean isShowHud) {
        RequestUtil requestUtil = new RequestUtil("getEvents");
        // The page index goes into the request body's paging field, not into the params.
        requestUtil.request.body.page.gotoPage = page;
        requestUtil.addParam("status", status + "");
        LoginModel meModel = UserUtils.getLoginModel(getActivity());
        if (null == meModel) {
            // Logged-out users are sent as userId "0".
            requestUtil.addParam("userId", "0");
        } else {
            requestUtil.addParam("userId", meModel.id);
        }
        if (isShowHud) {
            hud = ProgressHUD.show(getActivity(), getString(R.string.loading), true, true, null);
        }
        requestUtil.getBusiness(getActivity(), new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response data) {
                hud.dismiss();
                // A page-0 response replaces the list and stamps the refresh time as month-day
                // hour:minute, for example "03-15 14:05".
                if (page == 0) {
                    activityList.clear();
                    listView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
                }
                // Incremented on every success, even an empty one, so the next load-more asks for
                // the following page.
                page++;
                listView.stopLoadMore();
                listView.stopRefresh();
                if (data.body.data != null && data.body.data.size() > 0) {
                    for (Object o : data.body.data) {
                        // Items that are not Maps are skipped.
                        if (o instanceof Map) {
                            Map<String, Object> result = (Map) o;
                            ActivityModel activityModel = BaseModel.fromMap(result, ActivityModel.class);
                            activityList.add(activityModel);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The pull-up footer is turned off when the server reports no further page.
                if (data.body.page.hasNextPage) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onFailure(Object data) {
                // Page is not incremented on failure, so a retry requests the same page again.
                hud.dismiss();
                listView.stopLoadMore();
                listView.stopRefresh();
                MyToast.showNetworkError(getActivity());
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return activityList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_activity_list, null);
            }
            AsyncImageView asyncImageView = (AsyncImageView) convertView.findViewById(R.id.poster);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            // Unlike the click handler, this indexes the list directly by position.
            ActivityModel model = activityList.get(position);
            asyncImageView.setImageUrl("http://www.photo-host.example" + model.coverImage);
            title.setText(model.name);
            return convertView;
        }
    };
}
