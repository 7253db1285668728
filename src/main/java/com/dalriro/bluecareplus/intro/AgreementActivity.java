/*
 * Onboarding screen. It shows a personal-information notice read from assets as HTML and requires
 * its checkbox before continuing. Confirming stores IS_AGREEMENT in the "PREF_NAME_AGREEMENT"
 * preferences and starts AuthActivity with request code 0. After RESULT_OK on API 23 and later, it
 * walks a chain of single-permission requests: coarse location (code 0), read external storage
 * (code 1), then camera (code 2). Each result or already-granted check starts the next step, and
 * the last step opens ProfileActivity and finishes. Refusing location ends the activity; refusing
 * storage or camera still moves on. Older devices go straight to ProfileActivity.
 */
package com.dalriro.bluecareplus.intro;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.profile.ProfileActivity;

import java.io.IOException;
import java.io.InputStream;

public class AgreementActivity extends BaseAppCompatActivity {
    private Context context;
    private AgreementActivity activity;
    private CheckBox agreeCheckBox;
    private Button confirmButton;
    private TextView infoText;
    /**
     * Mirrors the checkbox. It is reset in onCreate and read by the confirm button.
     */
    private boolean agreed = false;
    private boolean navigated = false;
    private boolean cameraRequested = false;
    /**
     * Reads the whole asset into a buffer sized by available(), decodes it with the platform
     * default charset, and returns null if opening or reading throws IOException.
     */
    private String readAssetText(Context context, String filename) {
        String str = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(filename);
            Log.e("getAssets", is.toString());
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            str = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        agreed = false;

        Toolbar toolbar = findViewById(R.id.toolbar_agreement);
        toolbar.setTitle(getResources().getString(R.string.agreement_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        context = this;
        activity = this;

        agreeCheckBox = findViewById(R.id.cb_person_information);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                agreed = checked;
            }
        });



        infoText = findViewById(R.id.tv_person_information);
        // "en" and "ko" select the matching asset folder; any other language falls back to the
        // English text.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        if(lang.endsWith("en"))
            infoText.setText(Html.fromHtml(readAssetText(context, "en/information")));
        else if(lang.endsWith("ko"))
            infoText.setText(Html.fromHtml(readAssetText(context, "ko/information")));
        else
            infoText.setText(Html.fromHtml(readAssetText(context, "en/information")));

        confirmButton = findViewById(R.id.btn_agreement_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement flag is written before AuthActivity returns, so it stays stored
                // even if authentication is not completed.
                if(agreed) {
                    Preferences preferences = new Preferences(context, "PREF_NAME_AGREEMENT");
                    preferences.putBoolean("IS_AGREEMENT", true);
                    Intent intent = new Intent(context, AuthActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(context, context.getResources().getText(R.string.agreement_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press in AuthActivity, leaves the user on this screen.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            // Runtime permission requests exist only from Android 6.0 (M). Below that, permissions
            // are granted at install time, so the chain is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.location_access_title));
                    builder.setMessage(getResources().getString(R.string.location_access_message));
                    builder.setPositiveButton(getResources().getString(R.string.btn_confirm), null);
                    // The request is made when the explanation dialog is dismissed, whether by the
                    // button or by back.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermission(ACCESS_COARSE_LOCATION, 0);
                        }
                    });
                    builder.show();
                } else {
                    // Location is already granted, so the chain starts at storage.
                    requestPermission(READ_EXTERNAL_STORAGE, 1);
                }
            } else {
                Intent intent = new Intent(context, ProfileActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Cancel does nothing. Confirm finishes this activity. The click already runs on the UI
     * thread, so runOnUiThread runs finish immediately.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit_application))
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                })
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                finish();
                            }
                        });
                    }
                });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation first.
        showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The outcome is taken from the current state of the first requested permission, and each
        // request here asks for exactly one. An interrupted request delivers empty arrays and
        // counts as a denial.
        if(permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED){
            // Request codes mark the chain step: 0 location, 1 storage, 2 camera.
            switch (requestCode) {
                case 0: {
                    // grantResults: GRANTED(0), DENIED(-1)
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestPermission(READ_EXTERNAL_STORAGE, 1);

                    } else {
                        // Explains the location refusal and finishes when the dialog is dismissed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getResources().getString(R.string.location_access_cancel_title));
                        builder.setMessage(getResources().getString(R.string.location_access_cancel_message));
                        builder.setPositiveButton(getResources().getString(R.string.btn_confirm), null);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                } break;
                // Storage granted; camera is next.
                case 1: {
                    requestPermission(CAMERA, 2);
                } break;
                // Camera granted, which is the end of the chain.
                case 2: {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    startActivity(intent);
                    finish();
                } break;
            }
        } else {
            // Denial: only location (code 0) stops onboarding; storage and camera denials continue
            // the chain anyway.
            switch (requestCode) {
                case 0: {
                    Toast.makeText(this, context.getResources().getString(R.string.location_access_cancel_message), Toast.LENGTH_SHORT).show();
                    finish();
                } break;
                case 1: {
                    requestPermission(CAMERA, 2);
                } break;
                case 2: {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    startActivity(intent);
                    finish();
                } break;
            }
        }
    }

    /**
     * Requests only the one missing permission with the given code; the answer arrives in
     * onRequestPermissionsResult. When the permission is already held, it moves on by permission
     * name, not by code: location leads to storage, storage to camera, and camera opens
     * ProfileActivity. With all three already granted, one call for location recurses through
     * storage and camera and opens the profile screen without any system dialog.
     */
    private void requestPermission(String permission, Integer requestCode){
        if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
            }
            else{
                ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
            }
        }
        else {
            if(permission.endsWith(ACCESS_COARSE_LOCATION)) {
                requestPermission(READ_EXTERNAL_STORAGE, 1);
            } else if(permission.endsWith(READ_EXTERNAL_STORAGE)) {
                requestPermission(CAMERA, 2);
                // Set only after the nested camera step returns, which may already have started
                // ProfileActivity and called finish.
                cameraRequested = true;
            } else {
                navigated = true;
                Intent intent = new Intent(context, ProfileActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
