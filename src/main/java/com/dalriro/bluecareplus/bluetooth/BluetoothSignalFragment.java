/*
 * Shows the waiting page of the weighing screen: it inflates the progress layout and starts the
 * frame animation set as the signal icon's background.
 */
package com.dalriro.bluecareplus.bluetooth;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalriro.bluecareplus.R;

public class BluetoothSignalFragment extends Fragment {
    private Context activity;
    private Context context;
    private ImageView signalIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.context = getActivity();
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // WeightProgressActivity.
        this.activity = (WeightProgressActivity) getActivity();
        View weightProgressView = inflater.inflate(R.layout.fragment_weight_progress, null);
        this.signalIcon = (ImageView) weightProgressView.findViewById(R.id.iv_signal);
        // The next line casts the background to AnimationDrawable, so this resource must be an
        // animation list or that cast throws.
        this.signalIcon.setBackgroundResource(R.drawable.bt_signal);
        ((AnimationDrawable) this.signalIcon.getBackground()).start();
        return weightProgressView;
    }
}
