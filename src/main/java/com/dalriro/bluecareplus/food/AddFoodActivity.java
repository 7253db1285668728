/*
 * Lets the user build a list of chosen foods from the locally stored catalog and hands it back to
 * the calling screen. The lower list shows the catalog from UserDataStore, filtered as the search
 * text changes. Tapping a row toggles that food in the selection shown in the upper grid, and
 * tapping a selected entry removes it. Foods reach the catalog through FoodInputDialog, which
 * calls back onFoodAdded, or by importing from Firebase Realtime Database. Confirm returns the
 * selection under "select_food_list"; cancel returns no data.
 */
package com.dalriro.bluecareplus.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.model.FoodItem;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AddFoodActivity extends BaseAppCompatActivity implements View.OnClickListener, FoodInputDialog.OnFoodAddedListener {

    private Context context;
    private RecyclerView selectedRecycler;
    private RecyclerView foodRecycler;
    private SelectFoodAdapter selectedAdapter;
    private FoodAdapter foodAdapter;
    private Button cancelButton;
    private Button addFoodButton;
    private Button serverFoodButton;
    private UserDataStore foodDb;
    private EditText searchEdit;
    private String profileId;

    private Button confirmButton;

    private DatabaseReference foodRef;

    /**
     * FoodInputDialog calls this after saving a food. Reloading through setItems also drops any
     * search filter in the adapter.
     */
    @Override
    public void onFoodAdded() {
        allFoods = foodDb.getAllFoods();
        foodAdapter.setItems(allFoods);
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent;
        switch (v.getId()) {
            case R.id.btn_add_confirm:
                resultIntent = new Intent();

                // The list travels as a Serializable extra, and the caller reads this key in
                // onActivityResult.
                resultIntent.putExtra("select_food_list", selectedFoods);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;

            case R.id.btn_add_food_cancel:
                // No result Intent is set, so the caller receives null data and keeps its current
                // list.
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_add_food:
                FoodInputDialog dialog = new FoodInputDialog();
                dialog.show(getSupportFragmentManager(), "add_food_fragment");
                break;

            case R.id.btn_add_server_food:
                // Listens on the database root. onChildAdded runs once for each existing child and
                // again for each child added later, and each child is parsed as a list of foods.
                foodRef = FirebaseDatabase.getInstance().getReference();
                foodRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildRemoved(DataSnapshot snapshot) {}

                    @Override
                    public void onChildAdded(DataSnapshot snapshot, String s) {
                        try {
                            // getValue() gives plain maps and lists. Converting them to JSON and
                            // back with a TypeToken turns them into FoodItem objects. A child of
                            // another shape throws, and the catch shows a toast.
                            String json = new Gson().toJson(snapshot.getValue());

                            ArrayList<FoodItem> serverList = new Gson().fromJson(json, new TypeToken<List<FoodItem>>(){}.getType());

                            for(int i = 0 ; i < serverList.size(); i ++) {
                                // Only items for which countFood returns less than 1 are inserted,
                                // so a repeated import skips foods already stored. The inserted
                                // items are tagged "server".
                                if(foodDb.countFood(serverList.get(i)) < 1) {
                                    serverList.get(i).type = "server";
                                    foodDb.insertFood(serverList.get(i));
                                }
                            }

                            allFoods = foodDb.getAllFoods();
                            foodAdapter.setItems(allFoods);

                        } catch (Exception e) {
                            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot snapshot, String s) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot snapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
                break;
        }
    }

    private ArrayList<FoodItem> allFoods = new ArrayList<>();
    private ArrayList<FoodItem> selectedFoods = new ArrayList<>();

    /**
     * The view's tag is read as an index into selectedFoods. The count is reset to "1.0" before
     * removal, so a food chosen again starts from one.
     */
    View.OnClickListener onRemoveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer)v.getTag();
            FoodItem item = selectedFoods.get(position);
            item.count = "1.0";
            selectedFoods.remove(item);
            selectedAdapter.setItems(selectedFoods);
        }
    };

    View.OnClickListener onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in FoodAdapter's onBindViewHolder, which indexes the
            // adapter's filtered list, not allFoods.
            int position = (Integer)v.getTag();
            FoodItem item = foodAdapter.getItem(position);
            item.count = "1.0";
            // contains relies on FoodItem's equals. A food already selected is removed, so a
            // second tap undoes the first.
            if(!selectedFoods.contains(item)) {
                selectedFoods.add(item);
            } else {
                selectedFoods.remove(item);
            }
            selectedAdapter.setItems(selectedFoods);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);

        context = this;

        foodDb = new UserDataStore(context);
        selectedFoods = new ArrayList<>();

        if(getIntent() != null) {
            profileId = getIntent().getStringExtra("select_profile");
            // The incoming extra replaces the empty list, so the screen opens with the foods the
            // caller had already chosen.
            selectedFoods = (ArrayList<FoodItem>)getIntent().getSerializableExtra("input_food_list");
        }

        selectedAdapter = new SelectFoodAdapter(context, selectedFoods, onRemoveClick);
        selectedRecycler = findViewById(R.id.rv_select_food_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // With four columns, a name longer than three characters takes two. For example, a
        // four-character name fills half a row, so a row holds four short names or two long ones.
        // The lookup reads selectedFoods by position, so that list must line up with the adapter's
        // rows.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(selectedFoods.get(position).name.length() > 3) {
                    return 2;
                }

                return 1;
            }
        });

        selectedRecycler.setLayoutManager(layoutManager);

        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.setAdapter(selectedAdapter);


        allFoods = foodDb.getAllFoods();
        foodAdapter = new FoodAdapter(context, allFoods, onAddClick);
        foodRecycler = findViewById(R.id.rv_food_list);
        foodRecycler.setLayoutManager(new LinearLayoutManager(context));
        foodRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        foodRecycler.setHasFixedSize(true);
        foodRecycler.setAdapter(foodAdapter);

        cancelButton = findViewById(R.id.btn_add_food_cancel);
        addFoodButton = findViewById(R.id.btn_add_food);
        serverFoodButton = findViewById(R.id.btn_add_server_food);
        confirmButton = findViewById(R.id.btn_add_confirm);

        cancelButton.setOnClickListener(this);
        addFoodButton.setOnClickListener(this);
        serverFoodButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        searchEdit = findViewById(R.id.et_list_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every keystroke, using the text exactly as typed.
                foodAdapter.filter(s.toString());
            }
        });
    }
}
