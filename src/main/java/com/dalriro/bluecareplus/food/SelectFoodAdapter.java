/*
 * Lists food names for selection. It keeps its own copy of the list and replaces it wholesale
 * through setItems. The caller's click listener is attached to each row once, when its holder is
 * created. Each bind stores the current position in the row's tag, so a recycled row reports the
 * position it is bound to at click time.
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

public class SelectFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context = null;
    private ArrayList<FoodItem> items;
    private View.OnClickListener listener;

    public SelectFoodAdapter(Context context, ArrayList<FoodItem> items, View.OnClickListener listener)
    {
        this.context = context;
        // A shallow copy: the caller's later list changes don't reach the adapter, but the
        // FoodItem objects are shared.
        this.items = new ArrayList<FoodItem>();
        this.items.addAll(items);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_food_list, viewGroup, false);
        return new SelectFoodViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        SelectFoodViewHolder holder = (SelectFoodViewHolder) viewHolder;
        // The click listener can read this tag to find which item was tapped.
        holder.rootView.setTag(position);
        holder.nameText.setText(this.items.get(position).name);
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(ArrayList<FoodItem> list)
    {
        this.items = new ArrayList<FoodItem>();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public class SelectFoodViewHolder extends RecyclerView.ViewHolder
    {
        public final View rootView;
        public TextView nameText;

        public SelectFoodViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            // Reads the outer adapter's listener field, which is why this holder is an inner,
            // non-static class.
            rootView.setOnClickListener(listener);
            nameText = rootView.findViewById(R.id.tv_select_food_name);
        }
    }
}
