/*
 * Walks the user through creating or editing a UserProfile on a six-page ViewPager: name,
 * birthday, gender, height and target weight, followed by a summary page at index 5. Each step
 * fragment reports its value through a listener interface this activity implements; the callback
 * writes the value into the shared profileInfo and refreshes the summary. In states 0 and 3, the
 * confirm button submits the current page and moves forward one page, and on the summary it
 * inserts the profile and opens MainActivity. In any other state, every step returns to the
 * summary, and the summary updates the stored profile. Page indices are hard-coded throughout, so
 * the order of the addFragment calls in onCreate must match them.
 */
package com.dalriro.bluecareplus.profile;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.UserProfile;

import java.util.ArrayList;

public class ProfileActivity extends BaseAppCompatActivity implements ProfileFragment.OnProfileActionListener, NameFragment.OnNameEnteredListener, HeightFragment.OnHeightSelectedListener, GenderFragment.OnGenderSelectedListener, BirthdayFragment.BirthdayListener, TargetWeightFragment.OnTargetWeightSelectedListener, ViewPager.OnPageChangeListener {

    private Context context;

    private Toolbar toolbar;

    private ViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    private Button confirmButton;

    // 0, 3: 새 프로필을 단계별로 입력, 그 외: 기존 프로필 수정
    private int profileState = 0;

    /**
     * The one profile object every step writes into; in state 1 it is replaced by the profile
     * passed in the intent.
     */
    private UserProfile profileInfo;

    private UserDataStore dbHelper;

    /**
     * Taken from the data store in every state, but only used as the userKey when the summary is
     * reached in states 0 and 3.
     */
    private int userId;

    /**
     * Keeps its own list of fragment instances, and getItem returns those exact objects, so the
     * casts elsewhere to a page's fragment type act on the live instance.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm){
            super(fm);
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed whenever
         * notifyDataSetChanged is called, so it re-adds every page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        public void addFragment(Fragment fragment, String title){
            // After a recreation the fragment manager has restored this page under the pager's tag;
            // that one is shown, so it is kept instead of the new one.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.profile_pager + ":" + fragments.size());
            // The tag index is the list size before adding, which is the position this fragment is
            // about to take; for example, the third call looks up the tag ending in ":2".
            fragments.add(restored != null ? restored : fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Shared by the toolbar back icon and the system back button. Outside states 0 and 3, the
     * summary closes the activity and any step returns to the summary. In states 0 and 3, each
     * step goes back one page and the summary goes back to page 4. On the name page, state 0 asks
     * before exiting, while state 3 finishes straight away.
     */
    private void moveToPreviousPage() {

        Fragment targetFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        if(profileState != 0 && profileState != 3) {

            if (targetFragment instanceof ProfileFragment) {

                finish();

            } else {

                viewPager.setCurrentItem(5);
            }
        } else {

            if (targetFragment instanceof NameFragment) {
                if (profileState == 0) {

                    showExitDialog();

                } else {

                    finish();
                }
            } else if (targetFragment instanceof BirthdayFragment) {

                viewPager.setCurrentItem(0);

            } else if (targetFragment instanceof GenderFragment) {

                viewPager.setCurrentItem(1);

            } else if (targetFragment instanceof HeightFragment) {

                viewPager.setCurrentItem(2);

            } else if (targetFragment instanceof TargetWeightFragment) {

                viewPager.setCurrentItem(3);

            } else if (targetFragment instanceof ProfileFragment) {

                viewPager.setCurrentItem(4);
            }
        }
    }

