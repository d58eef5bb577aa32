/*
 * Shows a swipeable carousel of top events from the "getTopEvents" request, with a circle
 * indicator under the pager. The request is sent each time the view is created, with userId "0"
 * when no one is logged in. A successful response replaces the models list, refreshes the pager
 * and only then binds the indicator, so its dots match the loaded pages. Each page is an image
 * that opens the event detail through the host activity with REQUEST_MODIFIED.
 */
package com.velleto.ui.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.ActivityModel;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.activity.ActivityDetailActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

/**
 * 热点
 */
public class HomeFragment extends Fragment {

    /**
     * Request code for the detail screen; the host activity receives the result.
     */
    public static final int REQUEST_MODIFIED = 1000;

    private CircleIndicator indicator;

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        pager = (ViewPager) root.findViewById(R.id.home_pager);
        pager.setAdapter(adapter);
        indicator = (CircleIndicator) root.findViewById(R.id.indicator);
        // Loads once per view creation; loadData is also public so the host can reload.
        loadData();
        return root;
    }

    /**
     * Backing list for the pager; it is cleared at the start of every successful response.
     */
    private ArrayList<ActivityModel> models = new ArrayList<>();

    public void loadData() {
        LoginModel meModel = UserUtils.getLoginModel(getActivity());
        RequestUtil requestUtil = new RequestUtil("getTopEvents");
        if (null == meModel) {
            requestUtil.addParam("userId", "0");
        } else {
            requestUtil.addParam("userId", meModel.id);
        }
        requestUtil.getBusiness(getActivity(), new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response data) {
                // Cleared even when the response is empty, so an empty reply leaves no pages.
                models.clear();
                if (data.body.data != null && data.body.data.size() > 0) {
                    for (Object o : data.body.data) {
                        if (o instanceof Map) {
                            Map<String, Object> result = (Map) o;
                            ActivityModel activityModel = BaseModel.fromMap(result, ActivityModel.class);
                            models.add(activityModel);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The indicator is bound after the data changes so its dot count reflects the new
                // page count.
                indicator.setViewPager(pager);
            }

            @Override
            public void onFailure(Object data) {
                // On failure the existing pages are kept; only the pager is refreshed and an error
                // is shown.
                adapter.notifyDataSetChanged();
                MyToast.showNetworkError(getActivity());
            }
        });
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view is inflated for every page; views removed in destroyItem are not
            // reused.
            AsyncImageView imageView = (AsyncImageView) View.inflate(getActivity(), R.layout.async_image_view, null);
            ActivityModel activity = models.get(position);
            imageView.setImageUrl("http://www.photo-host.example" + activity.topImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                    // The click reads models at the page's captured position when tapped, not when
                    // the page was built.
                    intent.putExtra("activityId", models.get(position).id);
                    getActivity().startActivityForResult(intent, REQUEST_MODIFIED);
                }
            });
            container.addView(imageView);
            return imageView;
        }
    };
}
