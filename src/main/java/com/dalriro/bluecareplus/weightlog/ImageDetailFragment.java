/*
 * A dialog fragment built through newInstance, which keeps the path in its arguments so it
 * survives the fragment being recreated; onCreateView loads that path into the single ImageView
 * with Glide, whose request is tied to the fragment's lifecycle.
 */
package com.dalriro.bluecareplus.weightlog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalriro.bluecareplus.R;

/**
 * Shows a memo's photo full size. path is the file path stored in the memo record.
 */
public class ImageDetailFragment extends DialogFragment {
    private static final String ARG_PATH = "path";

    public static ImageDetailFragment newInstance(String path) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        ImageView imageView = view.findViewById(R.id.iv_image_detail);
        // getArguments is set only when the fragment is built through newInstance; the default
        // constructor leaves it null.
        Glide.with(this).load(getArguments().getString(ARG_PATH)).into(imageView);
        return view;
    }
}
