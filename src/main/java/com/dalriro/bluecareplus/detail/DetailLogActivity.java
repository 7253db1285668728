/*
 * Shows one health record as six swipeable detail pages. onCreate reads the record and profile
 * from the launching intent and builds one BodyCompositionDetailFragment per index 0 to 5, all
 * sharing that record and profile. It hands them to the pager through LogPagerAdapter, then opens
 * the page named by the intent's category extra. The back button only closes the activity.
 */
package com.dalriro.bluecareplus.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;

import java.util.ArrayList;

public class DetailLogActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private LogPagerAdapter adapter;
    private HealthRecord log;
    private UserProfile profile;
    private Button backButton;

    /**
     * The activity registers itself as page listener, but all three callbacks are empty, so page
     * changes trigger no work here.
     */
    @Override
    public void onPageScrollStateChanged(int status) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Holds a fixed list of fragments built up front. getItem returns the already-made instance
     * for a position instead of creating one, so list order is page order. addFragment must run
     * before setAdapter, or be followed by notifyDataSetChanged.
     */
    public class LogPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public LogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // 항상 POSITION_NONE을 반환해 데이터가 바뀌면 페이지를 다시 만들게 한다.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_log);

        pager = (ViewPager) findViewById(R.id.detail_log_pager);
        // A limit of 6 keeps every other page alive beside the visible one (six pages in total),
        // so none is destroyed and rebuilt while swiping.
        pager.setOffscreenPageLimit(6);

        // If an extra is missing, the value is null and is passed on unchanged to every page.
        log = (HealthRecord) getIntent().getSerializableExtra("select_log");
        profile = (UserProfile) getIntent().getSerializableExtra("select_profile");


        adapter = new LogPagerAdapter(getSupportFragmentManager());

        pager.addOnPageChangeListener(this);

        // The third argument differs per fragment and equals that fragment's position in the
        // pager.
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 0));
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 1));
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 2));
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 3));
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 4));
        adapter.addFragment(BodyCompositionDetailFragment.newInstance(log, profile, 5));


        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Runs after setAdapter so the pager already knows its six pages. With no extra it opens
        // page 0, and ViewPager clamps an out-of-range value to the nearest page, e.g. 9 opens
        // page 5.
        pager.setCurrentItem(getIntent().getIntExtra("select_category", 0));

        backButton = (Button) findViewById(R.id.btn_detail_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


    }
}
