/*
 * Shows the logged-in user's joined events as a paged, pull-to-refresh list and opens a photo
 * screen for the tapped event. onCreate builds the list and starts the first load. loadData
 * fetches one page from the "myEvents" business call and adds its rows to activityModels, which
 * the inline adapter renders. Both pull directions share the page counter: pull-down resets it to
 * 0 so the next success replaces the list, while pull-up keeps it so the next page is appended.
 * After each successful load the list mode decides whether pulling up is offered again.
 */
package com.velleto.ui.service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.MyActivityModel;
import com.velleto.pullrefreshload.PullToRefreshBase;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.photo.PhotoNotPickedActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UnitConverter;
import com.velleto.utils.UserUtils;

import java.util.ArrayList;
import java.util.Map;

public class MyServiceListActivity extends BaseActivity {
    private PullToRefreshListView listView;

    /**
     * Zero-based number of the next page to request. It advances only when a response succeeds, so
     * after a failed load the next pull asks for the same page again.
     */
    private int page = 0;
    /**
     * Rows behind the adapter, in server order across pages. They are cleared only when a page-0
     * response arrives.
     */
    private ArrayList<MyActivityModel> activityModels = new ArrayList<>();
    /**
     * Progress dialog shown by the first load. Later loads pass showHud false and leave this field
     * as it was.
     */
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.service_list);

        // A blank 10dp header gives the first card some top spacing. It takes no taps, but it
        // counts as a list position, which the click handler has to offset.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(this, 10)));
        listView.getRefreshableView().addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.getRefreshableView().setDividerHeight(UnitConverter.dip2px(this, 1));

        // Both directions start enabled. After each successful load this is narrowed to
        // pull-from-start when the server reports no next page.
        listView.setMode(PullToRefreshListView.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyServiceListActivity.this, PhotoNotPickedActivity.class);
                // The model index is the list position minus 2, so position 2 is the first event
                // and position 3 the second. The event's eventJoinId is passed on under the key
                // "activity+id".
                intent.putExtra("activity+id", activityModels.get(position - 2).eventJoinId);
                startActivity(intent);
            }
        });

        // Only this first load shows the progress dialog; later loads come from pulls, which end
        // with onRefreshComplete.
        loadData(true);
    }

    /**
     * Sends one request for the current page. When it answers, the rows are merged into
     * activityModels and the list is refreshed. showHud only controls the blocking dialog.
     */
    private void loadData(boolean showHud) {
        if (showHud) {
            hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        }
        RequestUtil requestUtil = new RequestUtil("myEvents");
        // page is read when the request is built, so a pull-down has already set it to 0.
        requestUtil.request.body.page.gotoPage = page;
        LoginModel loginModel = UserUtils.getLoginModel(this);
        // The userId parameter is added in both branches; its value comes from the stored login
        // when there is one.
        if (loginModel == null) {
            requestUtil.addParam("userId", "");
        } else {
            requestUtil.addParam("userId", loginModel.id);
        }
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null) {
                    hud.dismiss();
                }
                // This check comes before page++ so that a page-0 answer clears the old rows
                // first. After a pull-down, page is 0, the rows are cleared, and page becomes 1
                // for the next pull-up.
                if (page == 0) {
                    activityModels.clear();
                }
                page++;
                // Ends the pull animation, whichever direction started this load.
                listView.onRefreshComplete();
                if (response.body.data != null && response.body.data.size() > 0) {
                    for (Object object : response.body.data) {
                        // Entries that are not maps are skipped, so a page can add fewer rows than
                        // the server sent.
                        if (object instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> jsonObject = (Map<String, Object>) object;
                            MyActivityModel model = BaseModel.fromMap(jsonObject, MyActivityModel.class);
                            activityModels.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();

                // A missing page block counts as having no next page. Pull-up then stays off until
                // a later successful load reports more.
                if (response.body.page != null && response.body.page.hasNextPage) {
                    listView.setMode(PullToRefreshListView.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void onFailure(Object throwable) {
                if (hud != null) {
                    hud.dismiss();
                }
                listView.onRefreshComplete();
                // page and activityModels are left untouched, so the rows already shown remain.
                MyToast.showNetworkError(mContext);
            }
        });
    }

    /**
     * Renders one view_item_service row per model. getItem and getItemId return placeholders
     * because the click handler reads activityModels directly.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return activityModels.size();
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
            // Rows recycled by the list are reused; only their text and badge background are
            // rewritten.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_item_service, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.service_title);
            TextView status = (TextView) convertView.findViewById(R.id.service_status);

            MyActivityModel model = activityModels.get(position);
            title.setText(model.eventName);
            // A fetchStatus of exactly "1" shows the waiting label on a blue badge. Any other
            // value, null included, shows the available label on a pink badge.
            if ("1".equals(model.fetchStatus)) {
                status.setText(R.string.service_waiting);
                status.setBackgroundResource(R.drawable.status_blue_round);
            } else {
                status.setText(R.string.service_available);
                status.setBackgroundResource(R.drawable.status_pink_round);
            }
            return convertView;
        }
    };
}
