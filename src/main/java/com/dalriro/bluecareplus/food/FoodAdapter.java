/*
 * Backs a RecyclerView of foods showing name, kcal and weight, with text filtering. items is what
 * the list shows, and allItems keeps the unfiltered set. Both are copies of the list passed in, so
 * filtering never alters the caller's list. Each row gets the shared click listener and its
 * position as the view tag.
 */
package com.dalriro.bluecareplus.food;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.FoodItem;

import java.util.ArrayList;
import java.util.Locale;

public class FoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FoodItem> items;
    private ArrayList<FoodItem> allItems;
    private View.OnClickListener clickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FoodViewHolder extends RecyclerView.ViewHolder {

        public final View itemLayout;
        public TextView nameText;
        public TextView kcalText;
        public TextView gramText;

        public FoodViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView;
            itemLayout.setOnClickListener(clickListener);
            nameText = itemView.findViewById(R.id.tv_food_name);
            kcalText = itemView.findViewById(R.id.tv_food_kcal);
            gramText = itemView.findViewById(R.id.tv_food_gram);
        }
    }

    public FoodAdapter(Context context, ArrayList<FoodItem> items, View.OnClickListener clickListener) {
        this.context = context;

        this.items = new ArrayList<>();
        this.items.addAll(items);

        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);

        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_list, parent, false);
        return new FoodViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FoodViewHolder vh = (FoodViewHolder)holder;
        // The tag indexes items, the filtered list, so getItem(position) returns the food shown in
        // that row.
        vh.itemLayout.setTag(position);

        vh.nameText.setText(items.get(position).name);
        vh.kcalText.setText(items.get(position).inputKcal + context.getResources().getString(R.string.unit_cal));
        vh.gramText.setText(items.get(position).gram + items.get(position).unit);
    }

    /**
     * The query is lowercased and matched as a substring of each lowercased name, and an empty or
     * all-space query restores the full list. For example, "RIC" becomes "ric" and keeps "Rice".
     * Spaces inside a non-empty query are kept, so " ric" does not match "Rice".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        if(charText.trim().isEmpty() || charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for(FoodItem item : allItems) {
                if(item.name.toLowerCase().contains(charText)) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both lists are replaced with copies of the new data, so any filter in effect is dropped
     * until filter runs again.
     */
    public void setItems(ArrayList<FoodItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);

        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.notifyDataSetChanged();
    }

    public FoodItem getItem(int position) {
        return items.get(position);
    }
}
