/*
 * Collects a user-defined food's name, calories, amount and unit, then saves it as a FoodItem of
 * type "user_add" through UserDataStore and tells the host activity. The unit field is filled only
 * by the radio group callback, so saving is refused until gram or milliliter is checked. The host
 * must implement OnFoodAddedListener. onAttach throws otherwise, and onDetach drops the reference,
 * so a save is reported only while the fragment is attached. onResume stretches the dialog window
 * to full width after it exists.
 */
package com.dalriro.bluecareplus.food;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.model.FoodItem;

public class FoodInputDialog extends DialogFragment {
    private Context context;
    private OnFoodAddedListener listener;

    private Button confirmButton;

    private RadioGroup unitGroup;
    private EditText nameInput;
    private EditText kcalInput;
    private EditText gramInput;
    private UserDataStore dbHelper;

    /**
     * Empty means no unit picked yet, which validateInput rejects. It holds the localized gram or
     * milliliter string once a radio button is checked.
     */
    private String unit = "";

    /**
     * Checks the fields in a fixed order: name, kcal, amount, then unit. It toasts the message for
     * the first empty one and returns false. Only emptiness is tested; the text is not parsed
     * here.
     */
    private boolean validateInput() {
        if (!nameInput.getText().toString().isEmpty()) {
            if (!kcalInput.getText().toString().isEmpty()) {
                if (!gramInput.getText().toString().isEmpty()) {
                    if (!unit.isEmpty()) {
                        return true;
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.error_input_food_unit), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_input_food_gram), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.error_input_food_kcal), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.error_input_food_name), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The host activity serves as the context for resources, toasts and the database helper.
        context = getActivity();
        dbHelper = new UserDataStore(context);

        // Inflated without a parent, so the window size is set explicitly in onResume.
        View view = layoutInflater.inflate(R.layout.dialog_add_food, null);

        unitGroup = view.findViewById(R.id.rg_food_select_unit);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button. Ids other than the two unit buttons
                // leave the previous unit unchanged.
                switch (i) {
                    case R.id.rb_food_unit_gram:
                        unit = context.getResources().getString(R.string.unit_gram);
                        break;
                    case R.id.rb_food_unit_milliliter:
                        unit = context.getResources().getString(R.string.unit_milliliter);
                        break;
                }
            }
        });

        nameInput = view.findViewById(R.id.et_food_name);

        kcalInput = view.findViewById(R.id.et_food_kcal);

        gramInput = view.findViewById(R.id.et_food_gram);

        confirmButton = view.findViewById(R.id.btn_detail_image_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    // Values are stored as the typed strings. The amount always goes into gram,
                    // whatever unit is chosen; unit records which one applies.
                    FoodItem item = new FoodItem();
                    item.type = "user_add";
                    item.name = nameInput.getText().toString();
                    item.inputKcal = kcalInput.getText().toString();
                    item.gram = gramInput.getText().toString();
                    item.unit = unit;
                    item.inputDate = DateImageUtils.currentTimestamp();

                    // If the insert fails, the dialog stays open with the entered values so the
                    // user can retry.
                    if (dbHelper.insertFood(item)) {
                        dismiss();
                        // listener is set in onAttach and cleared in onDetach(), so this relies on the
                        // click arriving while attached.
                        listener.onFoodAdded();
                    } else {
                        Toast.makeText(context, R.string.fail_data_insert, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself is the callback target; any other host aborts with a
        // RuntimeException.
        if (context instanceof OnFoodAddedListener) {
            this.listener = (OnFoodAddedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Prevents the fragment from keeping the activity alive after detaching.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Full width, height wraps content
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The attributes are written back so that the width and height changes take effect.
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Implemented by the hosting activity; it is called after a successful insert once the dialog
     * is dismissed.
     */
    public interface OnFoodAddedListener {
        void onFoodAdded();
    }
}
