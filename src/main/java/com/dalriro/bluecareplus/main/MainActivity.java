/*
 * Hosts a five-page ViewPager (0 profile list, 1 log, 2 weight log, 3 glucose, 4 blood pressure)
 * and serves as the callback listener for those fragments. Fragments report a chosen profile, a
 * save or a back press; the activity stores the chosen profile in selectedProfile, switches page
 * and pushes that profile into the page it opens. Adding or editing a profile goes to
 * ProfileActivity under request code 100, and its return always refreshes the list on page 0. Back
 * presses step from an input page to the log page, then to the list, then to an exit dialog.
 */
package com.dalriro.bluecareplus.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.detail.DetailGraphActivity;
import com.dalriro.bluecareplus.fragment.BloodPressureFragment;
import com.dalriro.bluecareplus.fragment.GlucoseFragment;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.profile.ProfileActivity;
import com.dalriro.bluecareplus.weightlog.LogFragment;
import com.dalriro.bluecareplus.weightlog.WeightLogFragment;

import java.util.ArrayList;

public class MainActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener, BloodPressureFragment.BloodPressureListener, GlucoseFragment.GlucoseListener, ProfileListFragment.ProfileActionListener {

    private MainPagerAdapter adapter;
    private Context context;
    private ViewPager pager;
    /**
     * Profile shared by all pages; it is an empty UserProfile from onCreate until onProfileAction
     * or selectProfile replaces it, and it is what the log, input pages and detail graph receive.
     */
    private UserProfile selectedProfile;
    private UserDataStore helper;

