/*
 * Shows the signed-in user's events in a pull-to-refresh list, loading them page by page through
 * the myEvents request. The page field is shared between the refresh listener and the load
 * callback. Pull-down resets it to 0, pull-up asks for the current page, and each successful load
 * clears the list when it loaded page 0 and then advances it. Each row shows the event name and a
 * flag icon chosen from its operateType, and a tap opens ActivityDetailActivity for that event.
 */
package com.velleto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.velleto.utils.MyToast;
import com.velleto.utils.UnitConverter;
import com.velleto.utils.UserUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的活动列表
 */
public class MyActivityListActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private ProgressHUD hud;

    /**
     * Next page to request; only a successful load advances it, so a failed pull-up retries the
     * same page.
     */
    private int page = 0;

    private ArrayList<MyActivityModel> activityModels = new ArrayList<>();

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
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_item_activity, null);
            }
            TextView activityTitle = (TextView) convertView.findViewById(R.id.activity_title);
            ImageView flag = (ImageView) convertView.findViewById(R.id.activity_flag);
            MyActivityModel model = activityModels.get(position);
            activityTitle.setText(model.eventName);
            // operateType "1" shows the signed icon; any other value, or null, shows the alert
            // icon.
            if("1".equalsIgnoreCase(model.operateType)){
                flag.setImageResource(R.drawable.icon_activity_signed);
            }else {
                flag.setImageResource(R.drawable.icon_activity_alert);
            }
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.activity_list);
        View header = new View(this);
        // This empty 10dp header only adds spacing above the first item; it takes no taps.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(this, 10)));
        listView.getRefreshableView().addHeaderView(header, null, false);
        listView.setAdapter(adapter);
        // Both pull directions are enabled at first; each load narrows this to pull-down only when
        // the server reports no next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新
                page = 0;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载
                loadData(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyActivityListActivity.this, ActivityDetailActivity.class);
                // The list position also counts the rows ahead of the data, among them the spacer
                // header added above, so two is subtracted to index activityModels.
                intent.putExtra("activityId", activityModels.get(position-2).eventId);
                startActivity(intent);
            }
        });
        // Only the first load shows the HUD; later pulls rely on the list's own refresh indicator.
        loadData(true);
    }

    private void loadData(boolean isShowHUD) {
        if (isShowHUD) {
            hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        }
        RequestUtil requestUtil = new RequestUtil("myEvents");
        requestUtil.request.body.page.gotoPage = page;

        LoginModel login = UserUtils.getLoginModel(this);
        // Without a saved login the request still goes out, with an empty userId.
        if(login == null){
            requestUtil.addParam("userId", "");
        }else {
            requestUtil.addParam("userId",login.id);
        }
        requestUtil.addParam("type","1");
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null)
                    hud.dismiss();
                // Example: the first load asks for page 0, clears the list and appends, and page
                // becomes 1. A pull-up then asks for page 1 and appends to the same list.
                if (page == 0)
                    activityModels.clear();
                page++;
                listView.onRefreshComplete();
                // Items that are not maps are skipped. A null or empty data list leaves the list
                // as it is after any clearing.
                if (response.body.data != null && response.body.data.size() > 0) {
                    for (Object object : response.body.data) {
                        if (object instanceof Map) {
                            MyActivityModel model = BaseModel.fromMap((Map<String, Object>) object, MyActivityModel.class);
                            activityModels.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // A missing page block is treated as the last page.
                if (response.body.page != null && response.body.page.hasNextPage) {//还有下一页
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void onFailure(Object cause) {
                if (hud != null)
                    hud.dismiss();
                listView.onRefreshComplete();
                MyToast.showNetworkError(mContext);
            }
        });
    }

}
