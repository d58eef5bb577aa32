/*
 * Lets the user choose skills to filter photographers by, taking and returning the choice as one
 * comma-separated string of skill values under EXTRA_SKILLS. onCreate parses the incoming string
 * into selectedSkills, loadData fetches the skill list into skills, and the adapter draws one
 * checkbox per skill that reads and edits selectedSkills. The "all" checkbox tracks an empty set:
 * tapping it clears the set, ticking a skill unticks it, and removing the last skill ticks it
 * again. Confirm writes the set back into the launching intent and returns RESULT_OK.
 */
package com.velleto.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.hud.ProgressHUD;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.PhotographerModel;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class PhotographerFilterActivity extends Activity {
    public static final String EXTRA_SKILLS = "SKILLS";
    private ProgressHUD hud;
    /**
     * Skill values held as strings, because cells compare against skill.value + "" and confirm
     * joins them with commas.
     */
    private HashSet<String> selectedSkills;
    private CheckBox allCB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_filter);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins in HashSet order and drops the trailing comma; {"3","7"} can become "3,7"
                // or "7,3", and an empty set gives "".
                StringBuilder stringBuilder = new StringBuilder();
                if (selectedSkills.size() > 0) {
                    for (String s : selectedSkills) {
                        stringBuilder.append(s);
                        stringBuilder.append(",");
                    }
                    stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
                }
                // Reusing the launching intent carries its other extras back with the result.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_SKILLS, stringBuilder.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        String str = getIntent().getStringExtra(EXTRA_SKILLS);
        selectedSkills = new HashSet<>();
        // "3,7" becomes {"3","7"}; repeated values collapse into one entry.
        if (!TextUtils.isEmpty(str)) {
            String[] strings = str.split(",");
            if (strings.length > 0) {
                for (String s : strings) {
                    selectedSkills.add(s);
                }
            }
        }
        allCB = (CheckBox) findViewById(R.id.photographer_filter_all);
        allCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //不管之前是什么状态，只要点击，都要清空其他选项并选中全部
                if(selectedSkills.size()>0) {
                    selectedSkills.clear();
                    adapter.notifyDataSetChanged();
                }
                // Forcing the tick keeps "all" checked even when this click had just toggled it
                // off.
                allCB.setChecked(true);
            }
        });
        // "All" starts checked only when no skills came in.
        allCB.setChecked(TextUtils.isEmpty(str));
        GridView gridView = (GridView) findViewById(R.id.skills);
        gridView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        RequestUtil requestUtil = new RequestUtil("skill");
        requestUtil.request.body.page = null;
        LoginModel loginModel = UserUtils.getLoginModel(this);
        if (loginModel == null) {
            // Without a login the request sends user id "0".
            requestUtil.addParam("userId", "0");
        } else {
            requestUtil.addParam("userId", loginModel.id);
        }
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null) {
                    hud.dismiss();
                }
                // Rows are appended without clearing skills; onCreate is the only caller, so the
                // list is filled once.
                if (response.body.data != null && response.body.data.size() > 0) {
                    for (Object object : response.body.data) {
                        if (object instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = (Map<String, Object>) object;
                            PhotographerModel.SkillClass model = BaseModel.fromMap(map, PhotographerModel.SkillClass.class);
                            skills.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object error) {
                if (hud != null) {
                    hud.dismiss();
                }
                MyToast.showNetworkError(PhotographerFilterActivity.this);
            }
        });
    }

    /**
     * Skills fetched from the server; one grid cell per entry.
     */
    private ArrayList<PhotographerModel.SkillClass> skills = new ArrayList<>();
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return skills.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(PhotographerFilterActivity.this, R.layout.item_filter_checkbox, null);
            }
            CheckBox cb = (CheckBox) view.findViewById(R.id.name);
            final PhotographerModel.SkillClass skill = skills.get(i);
            cb.setText(skill.label);
            // The tick is recomputed on every bind, so a recycled cell shows this skill's state.
            cb.setChecked(selectedSkills.contains(skill.value + ""));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedSkills.contains(skill.value + "")) {
                        selectedSkills.remove(skill.value + "");
                        // Removing the last skill returns to the "all" state.
                        if (selectedSkills.size() == 0) {
                            allCB.setChecked(true);
                        }
                    } else {
                        selectedSkills.add(skill.value + "");
                        // Any single chosen skill means the filter is no longer "all".
                        allCB.setChecked(false);
                    }
                }
            });
            return view;
        }
    };
}
