/*
 * Lets the user pick one of two genders by tapping one of two layouts, shows a check mark on the
 * chosen one, and hands the choice to the host activity when submit is called. The choice is kept
 * as a string code: "0" for nothing chosen yet, "1" for the man layout and "2" for the girl
 * layout. Taps only change the code and redraw the checks. The listener, taken from the host in
 * onAttach, learns of the choice only through submit.
 */
package com.dalriro.bluecareplus.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;

public class GenderFragment extends Fragment {
    private OnGenderSelectedListener listener;
    private Context context;
    private String gender;

    private RelativeLayout manLayout;
    private RelativeLayout girlLayout;
    private ImageView manCheck;
    private ImageView girlCheck;

    public GenderFragment() {
        gender = "0";
    }

    /**
     * Maps the current code onto the two check images, so at most one is visible. A code other
     * than "0", "1" or "2" leaves both as they were. It needs onCreateView to have found the
     * images first.
     */
    private void setCheck() {
        switch (gender) {
            case "0":
                manCheck.setVisibility(View.GONE);
                girlCheck.setVisibility(View.GONE);
                break;
            case "1":
                manCheck.setVisibility(View.VISIBLE);
                girlCheck.setVisibility(View.GONE);
                break;
            case "2":
                manCheck.setVisibility(View.GONE);
                girlCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gender, container, false);
        context = getActivity();

        manLayout = view.findViewById(R.id.rl_gender_man);
        girlLayout = view.findViewById(R.id.rl_gender_girl);
        manCheck = view.findViewById(R.id.iv_check_man);
        girlCheck = view.findViewById(R.id.iv_check_girl);

        // Each layout sets its own code and redraws at once, so tapping the other layout moves the
        // check instead of adding a second one.
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "1";
                setCheck();
            }
        });

        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "2";
                setCheck();
            }
        });

        // Draws the checks for the code held now, so a view inflated again for the same instance
        // shows the earlier choice.
        setCheck();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails as soon as the
        // fragment attaches.
        if (context instanceof OnGenderSelectedListener) {
            listener = (OnGenderSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnGenderResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reports the code and returns true once a layout has been chosen. Otherwise it shows the
     * empty-gender toast and returns false. With no listener attached it still returns true
     * without reporting.
     */
    public boolean submit() {
        if (gender != "0") {
            if (listener != null) listener.onGenderSelected(gender);
            return true;
        } else Toast.makeText(context, context.getResources().getString(R.string.empty_gender),Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnGenderSelectedListener {
        public void onGenderSelected(String gender);
    }
}