    /**
     * Cancel only dismisses the dialog. Confirm finishes the activity, and because the click
     * already runs on the UI thread, runOnUiThread runs finish immediately.
     */
    private void showExitDialog() {

        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit_application))
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                finish();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Assumes the summary ProfileFragment sits at index 5; moving it would make this cast fail.
     */
    private void refreshSummary() {

        //조회하고 있는 건 매우 하드코딩 되어 있는 중
        ((ProfileFragment)pagerAdapter.getItem(5)).updateProfile(profileInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = ProfileActivity.this;

        // A blank profile for creation; state 1 replaces it with the profile from the intent
        // further down.
        profileInfo = new UserProfile();
        dbHelper = new UserDataStore(context);

        setContentView(R.layout.activity_profile);

        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorPrimary));
        toolbar.setTitle(R.string.profile_title);
        toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.ic_back));
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = findViewById(R.id.appbar_profile);
        StateListAnimator stateListAnimator = new StateListAnimator();
        // An empty state set matches every view state, so the app bar's elevation is always
        // animated to 0 and it stays flat.
        stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
        appBarLayout.setStateListAnimator(stateListAnimator);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveToPreviousPage();
            }
        });

        confirmButton = findViewById(R.id.btn_profile_confirm);

        viewPager = findViewById(R.id.profile_pager);
        // A limit of 6 covers all six pages, so none are torn down while paging and their entered
        // values survive going back and forth.
        viewPager.setOffscreenPageLimit(6);

        // A missing extra defaults to 0, which is the create flow with an exit prompt on the name
        // page.
        profileState = getIntent().getIntExtra("profile_state", 0);

        if(profileState == 1) {

            profileInfo = (UserProfile) getIntent().getSerializableExtra("profile_dm");
        }

        userId = dbHelper.getNextProfileIndex();

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(this);
        NameFragment nameFragment = new NameFragment();
        // Only in state 1 is the existing name handed to the name page as its "profile" argument.
        if(profileState == 1) {
            Bundle args = new Bundle();
            args.putString("profile", profileInfo.name);
            nameFragment.setArguments(args);
        }
        pagerAdapter.addFragment(nameFragment, getResources().getString(R.string.profile_title_name));
        pagerAdapter.addFragment(new BirthdayFragment(), getResources().getString(R.string.profile_title_birthday));
        pagerAdapter.addFragment(new GenderFragment(), getResources().getString(R.string.profile_title_gender));
        pagerAdapter.addFragment(new HeightFragment(), getResources().getString(R.string.profile_title_height));
        pagerAdapter.addFragment(new TargetWeightFragment(), getResources().getString(R.string.profile_title_target_weight));
        // The summary is built from the same profileInfo object and must be the sixth page added,
        // at index 5.
        pagerAdapter.addFragment(ProfileFragment.newInstance(profileInfo), "");

        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Fragment targetFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

                // Create flow: each step moves forward only if its submit returns true, and the
                // summary saves a new record.
                if(profileState == 0 || profileState == 3) {

                    if (targetFragment instanceof NameFragment) {

                        if (((NameFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(1);
                        }
                    } else if (targetFragment instanceof BirthdayFragment) {

                        if (((BirthdayFragment) targetFragment).submitBirthday()) {
                            viewPager.setCurrentItem(2);
                        }
                    } else if (targetFragment instanceof GenderFragment) {

                        if (((GenderFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(3);
                        }
                    } else if (targetFragment instanceof HeightFragment) {

                        if (((HeightFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(4);
                        }
                    } else if (targetFragment instanceof TargetWeightFragment) {

                        if (((TargetWeightFragment) targetFragment).submit()) {

                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof ProfileFragment) {

                        // On success, MainActivity opens and this activity finishes. On failure, a
                        // short toast is shown and the user stays on the summary.
                        if (dbHelper.insertProfile(profileInfo)) {

                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();

                        } else {
                            Toast.makeText(context, "DB 저장 실패", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    ((ProfileFragment)pagerAdapter.getItem(5)).updateProfile(profileInfo);
                    // In the edit flow, the summary is refreshed before the step submits; the
                    // submitted value then reaches it through the listener callback's
                    // refreshSummary. Each successful step then returns to page 5.
                    if (targetFragment instanceof NameFragment) {

                        if (((NameFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof BirthdayFragment) {

                        if (((BirthdayFragment) targetFragment).submitBirthday()) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof GenderFragment) {

                        if (((GenderFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof HeightFragment) {

                        if (((HeightFragment) targetFragment).submit()) {
                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof TargetWeightFragment) {

                        if (((TargetWeightFragment) targetFragment).submit()) {

                            viewPager.setCurrentItem(5);
                        }
                    } else if (targetFragment instanceof ProfileFragment) {

                        // Edit flow: overwrites the stored profile and closes on success; on
                        // failure a toast is shown and the user stays on the summary.
                        if (dbHelper.updateProfile(profileInfo)) {

                            finish();

                        } else {
                            Toast.makeText(context, "DB 업데이트 실패", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        if(profileState == 1) {
            // State 1 opens directly on the summary; since onCreate already runs on the UI thread,
            // runOnUiThread switches the page immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    viewPager.setCurrentItem(5);
                }
            });
        } else {

            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {

        moveToPreviousPage();
    }

    /**
     * Jumping from the summary to a step switches to edit mode (1) until the summary shows again.
     * Confirm and back then lead straight back to the summary instead of through the following
     * steps.
     */
    @Override
    public void onItemSelected(int position) {
        profileState = 1;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onImageSelected(String fileName) {
        // Unlike the other callbacks, this one does not call refreshSummary, so the summary is not
        // redrawn from here.
        profileInfo.imageUri = fileName;
    }


    @Override
    public void onNameEntered(String name) {

        // Each step callback stores its value in profileInfo and redraws the summary, so the
        // summary always reflects the latest step results.
        profileInfo.name = name;
        refreshSummary();
    }


    @Override
    public void onHeightSelected(String result, String unit) {

        profileInfo.height = result;
        profileInfo.heightUnit = unit;
        refreshSummary();
    }

    @Override
    public void onBirthdaySelected(String result) {

        // result is the yyyyMMdd string built by BirthdayFragment, for example "19900305".
        profileInfo.birthday = result;
        refreshSummary();
    }

    @Override
    public void onGenderSelected(String result) {

        profileInfo.gender = result;
        refreshSummary();
    }

    @Override
    public void onTargetWeightSelected(String target, String unit) {

        profileInfo.targetWeight = target;
        profileInfo.targetWeightUnit = unit;
        refreshSummary();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The back icon and the confirm label are reset on every page change; only page 0 swaps in the
     * close icon and only page 5 the complete label.
     */
    @Override
    public void onPageSelected(int position) {

        toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.ic_back));
        confirmButton.setText(context.getResources().getString(R.string.btn_confirm_label));

        Fragment targetFragment = pagerAdapter.getItem(viewPager.getCurrentItem());

        switch (position) {

            case 0: {

                toolbar.setNavigationIcon(context.getResources().getDrawable(R.drawable.ic_close));
                toolbar.setTitle(R.string.profile_title_name);
                break;
            }
            case 1: {
                toolbar.setTitle(R.string.profile_title_birthday);
                break;
            }
            case 2: {
                toolbar.setTitle(R.string.profile_title_gender);
                break;
            }
            case 3: {
                toolbar.setTitle(R.string.profile_title_height);
                break;
            }
            case 4: {
                toolbar.setTitle(R.string.profile_title_target_weight);
                break;
            }
            case 5: {
                toolbar.setTitle(R.string.profile_title);
                confirmButton.setText(context.getResources().getString(R.string.btn_complete));
                // Back on the summary, a jump to a step is over: the state it was opened with returns.
                profileState = getIntent().getIntExtra("profile_state", 0);

                // Each time the summary is reached in create mode, inputDate is restamped and userKey
                // is set from userId before the profile is passed to the summary.
                if(targetFragment instanceof ProfileFragment) {

                    if(profileState == 3 || profileState == 0) {
                        // A fresh timestamp is taken on every visit to the summary, so the saved
                        // inputDate is the time of the last visit before confirming.
                        profileInfo.inputDate = DateImageUtils.currentTimestamp();
                        profileInfo.userKey = String.valueOf(userId);
                        ((ProfileFragment) targetFragment).updateProfile(profileInfo);
                    }
                }

                break;
            }

        }
    }
}
