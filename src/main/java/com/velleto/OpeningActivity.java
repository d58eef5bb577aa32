/*
 * Shows a swipeable carousel of four full-bleed images with three buttons: log in, register or
 * skip. The pager adapter builds one ImageView per page from PAGES, and onClick routes each button
 * to its next screen.
 */
package com.velleto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velleto.ui.MainActivity;
import com.velleto.ui.login.LoginActivity;
import com.velleto.ui.login.SigninActivity;

/**
 * Opening screen for visitors without a stored login: log in, register, or skip to the main
 * screen as a visitor.
 */
public class OpeningActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drawables shown in page order; the array length is the page count.
     */
    private static final int[] PAGES = {R.drawable.open1, R.drawable.open2, R.drawable.open3, R.drawable.open4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        ViewPager pager = (ViewPager) findViewById(R.id.login_viewpager);
        pager.setAdapter(adapter);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.login_skip).setOnClickListener(this);
    }

    /**
     * Login and register open on top of this screen, so back returns here; skip opens the main
     * screen and finishes this one, so back does not return to the opening.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.register:
                startActivity(new Intent(mContext, SigninActivity.class));
                break;
            case R.id.login_skip:
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Created with the activity but first used when the pager asks for pages, after super.onCreate
     * has set mContext.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Each page's key object is its ImageView itself, which is why isViewFromObject compares
        // by identity and destroyItem removes that same object; CENTER_CROP fills the page and
        // trims the overflow.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(PAGES[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