    //    for exit
    private void showExitDialog() {
        // Cancel only closes the dialog; confirm finishes this activity alone.
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit_application))
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dialog clicks arrive on the UI thread, so this runnable runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                    }
                });
            }
        }).show();
    }

    @Override
    public void onBloodPressureSaved() {
        // A save reported while another page is showing leaves the pager where it is; otherwise
        // the log page is shown and reloaded for the current profile.
        if (adapter.getItem(pager.getCurrentItem()) instanceof BloodPressureFragment) {
            pager.setCurrentItem(1);
            ((LogFragment) adapter.getItem(1)).setProfile(selectedProfile);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onProfileAction(int type, UserProfile profile) {
        selectedProfile = profile;
        // Type 100 opens the glucose page (3) and 101 the blood pressure page (4); any other value
        // only stores the profile.
        if (type == 100) {
            showPageThree();
        } else if (type == 101) {
            showPageFour();
        }
    }

    public void selectProfile(UserProfile profile) {
        // Acts only while the profile list is showing; the log page gets the argument before
        // selectedProfile is updated, so both hold the same profile.
        if (adapter.getItem(pager.getCurrentItem()) instanceof ProfileListFragment) {
            pager.setCurrentItem(1);
            ((LogFragment) adapter.getItem(1)).setProfile(profile);
            selectedProfile = profile;
        }
    }

    @Override
    public void onBloodPressureBack() {
        if (adapter.getItem(pager.getCurrentItem()) instanceof BloodPressureFragment) {
            pager.setCurrentItem(1);
            ((LogFragment) adapter.getItem(1)).setProfile(selectedProfile);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each arrival on the profile list stores -1 under IS_SELECT_INPUT_USER in that
        // preferences file.
        if (position == 0) {
            //  set flag for select input user
            Preferences pref = new Preferences(context, "PREF_NAME_BLUETOOTH_USER");
            pref.putInt("IS_SELECT_INPUT_USER", -1);
        }
    }

    @Override
    public void onProfileEdit(UserProfile profile) {
        Intent i = new Intent(context, ProfileActivity.class);

        // State 1 with the profile as an extra edits it, while onAddProfile sends state 3 and no
        // profile; both use request code 100, which onActivityResult handles.
        i.putExtra("profile_state", 1);
        i.putExtra("profile_dm", profile);

        startActivityForResult(i, 100);
    }

    @Override
    public void onSaved() {
        if (adapter.getItem(pager.getCurrentItem()) instanceof GlucoseFragment) {
            pager.setCurrentItem(1);
            ((LogFragment) adapter.getItem(1)).setProfile(selectedProfile);
        }
    }

    @Override
    public void onProfileDelete(UserProfile profile) {
        // Log deletion is tried only after the profile is deleted, and the list is refreshed only
        // when both calls return true.
        if (helper.deleteProfile(profile)) {
            if (helper.deleteLogsForUser(profile.userKey)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(0);
                        // After moving to page 0 the current item is 0, so this checks the list
                        // page before asking it to reload.
                        if (adapter.getItem(pager.getCurrentItem()) instanceof ProfileListFragment) {
                            ((ProfileListFragment) adapter.getItem(0)).refreshProfiles();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBack() {
        if (adapter.getItem(pager.getCurrentItem()) instanceof GlucoseFragment) {
            pager.setCurrentItem(1);
            ((LogFragment) adapter.getItem(1)).setProfile(selectedProfile);
        }
    }

    public void openDetailGraph(final int pageIndex) {
        // selectedProfile is read when the runnable runs, not when openDetailGraph is called.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent detailGraphIntent = new Intent(context, DetailGraphActivity.class);
                detailGraphIntent.putExtra("select_page", pageIndex);
                detailGraphIntent.putExtra("select_profile", selectedProfile);

                startActivity(detailGraphIntent);
            }
        });
    }

    /**
     * Pages are kept in the order they were added, and every page index used by the activity is an
     * index into this list.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<Fragment>();

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager, on each notifyDataSetChanged, that no page kept its
            // position, so it removes and re-adds every page.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * The tag's position is the list size before the add, so pages must be added in page
         * order; for example the third call looks for the tag ending in :2, which is where
         * WeightLogFragment goes.
         */
        public void addFragment(Fragment frg) {
            // After a recreation the fragment manager has restored this page under the pager's tag;
            // that one is shown, so it is kept instead of the new one.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + fragments.size());
            fragments.add(restored != null ? restored : frg);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onAddProfile() {
        Intent i = new Intent(context, ProfileActivity.class);
        i.putExtra("profile_state", 3);
        startActivityForResult(i, 100);
    }

    public void showPageThree() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Index 3 holds GlucoseFragment, so the check passes in the usual page order and
                // that page receives the current profile.
                pager.setCurrentItem(3);
                if (adapter.getItem(pager.getCurrentItem()) instanceof GlucoseFragment) {
                    ((GlucoseFragment) adapter.getItem(3)).setProfile(selectedProfile);
                }
            }
        });
    }

    public void showPageFour() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Index 4 holds BloodPressureFragment; the same show-then-set pattern applies.
                pager.setCurrentItem(4);
                if (adapter.getItem(pager.getCurrentItem()) instanceof BloodPressureFragment) {
                    ((BloodPressureFragment) adapter.getItem(4)).setProfile(selectedProfile);
                }
            }
        });
    }

    public void showPageTwo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(2);
                if (adapter.getItem(pager.getCurrentItem()) instanceof WeightLogFragment) {
                    ((WeightLogFragment) adapter.getItem(2)).setProfile(selectedProfile);
                }
            }
        });
    }

    public void returnToHome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(0);

                if (adapter.getItem(pager.getCurrentItem()) instanceof ProfileListFragment) {
                    ((ProfileListFragment) adapter.getItem(0)).refreshProfiles();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode and data are ignored, so returning from ProfileActivity refreshes the list
        // even when nothing was saved.
        if (requestCode == 100) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(0);

                    if (adapter.getItem(pager.getCurrentItem()) instanceof ProfileListFragment) {
                        ((ProfileListFragment) adapter.getItem(0)).refreshProfiles();
                    }
                }
            });
        }
    }

    public void showPageOne() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(1);
                if (adapter.getItem(pager.getCurrentItem()) instanceof LogFragment) {
                    ((LogFragment) adapter.getItem(1)).setProfile(selectedProfile);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Page 0 asks before exiting, page 1 goes back to the list, and pages 2 to 4 go back to
        // the log page.
        if (pager.getCurrentItem() == 0) {
            showExitDialog();
        } else if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else {
            if (adapter.getItem(pager.getCurrentItem()) instanceof WeightLogFragment) {
                // When the weight page reports false from hideKeyboardAndClosePopup, this press
                // ends here and page 2 stays showing.
                if (!((WeightLogFragment) adapter.getItem(2)).hideKeyboardAndClosePopup()) {
                    return;
                }
            }

            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_main);
        helper = new UserDataStore(context);

        pager = findViewById(R.id.main_pager);
        // A limit of 5 covers all four pages beside any current one, so the pager keeps every page
        // created while swiping.
        pager.setOffscreenPageLimit(5);

        adapter = new MainPagerAdapter(getSupportFragmentManager());

        pager.addOnPageChangeListener(this);

        // This order fixes the indexes 0 to 4 that every page switch and cast in this class
        // depends on.
        adapter.addFragment(new ProfileListFragment());
        adapter.addFragment(new LogFragment());
        adapter.addFragment(new WeightLogFragment());
        adapter.addFragment(new GlucoseFragment());
        adapter.addFragment(new BloodPressureFragment());

        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pager.setCurrentItem(0);

        selectedProfile = new UserProfile();
    }
}
