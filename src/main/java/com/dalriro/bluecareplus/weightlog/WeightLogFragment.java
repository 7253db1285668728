/*
 * Shows a user's health-log timeline in a RecyclerView and lets them add text memos with an
 * optional camera or gallery photo, delete entries by long press, and open detail or food screens.
 * setProfile has to run before any logs appear: reloadLogs queries UserDataStore with the
 * profile's key and pushes the list into WeightLogAdapter. An add button opens a bottom
 * PopupWindow whose height follows the soft keyboard, which a global layout listener measures,
 * while an invisible footer reserves that space when no keyboard is up. Choosing the image option
 * requests storage and then camera permission before a source dialog, and onActivityResult loads,
 * rotates and previews the chosen photo for the next memo.
 */
package com.dalriro.bluecareplus.weightlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.detail.DetailLogActivity;
import com.dalriro.bluecareplus.food.FoodActivity;
import com.dalriro.bluecareplus.main.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick serves the add button, the popup's image and food rows, the remove-image and send
 * buttons and the memo field, and it dispatches on the view id.
 */
public class WeightLogFragment extends Fragment implements View.OnClickListener {

    /**
     * Both context and activity come from getActivity() in onCreateView, and activity is cast to
     * MainActivity so the back button can call showPageOne.
     */
    private Context context;
    private MainActivity activity;
    /**
     * Set only through setProfile. reloadLogs, memo saving and the detail and food intents all
     * read it, so none of those paths work before it is set.
     */
    private com.dalriro.bluecareplus.model.UserProfile profile;

    private com.dalriro.bluecareplus.database.UserDataStore logDatabase;
    /**
     * reloadLogs replaces this list as a whole. Adapter positions index into it for deletes and
     * detail clicks, so it must stay the same list the adapter shows.
     */
    private ArrayList<com.dalriro.bluecareplus.model.HealthRecord> logs;
    private WeightLogAdapter logAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Button backButton;

    private LinearLayout imageGroup;
    private Button removeImageButton;
    private LinearLayout inputGroup;
    private android.widget.EditText memoInput;
    private android.widget.Button sendMemoButton;
    private android.widget.ImageView memoImage;
    /**
     * Absolute path of the photo attached to the pending memo, and an empty string means there is
     * none. openCamera sets it before capture, a gallery result sets it from the media store, and
     * sending stores it as memoUrl.
     */
    private String imagePath;
    /**
     * FileProvider content URI that the camera receives as EXTRA_OUTPUT so it writes to the file
     * at imagePath.
     */
    private Uri imageUri;

    private LinearLayout container;
    /**
     * Spacer resized to popupHeight. It is shown under the popup when the keyboard is hidden and
     * hidden when the keyboard already takes that space.
     */
    private LinearLayout invisibleFooter;
    private android.widget.ImageButton addLogButton;
    private android.widget.ImageView addLogIcon;
    private android.view.View popupView;
    private android.widget.PopupWindow popupWindow;
    /**
     * Last accepted keyboard height in pixels. It starts from the keyboard_height dimension and is
     * then updated from measured layout passes.
     */
    private int popupHeight;
    /**
     * Dimension default read in onCreateView. The layout listener uses its own local variable with
     * the same name.
     */
    private float keyboardHeight;
    /**
     * Keyboard height minus navBarHeight from the previous layout pass. A drop of more than 50
     * pixels against the next raw measurement dismisses the popup.
     */
    private int keyboardOffset = 0;
    /**
     * True when the last layout pass found more than navBarHeight + 90 pixels of the window
     * covered at the bottom.
     */
    private boolean keyboardShown;
    /**
     * Stays 0 unless hasSoftNavigationKeys reports no hardware menu or back key.
     */
    private int navBarHeight;
    private android.widget.RelativeLayout imageGroupButton;
    private android.widget.RelativeLayout foodGroupButton;

