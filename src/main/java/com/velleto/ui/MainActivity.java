/*
 * Hosts the four main tabs as fragments in one container and switches between them from a bottom
 * radio bar. All four fragments are built and added once in onCreate, and switchTab only hides and
 * shows them, so each one keeps its state while hidden. selectedFragment is the shared state:
 * switchTab sets it, and onActivityResult reads it to decide which visible tab to refresh after a
 * child screen reports a change. A separate shot button opens the photo shooting screen for
 * logged-in users.
 */
package com.velleto.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.edit.PhotoShootingActivity;
import com.velleto.ui.home.ActivityFragment;
import com.velleto.ui.home.HomeFragment;
import com.velleto.ui.home.PhotographerFragment;
import com.velleto.ui.home.UserCenterFragment;
import com.velleto.utils.UserUtils;

public class MainActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private Fragment[] fragments;
    private Fragment selectedFragment;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Index order matters because switchTab and onActivityResult both address tabs by these
        // positions: 0 home, 1 activity, 2 photographer, 3 user center.
        fragments = new Fragment[]
                {
                        new HomeFragment(),
                        new ActivityFragment(),
                        new PhotographerFragment(),
                        new UserCenterFragment()
                };
        fragmentManager = getFragmentManager();

        RadioGroup group = (RadioGroup) findViewById(R.id.main_bottom_bar);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
            }
        });

        // Every fragment is added to the same container up front. The switchTab call after this
        // one commits its own transaction, which runs after this one and hides all but the home
        // tab.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.add(R.id.container, fragments[0])
                .add(R.id.container, fragments[1])
                .add(R.id.container, fragments[2])
                .add(R.id.container, fragments[3])
                .commit();
        switchTab(R.id.tab_home);

        // When no login is stored, the tap does nothing; this screen does not redirect to login.
        findViewById(R.id.home_shot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginModel login = UserUtils.getLoginModel(MainActivity.this);
                if (login != null) {
                    Intent intent = new Intent(MainActivity.this, PhotoShootingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Maps a radio button id to its fragment and falls back to home for any unknown id. It then
     * hides every fragment and shows the chosen one in a single transaction, so only one tab is
     * visible after the commit.
     */
    private void switchTab(int checkedId) {
        switch (checkedId) {
            case R.id.tab_home:
                selectedFragment = fragments[0];
                break;
            case R.id.tab_activity:
                selectedFragment = fragments[1];
                break;
            case R.id.tab_photo:
                selectedFragment = fragments[2];
                break;
            case R.id.tab_user:
                selectedFragment = fragments[3];
                break;
            default:
                selectedFragment = fragments[0];
                break;
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();

        for (Fragment fr : fragments) {
            trans.hide(fr);
        }

        trans.show(selectedFragment);
        trans.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each fragment's request code maps to its tab. A refresh runs only if that tab is
        // showing, so a result for a hidden tab is dropped.
        if (RESULT_OK == resultCode && PhotographerFragment.REQUEST_MODIFIED == requestCode) {
            if (selectedFragment.equals(fragments[2])) {
                ((PhotographerFragment) selectedFragment).refreshAllData();
            }
        } else if (RESULT_OK == resultCode && ActivityFragment.REQUEST_MODIFIED == requestCode) {
            if (selectedFragment.equals(fragments[1])) {
                ((ActivityFragment) selectedFragment).refreshAllData();
            }
        } else if (RESULT_OK == resultCode && HomeFragment.REQUEST_MODIFIED == requestCode) {
            if (selectedFragment.equals(fragments[0])) {
                ((HomeFragment) selectedFragment).loadData();
            }
        }
    }
}
