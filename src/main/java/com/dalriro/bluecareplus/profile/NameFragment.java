/*
 * Shows a text field for a name, pre-filled from the "profile" argument, and on submit sends the
 * trimmed name to the host activity if it is not blank. onCreate reads the argument before
 * onCreateView copies it into the field, so the prefill depends on that lifecycle order. A blank
 * entry gives a toast and a false result, and nothing is reported.
 */
package com.dalriro.bluecareplus.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;

public class NameFragment extends Fragment {
    private OnNameEnteredListener listener;
    private Context context;
    private TextInputEditText nameInput;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_name, container, false);

        nameInput = view.findViewById(R.id.te_input_id);
        // name is null when no arguments were given, which leaves the field empty.
        nameInput.setText(name);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails.
        if (context instanceof OnNameEnteredListener) {
            listener = (OnNameEnteredListener) context;
        } else {
            throw new RuntimeException(context.toString()+ " must implement OnGenderResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "profile" key yields an empty string.
            name = getArguments().getString("profile", "");
        }
    }
    public boolean submit() {
        boolean key;

        // The text is trimmed before the check, so input of only spaces counts as empty and shows
        // the toast.
        if (nameInput.getText().toString().trim().equals("") || !(nameInput.getText().toString().trim().length() > 0)) {
            key = false;
            Toast.makeText(context, context.getResources().getString(R.string.empty_name), Toast.LENGTH_SHORT).show();
        } else {
            key = true;
            // Hides the soft keyboard before reporting. The listener receives the trimmed text, so
            // "  abc " becomes "abc".
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); // 키보드 내리기
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

            if (listener != null) listener.onNameEntered(nameInput.getText().toString().trim());
        }
        return key;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnNameEnteredListener {
        public void onNameEntered(String name);
    }
}