    /**
     * The cast unboxes the view's tag, so the adapter must tag each item view with its Integer
     * position. A view without one throws here.
     */
    View.OnLongClickListener deleteLogListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final int position = (int)view.getTag();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(context.getResources().getString(R.string.delete_log_title));
            dialogBuilder.setMessage(context.getResources().getString(R.string.delete_log_body));
            dialogBuilder.setPositiveButton(context.getResources().getString(R.string.btn_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position captured when the dialog opened is looked up only on
                            // confirm, and the list reloads only when the store reports that the
                            // delete succeeded.
                            if ( logDatabase.deleteLog(logs.get(position)) ) {
                                reloadLogs();
                            }
                        }
                    });
            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialogBuilder.show();
            // Returning true consumes the long press, so no ordinary click fires with it.
            return true;
        }
    };

    /**
     * Fits a decoded photo to the screen and previews it. A bitmap taller than the display goes to
     * resizeBitmap with the display height, and then with the display width if the result is still
     * too wide. A separate check of the original bitmap's width does the same the other way round,
     * and each resize shows a warning toast.
     */
    private void showMemoImage(android.graphics.Bitmap imageBitmap) {
        try {
            android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
            android.graphics.Point size = new android.graphics.Point();
            display.getSize(size);
            int displayHeight = size.y;
            int displayWidth = size.x;
            android.graphics.Bitmap thumbnail;
            if ( imageBitmap.getHeight() > displayHeight ) {
                thumbnail = com.dalriro.bluecareplus.health.DateImageUtils.resizeBitmap(imageBitmap, displayHeight);
                if ( thumbnail.getWidth() > displayWidth ) {
                    thumbnail = com.dalriro.bluecareplus.health.DateImageUtils.resizeBitmap(thumbnail, displayWidth);
                }
                android.widget.Toast.makeText(getActivity(), getString(R.string.warning_resize_bitmap),
                        android.widget.Toast.LENGTH_LONG).show();
            } else {
                thumbnail = imageBitmap;
            }
            if (imageBitmap.getWidth() > displayWidth) {
                thumbnail = com.dalriro.bluecareplus.health.DateImageUtils.resizeBitmap(imageBitmap, displayWidth);
                if ( thumbnail.getHeight() > displayHeight ) {
                    thumbnail = com.dalriro.bluecareplus.health.DateImageUtils.resizeBitmap(thumbnail, displayHeight);
                }
                android.widget.Toast.makeText(getActivity(), getString(R.string.warning_resize_bitmap),
                        android.widget.Toast.LENGTH_LONG).show();
            }
            memoImage.setImageBitmap(thumbnail);
        } catch (Exception e) {
            android.widget.Toast.makeText(context, "Error: " + e.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG).show();
        }
        // Runs after the try as well as after the catch, so the image group becomes visible even
        // when no thumbnail was set.
        imageGroup.setVisibility(android.view.View.VISIBLE);
        memoImage.invalidate();
    }

    /**
     * Runs a two-step chain, with storage under code 1 and then camera under code 2, before the
     * source dialog. A missing permission is asked of the system and the chain continues in
     * onRequestPermissionsResult. A permission already held moves straight on. For example, if
     * both are already granted, the storage call recurses with CAMERA and the camera call opens
     * the dialog.
     */
    private void requestPermissionFor(String permissionName, Integer permissionCode){
        boolean checkPermission = (ContextCompat.checkSelfPermission(context, permissionName)
                == android.content.pm.PackageManager.PERMISSION_GRANTED);
        if (!checkPermission) {
            String[] requestPermissions;
            boolean permissionRequested = shouldShowRequestPermissionRationale(permissionName);
            if (permissionRequested) {
                requestPermissions = new String[]{permissionName,};
            } else {
                requestPermissions = new String[]{permissionName,};
            }
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult with the same code.
            requestPermissions(requestPermissions, permissionCode.intValue());
        } else {
            // endsWith matches the full permission string, so only the storage permission leads on
            // to the camera request.
            if (permissionName.endsWith("android.permission.READ_EXTERNAL_STORAGE")) {
                requestPermissionFor("android.permission.CAMERA", 2);
            } else {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Called after setProfile, a delete, a sent memo and a successful food screen. It drops any
     * pending image, fetches every log for the profile's userKey, hands the list to the adapter
     * and scrolls toward its end.
     */
    private void reloadLogs() {
        imagePath = "";
        imageGroup.setVisibility(android.view.View.GONE);
        logs = logDatabase.getLogs("all", profile.userKey);
        logAdapter.updateItems(logs, profile);
        layoutManager.smoothScrollToPosition(recyclerView, null, logs.size());
    }

    /**
     * Builds a two-row chooser in which the title at index i is paired with icon i. The string
     * array must therefore have no more entries than there are icons, or the loop indexes past
     * imageResourceIds.
     */
    private void showImageSourceDialog() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        android.view.View customTitleView = inflater.inflate(R.layout.custom_dialog_title, null);
        dialogBuilder.setCustomTitle(customTitleView);

        int[] imageResourceIds = {R.drawable.ic_camera_white, R.drawable.ic_gallery_white};
        String[] optionsTitleStrings = getResources().getStringArray(R.array.memo_image_select_title);
        List<Map<String, Object>> dialogItems = new ArrayList();

        Map<String, Object> itemMap;
        for(int i = 0; i < optionsTitleStrings.length; i++) {
            itemMap = new HashMap();
            itemMap.put("image", Integer.valueOf(imageResourceIds[i]));
            itemMap.put("title", optionsTitleStrings[i]);
            dialogItems.add(itemMap);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, dialogItems, R.layout.item_select_dialog, new String[] {
                "image", "title" }, new int[] { R.id.iv_dialog_img, R.id.tv_dialog_text });
        View customDialogView = inflater.inflate(R.layout.custom_dialog_body, null);
        ListView listView = (ListView) customDialogView.findViewById(R.id.lv_custom_dialog);
        dialogBuilder.setView(customDialogView);
        listView.setAdapter(adapter);

        dialogBuilder.create();

        Button cancelButton = (Button) customDialogView.findViewById(R.id.btn_dialog_cancel);
        // show() returns the dialog that the cancel button and the row clicks dismiss, so those
        // listeners are attached only after it exists.
        final AlertDialog dialog = dialogBuilder.show();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 opens the camera and row 1 the gallery. Any other row only dismisses the
                // dialog.
                switch (i) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds the popup's image and food rows to onClick and creates a window that is not focusable,
     * so it does not take key focus from the memo field. Its dismiss listener turns the add icon
     * back and hides the footer, so every way of closing the popup restores both.
     */
    private void setupPopup() {
        imageGroupButton = (android.widget.RelativeLayout) popupView.findViewById(R.id.rl_image_group);
        foodGroupButton = (android.widget.RelativeLayout) popupView.findViewById(R.id.rl_food_group);
        imageGroupButton.setOnClickListener(this);
        foodGroupButton.setOnClickListener(this);
        popupWindow = new android.widget.PopupWindow(popupView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, popupHeight - navBarHeight, false);
        popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateAddIconClose();
                invisibleFooter.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns the add icon from 0 to 45 degrees around its centre over 300 ms. setFillAfter keeps it
     * turned after the animation ends, for as long as the popup is open.
     */
    private void rotateAddIconOpen() {
        android.view.animation.RotateAnimation rotateAnimation = new android.view.animation.RotateAnimation(
                0.0f, 45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        addLogIcon.startAnimation(rotateAnimation);
    }

    /**
     * Reverses the opening turn from 45 back to 0 degrees, with the same pivot and duration.
     */
    private void rotateAddIconClose() {
        android.view.animation.RotateAnimation rotateAnimation = new android.view.animation.RotateAnimation(
                45.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        addLogIcon.startAnimation(rotateAnimation);
    }

    /**
     * Counts as soft navigation only when the device reports neither a permanent menu key nor a
     * hardware back key.
     */
    private boolean hasSoftNavigationKeys() {
        boolean hasMenuKey = android.view.ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = android.view.KeyCharacterMap.deviceHasKey(android.view.KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the framework's navigation_bar_height dimension by name. getIdentifier returns 0
     * when it is absent, and then the height is 0.
     */
    private int getNavigationBarHeight() {
        android.content.res.Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Heights of 100 pixels or less are ignored and the last value is kept. An accepted value
     * resizes the footer spacer to match.
     */
    private void setPopupHeight(int height) {
        if (height > 100) {
            popupHeight = height;
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, popupHeight);
            invisibleFooter.setLayoutParams(params);
        }
    }

   /**
    * Returns the source unchanged for angle 0 or a null bitmap. When createBitmap yields a new
    * bitmap, the source is recycled, so callers must not use the original afterwards. If memory
    * runs out, the unrotated source comes back.
    */
   public android.graphics.Bitmap rotateBitmap(android.graphics.Bitmap source, int angle) {
        if ( angle == 0 || source == null ) return source;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(angle, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
        try {
            android.graphics.Bitmap rotatedBitmap = android.graphics.Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            if (source != rotatedBitmap) {
                source.recycle();
                source = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {
        }
        return source;
    }

    /**
     * Order matters here. popupView and navBarHeight must exist before setupPopup, and popupWindow
     * must exist before the layout listener is added, because onGlobalLayout calls dismiss on it.
     * The log list starts empty until setProfile fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        context = getActivity();
        activity = (MainActivity)getActivity();
        View rootView = inflater.inflate(R.layout.fragment_weight_log, null);

        // Return button
        backButton = (Button)rootView.findViewById(R.id.btn_weight_log_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndClosePopup();
                activity.showPageOne();
            }
        });

        // Log list
        recyclerView = (RecyclerView)rootView.findViewById(R.id.el_weight_log);
        logDatabase = new com.dalriro.bluecareplus.database.UserDataStore(context);
        logs = new ArrayList<>();
        logAdapter = new WeightLogAdapter(context, logs, deleteLogListener);
        layoutManager = new LinearLayoutManager(context);
        // The list is empty at this point, so this scrolls to position 0.
        layoutManager.scrollToPositionWithOffset(logs.size(), 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(logAdapter);

        // User input
        imageGroup = (LinearLayout)rootView.findViewById(R.id.ll_input_image_group);
        imageGroup.setVisibility(android.view.View.GONE);
        inputGroup = (LinearLayout)rootView.findViewById(R.id.rl_input_group);
        removeImageButton = (Button)rootView.findViewById(R.id.btn_image_remove);
        removeImageButton.setOnClickListener(this);
        sendMemoButton = (android.widget.Button)rootView.findViewById(R.id.btn_send_memo);
        sendMemoButton.setOnClickListener(this);
        memoInput = (android.widget.EditText)rootView.findViewById(R.id.et_input_memo);
        memoInput.setOnClickListener(this);
        // While the keyboard is shown, any focus change hides it. When the field gains focus with
        // the keyboard hidden, an open popup is dismissed so that the popup and the keyboard do
        // not compete for the bottom of the screen.
        memoInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View view, boolean focused) {
                if (!focused || keyboardShown) {
                    if (keyboardShown) {
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
                    }
                } else if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        memoImage = (android.widget.ImageView)rootView.findViewById(R.id.iv_input_memo_image);
        // Each handler opens DetailLogActivity with a category index: 0 BMI, 1 body fat, 2
        // visceral fat, 3 body water, 4 muscle and 5 bone. The clicked record and the profile go
        // along as extras.
        logAdapter.setItemClickListener(new WeightLogAdapter.ItemClickListener() {
            @Override
            public void onBmiClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 0);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
            @Override
            public void onBodyFatClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 1);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
            @Override
            public void onVisceralFatClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 2);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
            @Override
            public void onBodyWaterClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 3);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
            @Override
            public void onMuscleClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 4);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
            @Override
            public void onBoneClick(View view, int position) {
                Intent detailIntent = new Intent(context, DetailLogActivity.class);
                detailIntent.putExtra("select_category", 5);
                detailIntent.putExtra("select_log", logs.get(position));
                detailIntent.putExtra("select_profile", profile);
                startActivity(detailIntent);
            }
        });

        // AddLog menu
        container = (LinearLayout)rootView.findViewById(R.id.container);
        invisibleFooter = (LinearLayout)rootView.findViewById(R.id.invisible_footer);
        addLogIcon = (android.widget.ImageView)rootView.findViewById(R.id.iv_addlog);
        // The popup layout is inflated once here and reused for every showing.
        popupView = getActivity().getLayoutInflater().inflate(R.layout.logfragment_popup, null);
        addLogButton = (android.widget.ImageButton)rootView.findViewById(R.id.btn_addlog);
        addLogButton.setOnClickListener(this);
        navBarHeight = 0;
        if (hasSoftNavigationKeys()) {
            navBarHeight = getNavigationBarHeight();
        }
        // This dimension serves as the popup height until a real keyboard has been measured.
        keyboardHeight = getResources().getDimension(R.dimen.keyboard_height);
        setupPopup();
        setPopupHeight((int) keyboardHeight);
        // Registered here and removed in onDestroyView, so it runs only while this view exists.
        container.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        return rootView;
    }

    /**
     * Keyboard height is the root view height minus the bottom of the visible frame. For example,
     * with a root of 1920 px, a visible bottom of 1100 px and navBarHeight 0, the result is 820,
     * which sets keyboardShown and a popup height of 820. On the next pass a visible bottom of
     * 1920 px gives 0, and 820 - 0 > 50 dismisses the popup.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect screenRect;
            // Runs on every layout pass until onDestroyView, so each keyboard change is measured.
            screenRect = new Rect();
            container.getWindowVisibleDisplayFrame(screenRect);
            int keyboardHeight = container.getRootView().getHeight() - screenRect.bottom;
            // keyboardOffset already has navBarHeight taken off, while the new value is raw.
            if (keyboardOffset - keyboardHeight > 50) {
                popupWindow.dismiss();
            }
            keyboardOffset = keyboardHeight - navBarHeight;
            // A covered area of up to 90 pixels above the navigation bar still counts as no
            // keyboard.
            if (keyboardHeight > navBarHeight + 90) {
                keyboardShown = true;
                setPopupHeight(keyboardHeight);
                return;
            }
            keyboardShown = false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal the listener would keep running for a detached container.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 camera, 1 gallery, 10 food screen. A cancelled camera wrote no file, so
        // its path is dropped. For 0 and 1, any failure while reading the image is caught and only
        // logged.
        if (requestCode != 10) {
            switch (requestCode) {
                case 0:
                    if (resultCode != Activity.RESULT_OK) {
                        imagePath = "";
                        imageGroup.setVisibility(android.view.View.GONE);
                        return;
                    }
                    try {
                        // openCamera set imagePath before launching, so the photo is read from
                        // that file here.
                        android.media.ExifInterface exifInterface = new android.media.ExifInterface(imagePath);
                        int degree = exifToDegrees(exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                                android.media.ExifInterface.ORIENTATION_NORMAL));
                        showMemoImage(rotateBitmap(android.graphics.BitmapFactory.decodeFile(imagePath), degree));
                        break;
                    } catch(Exception e) {
                        e.printStackTrace();
                        return;
                    }

                case 1:
                    try {
                        Uri uri = data.getData();
                        String[] proj = { android.provider.MediaStore.Images.Media.DATA };
                        // Resolves the picked URI to a file path through the media store's DATA
                        // column. The finally block closes the cursor even when reading the path
                        // fails.
                        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(proj[0]);
                            // Overwrites imagePath so that the next memo stores the gallery file's
                            // path.
                            imagePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        android.media.ExifInterface exifInterface =
                                new android.media.ExifInterface(imagePath);
                        int degree = exifToDegrees(exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                                android.media.ExifInterface.ORIENTATION_NORMAL));
                        showMemoImage(rotateBitmap(android.graphics.BitmapFactory.decodeFile(imagePath), degree));
                        break;
                    } catch(Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        } else if (resultCode == Activity.RESULT_OK){
            reloadLogs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permission, int[] permit) {
        super.onRequestPermissionsResult(code, permission, permit);
        // Only the first requested permission is checked, and 0 is PERMISSION_GRANTED. A storage
        // grant moves on to the camera request. A camera grant opens the dialog. An interrupted
        // request comes back with no permissions and counts as a denial.
        if (permission.length > 0 && ActivityCompat.checkSelfPermission(context, permission[0]) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            switch (code) {
                case 1:
                    requestPermissionFor("android.permission.CAMERA", 2);
                    break;
                case 2:
                    showImageSourceDialog();
                    break;
            }
        } else if (code == 1 || code == 2) {
            // Code 2 gets the camera message and code 1 the storage message. A denial under any
            // other code is ignored.
            Toast.makeText(context, code == 2 ? R.string.location_access_cancel_camera :
                    R.string.location_access_cancel_storage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must be called after onCreateView, because reloadLogs uses the views, adapter and store
     * built there.
     */
    public void setProfile(com.dalriro.bluecareplus.model.UserProfile current) {
        profile = current;
        reloadLogs();
    }

    /**
     * Creates a folder under the app's external pictures directory and names the file from the
     * time to the second. Two captures within the same second share one name. The URI uses the
     * package name as its FileProvider authority, so a provider with that authority must be
     * declared.
     */
    public void openCamera() {
        android.content.Intent intent;
        File file;
        intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Calendar calendar = Calendar.getInstance();
        File storageDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                "/DalriRoPlus/");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String photoName = "DalriRoPlus_"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                "/DalriRoPlus/" + photoName);
        // Recorded before launch because onActivityResult reads the photo back from this path.
        imagePath = file.getAbsolutePath();
        imageUri = FileProvider.getUriForFile(context,
                activity.getPackageName(), file);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 0);
    }

    public void openGallery() {
        // The result returns under request code 1 and is resolved to a file path in
        // onActivityResult.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, 1);
    }

    /**
     * Maps only the three pure rotation tags. Flips, transposes, normal and unknown values all
     * give 0, which rotateBitmap treats as no rotation.
     */
    public int exifToDegrees(int exifOrientation) {
        if ( exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_90 ) {
            return 90;
        } else if ( exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_180 ) {
            return 180;
        } else if ( exifOrientation == android.media.ExifInterface.ORIENTATION_ROTATE_270 ) {
            return 270;
        }
        return 0;
    }

    /**
     * The one-element array lets the anonymous Runnable set the value that is returned. True means
     * no popup was open, and false means an open popup was just closed.
     */
    public boolean hideKeyboardAndClosePopup() {
        final boolean[] result = {false};

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
                if ( popupWindow.isShowing() ) {
                    rotateAddIconClose();
                    popupWindow.dismiss();
                    result[0] = false;
                } else {
                    result[0] = true;
                }
            }
        });
        return result[0];
    }

    @Override
    public void onClick(View view) {
        final android.os.Handler handler;
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.btn_addlog:
                // The keyboard is hidden first and the popup work runs 200 ms later, after the
                // layout passes that follow the keyboard change.
                inputManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
                handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A press while the popup is open closes it, and the dismiss listener
                        // turns the icon back.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            return;
                        }
                        rotateAddIconOpen();
                        // The height is refreshed to the latest measured keyboard height before
                        // each showing.
                        popupWindow.setHeight(popupHeight);
                        // With the keyboard up, the popup sits where the keyboard was, so the
                        // footer spacer is not needed.
                        if ( keyboardShown ) {
                            invisibleFooter.setVisibility(View.GONE);
                        } else {
                            invisibleFooter.setVisibility(View.VISIBLE);
                        }
                        // The navBarHeight offset places the popup above a soft navigation bar.
                        popupWindow.showAtLocation(container, Gravity.BOTTOM, 0, navBarHeight);
                    }
                }, 200);
                return;

            case R.id.rl_image_group:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Starts the permission chain. The source dialog appears only once both storage
                // and camera are granted.
                requestPermissionFor("android.permission.READ_EXTERNAL_STORAGE", 1);
                return;

            case R.id.btn_image_remove:
                imagePath = "";
                imageGroup.setVisibility(android.view.View.GONE);
                return;

            case R.id.btn_send_memo:
                // Text that is empty after trimming is rejected, but an accepted memo keeps the
                // untrimmed text.
                if (memoInput.getText().toString().trim().length() <= 0 ) {
                    android.widget.Toast.makeText(context, R.string.input_memo_error,
                            android.widget.Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    com.dalriro.bluecareplus.model.HealthRecord memo = new com.dalriro.bluecareplus.model.HealthRecord();
                    memo.inputDate = com.dalriro.bluecareplus.health.DateImageUtils.currentTimestamp();
                    memo.userId = profile.userKey;
                    memo.category = "memo";
                    // Turning null into an empty string keeps memoUrl from being null.
                    if ( imagePath == null ) {
                        imagePath = "";
                    }
                    memo.memoUrl = imagePath;
                    memo.memo = memoInput.getText().toString();
                    // If the insert fails, the typed text and the attached image stay in place so
                    // the user can send again.
                    if (logDatabase.insertLog(memo)) {
                        reloadLogs();
                        memoInput.setText("");
                        imagePath = "";
                        imageGroup.setVisibility(android.view.View.GONE);
                        inputManager.hideSoftInputFromWindow(memoInput.getWindowToken(), 0);
                    }
                    return;
                }

            case R.id.et_input_memo:
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The keyboard is asked for 200 ms after the popup has been dismissed.
                handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(memoInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
                return;

            case R.id.rl_food_group:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(context, FoodActivity.class);
                intent.putExtra("select_profile", profile);
                // Code 10 makes onActivityResult reload the list when the food screen returns
                // RESULT_OK.
                startActivityForResult(intent, 10);
                return;
        }
    }


}
