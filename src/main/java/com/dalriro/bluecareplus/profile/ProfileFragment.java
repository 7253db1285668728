/*
 * Shows the user's profile as a five-row list (name, birthday, gender, height, target weight)
 * under a round profile image, and lets the user replace the image from the camera or the album,
 * or reset it to a default chosen by gender. Tapping the image starts a permission chain, storage
 * and then camera, before a dialog offers the three sources. Camera and album results come back
 * through onActivityResult, which sets imagePath, shows the image and reports the path to the host
 * through OnProfileActionListener. List rows report their position to the same listener. The
 * profile arrives as a Serializable argument in onCreate and is drawn by updateProfile, which the
 * host can call again with new data.
 */
package com.dalriro.bluecareplus.profile;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.model.UserProfile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on the same
     * values.
     */
    private static final int REQUEST_TAKE_PHOTO = 2222;
    private static final int REQUEST_TAKE_ALBUM = 3333;
    private static final int REQUEST_IMAGE_CAPTURE = 4444;

    private Context context;
    private ProfileActivity activity;

    private ImageView profileImage;
    private RecyclerView recyclerView;
    private String[] titles;
    /**
     * titles, values and icons are parallel arrays indexed by row position. values is sized from
     * titles in onCreateView and filled by updateProfile.
     */
    private String[] values;
    /**
     * Obtained in onCreateView and recycled in onDestroyView, so it is valid only while the view
     * exists.
     */
    private TypedArray icons;

    private ProfileTitleAdapter adapter;

    /**
     * Absolute path of the current image, or "" after a reset to the default. This is the value
     * onImageSelected receives.
     */
    private String imagePath;

    private RelativeLayout imageLayout;

    // File Uri of the image file created for an album pick
    private Uri tempFileUri;

    // FileProvider Uri of the camera output and Uri of the picked album image
    private Uri cameraUri;
    private Uri albumUri;

    private OnProfileActionListener listener;

    /**
     * Replaced in onCreate by the argument whenever arguments exist.
     */
    private UserProfile profile = new UserProfile();

    /**
     * Builds a path "DalriRoPlus_yyyyMMdd_HHmmss.png" under the app's external
     * Pictures/DalriRoPlus folder and stores it in imagePath as a side effect. Only the folder is
     * created here, not the file. Two calls in the same second give the same name.
     */
    public File createImageFile() throws IOException {
        File storageDir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/DalriRoPlus/");
        if (!storageDir.exists()) storageDir.mkdirs();

        // Create image Name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "DalriRoPlus_" + timeStamp + ".png";


        File imageFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/DalriRoPlus/", imageFileName);
        // imagePath is set here, so the camera flow later shows and reports this path once the
        // capture returns.
        imagePath = imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * Puts the profile under ARG_PARAM1; onCreate reads it back from the same key.
     */
    public static ProfileFragment newInstance(UserProfile profile) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, profile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries the content resolver for the DATA column of the picked image and returns the file
     * path from the first row.
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
        int column_index = 0;
        if (cursor.moveToFirst()) {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        }
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * RecyclerView Item OnClick
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position that ProfileTitleAdapter sets in onBindViewHolder; it
            // goes straight to the host.
            int position = (int) v.getTag();
            listener.onItemSelected(position);
        }
    };

    /**
     * Walks the permission chain: storage with id 1, then camera with id 2. A granted storage
     * permission recurses into the camera check, and a granted camera permission opens the source
     * dialog. A missing permission starts a system request, whose answer arrives in
     * onRequestPermissionsResult with the same id and continues the chain there.
     */
    private void requestPermission(String permission, Integer id) {
        // check permission
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            if (permission.endsWith(READ_EXTERNAL_STORAGE)) requestPermission(CAMERA, 2);
            else showImageSourceDialog();
        } else {
            if (shouldShowRequestPermissionRationale(permission)) requestPermissions(new String[]{permission}, id);
            else requestPermissions(new String[]{permission}, id);
        }
    }

    private void openAlbum() {
        Log.i("getAlbum", "Call");
        // The second setType replaces the first, so the intent carries only the cursor directory
        // type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setType("vnd.android.cursor.dir/image");

        startActivityForResult(intent, REQUEST_TAKE_ALBUM);
    }

    /**
     * Broadcasts a media scan of imagePath so the gallery indexes the file, then shows a toast.
     */
    private void addToGallery() {
        Log.i("galleryAddPic", "Call");
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        Toast.makeText(context, "사진이 앨범에 저장되었습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes imagePath through DateImageUtils.loadRotatedBitmap, shows the result and reports the
     * same path to the host. Both result paths set imagePath before calling this.
     */
    private void refreshProfileImage() {
        profileImage.setImageBitmap(DateImageUtils.loadRotatedBitmap(imagePath));
        listener.onImageSelected(imagePath);
    }

    /**
     * Dialog for select image source
     */
    private void   showImageSourceDialog() {
        AlertDialog dialog;
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View titleView = inflater.inflate(R.layout.custom_dialog_title, null);
        builder.setCustomTitle(titleView);

        // custom dialog icon Setting
        int dialogIcons[] = {R.drawable.ic_camera_white,
                R.drawable.ic_gallery_white,
                R.drawable.ic_profile_white};

        String[] dialogTexts = getResources().getStringArray(R.array.profile_image_select_title);
        List<Map<String, Object>> data = new ArrayList<>();

        // dialogIcons is indexed with the string array's indices, so that array may hold at most
        // three entries.
        for (int i = 0; i < dialogTexts.length; i++) {
           Map<String, Object> item = new HashMap<>();
           item.put("image", dialogIcons[i]);
           item.put("title", dialogTexts[i]);
           data.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.item_select_dialog,
                new String[] {"image", "title"},
                new int[] {R.id.iv_dialog_img, R.id.tv_dialog_text});

        View view = inflater.inflate(R.layout.custom_dialog_body, null);
        ListView listView = view.findViewById(R.id.lv_custom_dialog);

        builder.setView(view);
        listView.setAdapter(adapter);
        builder.create();

        Button cancelButton = view.findViewById(R.id.btn_dialog_cancel);

        //dialog show
        dialog = builder.show();

        // The click listener is attached after show and closes over the shown dialog, so each
        // choice dismisses it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    case 2:
                        // The reset sends the empty path to the host too. The default image
                        // follows profile.gender: "1" gets the man drawable and anything else the
                        // girl one. Both caches are skipped, so Glide loads the drawable afresh.
                        imagePath = "";
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true);

                        if (profile.gender.equals("1")) Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_man)).apply(options).into(profileImage);
                        else Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_girl)).apply(options).into(profileImage);

                        listener.onImageSelected(imagePath);
                        break;
                }
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Launches the camera only when external storage is mounted, a camera app resolves the intent
     * and createImageFile succeeds. If any check fails, nothing happens and no message is shown.
     * The capture is written to the FileProvider Uri of the file at imagePath.
     */
    private void openCamera() {
        // Check external storage ready.
        boolean isSDCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        if (isSDCardExist) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;

                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Log.e("Capture Error", ex.toString());
                }

                if (photoFile != null) {
                    // The authority is the app's package name, which must match the FileProvider
                    // declared for the app.
                    cameraUri = FileProvider.getUriForFile(context, activity.getPackageName(), photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The host is cast to ProfileActivity; createImageFile, getPathFromUri and openCamera
        // reach files and the content resolver through it.
        activity = (ProfileActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_profile_main, container, false);

        profileImage = view.findViewById(R.id.profile_image);

        // RecyclerView Adapter Setting
        titles = context.getResources().getStringArray(R.array.profile_title_array);
        // updateProfile writes indices 0 to 4, so profile_title_array needs at least five entries.
        values = new String[titles.length];
        icons = context.getResources().obtainTypedArray(R.array.profile_image_array);

        adapter = new ProfileTitleAdapter(context, titles, values, icons, itemClickListener);

        // RecyclerView Adapter Apply
        recyclerView = view.findViewById(R.id.rv_profile_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Profile Image Layout
        imageLayout = view.findViewById(R.id.rl_profile_image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the permission chain with storage under id 1.
                requestPermission(READ_EXTERNAL_STORAGE, 1);
            }
        });
        // Needs profile and its gender and imageUri fields to be non-null, because
        // updateProfile dereferences them.
        updateProfile(profile);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case matches one request code; any other code is ignored.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Log.i("REQUEST_TAKE_PHOTO", "OK");
                        // imagePath was set by createImageFile in openCamera, so the captured file
                        // is read from there. A failure while showing it is logged and nothing is
                        // reported.
                        refreshProfileImage();

                    } catch (Exception e) {
                        Log.e("REQUEST_TAKE_PHOTO", e.toString());
                    }
                } else {
                    Toast.makeText(context, "사진찍기를 취소하였습니다.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case REQUEST_TAKE_ALBUM: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getData() != null) {
                        // createImageFile sets imagePath, but getPathFromUri then overwrites it,
                        // so the image shown and reported is the picked file. The new file's Uri
                        // stays in tempFileUri. Errors are logged and ignored.
                        try {
                            File albumFile = createImageFile();
                            albumUri = data.getData();
                            tempFileUri = Uri.fromFile(albumFile);

                            imagePath = getPathFromUri(data.getData());

                            refreshProfileImage();

                        } catch (Exception e) {
                            Log.e("TAKE_ALBUM_SINGLE ERROR", e.toString());
                        }
                    }
                }
                break;
            }

            case REQUEST_IMAGE_CAPTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    // Only this request code triggers the gallery scan of imagePath.
                    addToGallery();
                }
                break;
            }
        }
    }

    /**
     * Callback for the result of the storage and camera permission requests
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // Only permissions[0] is checked, since each request asks for one permission. A storage
        // grant (1) moves on to camera, a camera grant (2) opens the dialog, and a denial shows a
        // toast. An interrupted request delivers empty arrays and counts as a denial.
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);

        // Reads the current permission state from the system instead of grantResults.
        if (permissions.length > 0 && android.support.v4.app.ActivityCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    requestPermission(CAMERA, 2);
                    break;
                case 2:
                    showImageSourceDialog();
                    break;
            }
        } else {
            switch (requestCode) {
                case 1:
                    Toast.makeText(context, "저장소 접근 권한이 없을 경우 프로필을 변경 하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "카메라 접근 권한이 없을 경우 프로필을 변경 하실 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails.
        if (context instanceof OnProfileActionListener) {
            listener = (OnProfileActionListener) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnGenderResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument is set by newInstance; the cast expects a UserProfile.
            profile = (UserProfile) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    /**
     * Writes the five row values from the profile, passes them to the adapter and loads the image
     * with circle crop and no caching. Height and weight join the value and unit with no space, so
     * height "170" with unit "cm" shows "170cm". Gender "1" shows gender_man and any other value
     * shows gender_girl. It needs onCreateView to have run, since it uses values, adapter, context
     * and profileImage.
     */
    public void updateProfile(UserProfile profile) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop();

        this.profile = profile;

        values[0] = this.profile.name;
        values[1] = DateImageUtils.formatDateShort(this.profile.birthday);

        if (this.profile.gender.equals("1")) values[2] = context.getResources().getString(R.string.gender_man);
        else values[2] = context.getResources().getString(R.string.gender_girl);

        values[3] = this.profile.height + this.profile.heightUnit;
        values[4] = this.profile.targetWeight + this.profile.targetWeightUnit;

        adapter.updateData(titles, values, icons);

        RequestBuilder<Drawable> builder;

        // An empty imageUri means the default drawable chosen by gender. Otherwise the stored
        // string is loaded.
        if (profile.imageUri.equals("")) {
            if (profile.gender.equals("1")) builder = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_man));
            else builder = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_girl));
        } else {
            builder = Glide.with(context).load(this.profile.imageUri);
        }

        builder.apply(options).into(profileImage);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the icons; onCreateView obtains a fresh array when the view is made again.
        icons.recycle();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * onItemSelected receives a row position from 0 to 4. onImageSelected receives an absolute
     * path, or "" after a reset.
     */
    public interface OnProfileActionListener {
        public void onItemSelected(int position);
        void onImageSelected(String image);
    }
}
