/*
 * Shows the stored user profiles in a list and turns taps on each row into actions: measuring
 * weight, entering data by hand, opening a profile's log, or sending a text report of the
 * profile's records. Most taps open a menu activity for a result, and onActivityResult routes the
 * chosen entry by request code (0 profile menu, 1 report, 2 hand entry, 10 and 11 measurement
 * screens). For a report, the click handler first loads the profile's five record lists into
 * fields, and shareData later reads those fields, so the load must happen before the report menu
 * returns. The report is written to a text file and offered through an email or app share dialog.
 */
package com.dalriro.bluecareplus.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.bluetooth.WeightProgressActivity;
import com.dalriro.bluecareplus.bluetooth.glucose.GlucoseProgressActivity;
import com.dalriro.bluecareplus.custom.CustomDialog;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileListFragment extends Fragment {
    /**
     * Set in onCreateView from getActivity(); the click listeners and shareData use it, so they
     * only work once the view has been created.
     */
    private Context context;
    /**
     * Same host as context, cast to MainActivity, so the fragment can only be hosted by that
     * activity.
     */
    private MainActivity mainActivity;
    /**
     * Assigned in onAttach and cleared in onDetach; it receives the add, edit and delete choices
     * from the profile menu.
     */
    private ProfileActionListener actionListener;

    /**
     * Replaced wholesale by onCreateView and refreshProfiles; row tags are indexes into whichever
     * list is current.
     */
    private ArrayList<UserProfile> profiles = new ArrayList<>();
    /**
     * Loaded per profile when the send-report row is tapped and read later by shareData, together
     * with the four lists below.
     */
    private ArrayList<HealthRecord> weightRecords = new ArrayList<>();
    private ArrayList<HealthRecord> glucoseRecords = new ArrayList<>();
    private ArrayList<HealthRecord> bloodPressureRecords = new ArrayList<>();
    private ArrayList<HealthRecord> memoRecords = new ArrayList<>();
    private ArrayList<HealthRecord> foodRecords = new ArrayList<>();

    private UserDataStore recordDb;
    private UserListAdapter profileAdapter;
    private RecyclerView profileRecyclerView;
    private Button addUserButton;

    /**
     * Built by shareData and read again by its dialog buttons, so a later shareData call replaces
     * what a still-open dialog would send.
     */
    private StringBuffer reportBuffer;
    /**
     * Report file written by shareData; both share buttons build a FileProvider Uri from it.
     */
    private File reportFile;

    /**
     * Handles taps on a profile row; the view's tag is cast to an int index into profiles and the
     * view's id picks the action and request code.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            int requestCode;
            int profileIndex = (int) view.getTag();

            if (view.getId() == R.id.ll_measure_weight) {
                intent = new Intent(context, WeightProgressActivity.class);
                // The whole profile object is passed in the extra; request 10 makes
                // onActivityResult return to home whatever the result.
                intent.putExtra("select_profile", profiles.get(profileIndex));
                requestCode = 10;
            } else if (view.getId() == R.id.ll_hand_write_data) {
                intent = new Intent(context, CustomDialog.class);
                intent.setAction("hand_write_list");
                // Only the index is passed, and the hand-entry menu must return it as
                // profile_position so case 2 can find the profile again.
                intent.putExtra("profile_position", profileIndex);
                requestCode = 2;
            } else if (view.getId() == R.id.ll_show_log) {
                // Opening the log is handled by the host directly, so no activity is started and
                // no result comes back.
                mainActivity.selectProfile(profiles.get(profileIndex));
                return;
            } else if (view.getId() == R.id.ll_send_report) {
                // All five record types are fetched here, before the menu opens, because shareData
                // reads these fields when request 1 returns rather than loading them itself.
                weightRecords = recordDb.getLogs("weight", profiles.get(profileIndex).userKey);
                glucoseRecords = recordDb.getLogs("glucose", profiles.get(profileIndex).userKey);
                bloodPressureRecords = recordDb.getLogs("blood_pressure", profiles.get(profileIndex).userKey);
                memoRecords = recordDb.getLogs("memo", profiles.get(profileIndex).userKey);
                foodRecords = recordDb.getLogs("food", profiles.get(profileIndex).userKey);

                intent = new Intent(context, CustomDialog.class);
                intent.setAction("send_data_list");
                intent.putExtra("profile_position", profileIndex);
                requestCode = 1;
            } else {
                // Any other view id on a row with a valid index opens the profile menu with
                // request 0.
                if (actionListener != null && profileIndex < profiles.size()) {
                    intent = new Intent(context, CustomDialog.class);
                    intent.setAction("profile_list");
                    intent.putExtra("profile_position", profileIndex);
                    requestCode = 0;
                } else {
                    // Reached when the index is not below profiles.size(), which hands control to
                    // the host's add-profile flow.
                    actionListener.onAddProfile();
                    return;
                }
            }
            // Every branch that did not return has set both intent and requestCode, so this single
            // launch covers weight, hand entry, report and profile menu.
            startActivityForResult(intent, requestCode);
        }
    };

    /**
     * A long press on any tagged view opens the profile menu with request 0, the same path as the
     * default tap, and returning true consumes the event so no click follows.
     */
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int profileIndex = (int) view.getTag();

            Intent intent = new Intent(context, CustomDialog.class);
            intent.setAction("profile_list");
            intent.putExtra("profile_position", profileIndex);

            startActivityForResult(intent, 0);

            return true;
        }
    };

    /* Share Data */
    private void shareData(final UserProfile userProfile, int listPosition) {
        reportBuffer = new StringBuffer();

        reportBuffer.append(context.getResources().getString(R.string.send_data_name));
        reportBuffer.append(userProfile.name);
        reportBuffer.append("\r\n");

        reportBuffer.append(context.getResources().getString(R.string.send_data_gender));
        // Gender is stored as a string; "1" selects the gender_man label and every other value,
        // including an empty string, selects gender_girl.
        if (userProfile.gender.equals("1")) {
            reportBuffer.append(context.getResources().getString(R.string.gender_man));
        } else {
            reportBuffer.append(context.getResources().getString(R.string.gender_girl));
        }
        reportBuffer.append("\r\n");

        reportBuffer.append(context.getResources().getString(R.string.send_data_height));
        reportBuffer.append(userProfile.height);
        reportBuffer.append(userProfile.heightUnit);
        reportBuffer.append("\r\n");

        reportBuffer.append(context.getResources().getString(R.string.send_data_birthday));
        reportBuffer.append(DateImageUtils.formatDate(userProfile.birthday));
        reportBuffer.append("\r\n");

        reportBuffer.append(context.getResources().getString(R.string.send_data_target_weight));
        reportBuffer.append(userProfile.targetWeight);
        // The header's last line has no line break; each section below starts with one, so when no
        // section is added the text ends right after the unit.
        reportBuffer.append(context.getResources().getString(R.string.weight_unit_kg));

        if (listPosition == 0 || listPosition == 1) {
            reportBuffer.append("\r\n");
            reportBuffer.append("====================================================================================================================");
            reportBuffer.append("\r\n");

            for (int i = 0; i < weightRecords.size(); i++) {
                // Body age is assessed per record from both the profile and that record, so it
                // changes with each measurement row.
                BodyAgeResult bodyIndex = BodyIndexCalculator.assess(userProfile, weightRecords.get(i));

                reportBuffer.append(DateImageUtils.formatDate(weightRecords.get(i).inputDate));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_weight));
                reportBuffer.append(BodyIndexCalculator.formatTenths(weightRecords.get(i).weightValue));
                reportBuffer.append(context.getResources().getString(R.string.weight_unit_kg));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_body_fat));
                // The body-fat column is not the raw bodyFatValue; it is the formatLeanMass result
                // computed from body fat, visceral fat and the profile's gender.
                reportBuffer.append(BodyIndexCalculator.formatLeanMass(weightRecords.get(i).bodyFatValue, weightRecords.get(i).visceralFatValue, userProfile.gender));
                reportBuffer.append(context.getResources().getString(R.string.unit_percent));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_visceral_fat));
                reportBuffer.append(BodyIndexCalculator.formatTenths(weightRecords.get(i).visceralFatValue));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_body_water));
                reportBuffer.append(BodyIndexCalculator.formatTenths(weightRecords.get(i).bodyWaterValue));
                reportBuffer.append(context.getResources().getString(R.string.unit_percent));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_muscle));
                reportBuffer.append(BodyIndexCalculator.formatTenths(weightRecords.get(i).muscleValue));
                reportBuffer.append(context.getResources().getString(R.string.unit_percent));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_bone));
                reportBuffer.append(BodyIndexCalculator.formatTenths(weightRecords.get(i).boneValue));
                reportBuffer.append(context.getResources().getString(R.string.weight_unit_kg));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_body_age));
                reportBuffer.append(bodyIndex.bodyAge);
                reportBuffer.append(context.getResources().getString(R.string.unit_age));

                reportBuffer.append("\r\n");
            }
        }

        if (listPosition == 0 || listPosition == 2) {
            reportBuffer.append("\r\n");
            reportBuffer.append("====================================================================================================================");
            reportBuffer.append("\r\n");

            for (int i = 0; i < glucoseRecords.size(); i++) {
                reportBuffer.append(DateImageUtils.formatDate(glucoseRecords.get(i).inputDate));

                reportBuffer.append(" | ");
                // glucoseEvent "0" gives the before label, "1" the after label, and any other
                // value the none label before the value.
                if (glucoseRecords.get(i).glucoseEvent.equals("0")) {
                    reportBuffer.append(context.getResources().getString(R.string.send_data_glucose_before));
                } else if (glucoseRecords.get(i).glucoseEvent.equals("1")) {
                    reportBuffer.append(context.getResources().getString(R.string.send_data_glucose_after));
                } else {
                    reportBuffer.append(context.getResources().getString(R.string.send_data_glucose_none));
                }
                reportBuffer.append(glucoseRecords.get(i).glucoseValue);
                reportBuffer.append(context.getResources().getString(R.string.unit_mg_dl));
                reportBuffer.append("\r\n");
            }
        }

        if (listPosition == 0 || listPosition == 3) {
            reportBuffer.append("\r\n");
            reportBuffer.append("====================================================================================================================");
            reportBuffer.append("\r\n");

            for (int i = 0; i < bloodPressureRecords.size(); i++) {
                reportBuffer.append(DateImageUtils.formatDate(bloodPressureRecords.get(i).inputDate));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_bp_sys));
                reportBuffer.append(bloodPressureRecords.get(i).bpSysValue);
                reportBuffer.append(context.getResources().getString(R.string.unit_mmhg));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_bp_dia));
                reportBuffer.append(bloodPressureRecords.get(i).bpDiaValue);
                reportBuffer.append(context.getResources().getString(R.string.unit_mmhg));
                reportBuffer.append("\r\n");
            }
        }

        // Unlike the measurement sections, memo and food do not depend on listPosition and are
        // skipped only when their lists are empty.
        if (memoRecords.size() > 0) {
            reportBuffer.append("\r\n");
            reportBuffer.append("====================================================================================================================");
            reportBuffer.append("\r\n");

            for (int i = 0; i < memoRecords.size(); i++) {
                reportBuffer.append(DateImageUtils.formatDate(memoRecords.get(i).inputDate));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_memo));
                reportBuffer.append(memoRecords.get(i).memo);

                reportBuffer.append("\r\n");
            }
        }

        if (foodRecords.size() > 0) {
            reportBuffer.append("\r\n");
            reportBuffer.append("====================================================================================================================");
            reportBuffer.append("\r\n");

            for (int i = 0; i < foodRecords.size(); i++) {
                reportBuffer.append(DateImageUtils.formatDate(foodRecords.get(i).inputDate));

                reportBuffer.append(" | ");
                reportBuffer.append(context.getResources().getString(R.string.send_data_food));

                reportBuffer.append("\r\n");
                reportBuffer.append(foodRecords.get(i).foodName);

                reportBuffer.append("\r\n");
                reportBuffer.append(context.getResources().getString(R.string.send_data_food_sum_kcal));
                reportBuffer.append(foodRecords.get(i).foodInputSumKcal);

                reportBuffer.append("\r\n");
            }
        }

        // The name carries the current local time in yyyyMMdd_HHmmss form, so reports made within
        // the same second share a name and the later one overwrites the earlier.
        String fileName = "VitalNote_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
        // Files go under a subfolder of the app-specific documents directory; mkdirs is only tried
        // when the folder is missing and its result is not checked.
        File myDir = new File(mainActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "VitalNote");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        reportFile = new File(myDir, fileName);

        FileOutputStream fos;
        try {
            // Text is written as UTF-8; an IOException is swallowed, so the send dialog is shown
            // whether or not the file was written.
            fos = new FileOutputStream(reportFile);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
            out.write(reportBuffer.toString());
            out.close();
            fos.close();
        } catch (IOException ignored) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.btn_send));
        builder.setIcon(R.drawable.ic_report);
        builder.setMessage(userProfile.name + context.getResources().getString(R.string.send_message_body));

        // The address field is placed in a FrameLayout so the dialog_margin can be applied on both
        // sides, which margins on a view set directly as the dialog view would not get.
        final EditText emailTextField = new EditText(context);
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        emailTextField.setLayoutParams(params);
        // Prefills the address last sent to, which the email button stores after a successful
        // send.
        emailTextField.setText(new Preferences(context, "PREF_NAME_USER_INFORMATION").getString("IS_USER_LAST_SEND_EMAIL"));
        emailTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        container.addView(emailTextField);
        builder.setView(container);

        builder.setPositiveButton(context.getResources().getString(R.string.btn_email),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String emailAddress = emailTextField.getText().toString();

                        // A blank entry such as "   " trims to "" and shows the empty-address
                        // toast; the dialog button still closes the dialog in that case.
                        if (!emailAddress.trim().equals("") && !emailAddress.isEmpty()) {
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // FileProvider uses the package name as authority, so the manifest
                            // must declare a provider with that authority whose paths include the
                            // report folder.
                            Uri uri = FileProvider.getUriForFile(context, mainActivity.getPackageName(), reportFile);

                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
                            // The report is sent both as body text and as an attached file, so a
                            // receiving app can use either.
                            emailIntent.putExtra(Intent.EXTRA_TEXT, reportBuffer.toString());
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    context.getResources().getString(R.string.send_email_title_0) +
                                            userProfile.name +
                                            context.getResources().getString(R.string.send_email_title_1));
                            // The message/rfc822 type limits the chooser to apps that handle email
                            // messages.
                            emailIntent.setType("message/rfc822");

                            startActivity(emailIntent);

                            // The trimmed address is saved only after the send intent starts, so
                            // the next report prefills it.
                            new Preferences(context, "PREF_NAME_USER_INFORMATION").putString("IS_USER_LAST_SEND_EMAIL", emailAddress.trim());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.send_email_empty), Toast.LENGTH_LONG).show();
                        }
                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.btn_kakao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = FileProvider.getUriForFile(context, mainActivity.getPackageName(), reportFile);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT, reportBuffer.toString());
                        // The intent is bound to one fixed package, so startActivity throws if
                        // that app is not installed.
                        share.setPackage("com.kakao.talk");
                        share.setType("application/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // Read permission on the content Uri is granted so the target app can open
                        // the attached file.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(share);

                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        context = getActivity();
        mainActivity = (MainActivity) getActivity();

        recordDb = new UserDataStore(context);
        profiles = recordDb.getAllProfiles();

        profileAdapter = new UserListAdapter(context, profiles, itemClickListener, itemLongClickListener);
        profileRecyclerView = view.findViewById(R.id.rv_profile_list);
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list's own size is fixed by the layout, so item changes do not trigger a relayout of
        // the RecyclerView itself.
        profileRecyclerView.setHasFixedSize(true);
        profileRecyclerView.setAdapter(profileAdapter);

        addUserButton = view.findViewById(R.id.btn_add_user);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button goes to the host's MainActivity method rather than through
                // actionListener.
                mainActivity.onAddProfile();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int position;
        int profilePosition;

        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    position = data.getIntExtra("position", -1);
                    profilePosition = data.getIntExtra("profile_position", -1);

                    // Position 0 adds, 1 edits, 2 deletes the selected profile through the host,
                    // and 3 only reloads the list.
                    if (position == 0) {
                        actionListener.onAddProfile();
                    } else if (position == 1) {
                        actionListener.onProfileEdit(profiles.get(profilePosition));
                    } else if (position == 2) {
                        actionListener.onProfileDelete(profiles.get(profilePosition));
                    } else if (position == 3) {
                        refreshProfiles();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    position = data.getIntExtra("position", -1);
                    profilePosition = data.getIntExtra("profile_position", -1);
                    if (position == 0) {
                        // The profile key is parsed as an int, so a non-numeric userKey throws
                        // NumberFormatException before the glucose screen starts.
                        new Preferences(context, "PREF_NAME_BLUETOOTH_USER").putInt("IS_SELECT_INPUT_USER", Integer.parseInt(profiles.get(profilePosition).userKey));
                        startActivityForResult(new Intent(context, GlucoseProgressActivity.class), 11);
                    } else if (position == 1) {
                        // Positions 1 and 2 pass codes 100 and 101 with the profile to the host.
                        mainActivity.onProfileAction(100, profiles.get(profilePosition));
                    } else if (position == 2) {
                        mainActivity.onProfileAction(101, profiles.get(profilePosition));
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    position = data.getIntExtra("position", -1);
                    profilePosition = data.getIntExtra("profile_position", -1);
                    // position here is the report menu's choice and becomes shareData's
                    // listPosition, using the record lists loaded when the row was tapped.
                    shareData(profiles.get(profilePosition), position);
                }
                break;
            case 10:
            case 11:
                // Both measurement screens return home regardless of their result code or data.
                mainActivity.returnToHome();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileActionListener) {
            actionListener = (ProfileActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGenderResultListener");
        }
    }

    /**
     * Reloads every profile and hands the new list to the adapter, so row indexes that come back
     * later refer to the refreshed order.
     */
    public void refreshProfiles() {
        profiles = recordDb.getAllProfiles();
        profileAdapter.setItems(profiles);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the host.
        this.actionListener = null;
    }

    /**
     * Implemented by the host activity and checked in onAttach; it receives the profile menu's
     * add, edit and delete choices.
     */
    public interface ProfileActionListener {
        void onProfileEdit(UserProfile profile);

        void onProfileDelete(UserProfile profile);

        void onAddProfile();
    }
}
