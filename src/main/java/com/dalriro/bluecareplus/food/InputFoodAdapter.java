/*
 * Shows the foods picked for intake. Each row has name, calories with the calorie unit, amount
 * with its unit, and a count changed by plus and minus buttons. The adapter keeps its own list.
 * Each bind writes the row position into the tags of the row and both buttons, so the single click
 * listener from the caller can tell which row and button was tapped. increaseCount and
 * decreaseCount change an item's count string and redraw. getItems returns the live list, so the
 * caller sees those counts.
 */
package com.dalriro.bluecareplus.food;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.FoodItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class InputFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context = null;
    private ArrayList<FoodItem> items;
    private View.OnClickListener listener;

    public InputFoodAdapter(Context context, ArrayList<FoodItem> items, View.OnClickListener listener)
    {
        this.context = context;
        // Copies the references into a new list, so later adds or removes on the caller's list
        // don't affect the adapter. The FoodItem objects themselves are shared.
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_input_food_list, viewGroup, false);
        return new InputFoodViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        InputFoodViewHolder holder = (InputFoodViewHolder) viewHolder;
        // Positions are rewritten on every bind, and each count change calls notifyDataSetChanged,
        // so tags stay current.
        holder.rootView.setTag(position);

        holder.minusButton.setTag(position);
        holder.minusButton.setOnClickListener(this.listener);
        holder.plusButton.setTag(position);
        holder.plusButton.setOnClickListener(this.listener);

        holder.nameText.setText(this.items.get(position).name);
        String kcal = this.items.get(position).inputKcal + context.getResources().getString(R.string.unit_cal);
        holder.kcalText.setText(kcal);
        String gram = this.items.get(position).gram + this.items.get(position).unit;
        holder.gramText.setText(gram);
        // count is a decimal string such as "1.0", shown as-is.
        holder.countText.setText(this.items.get(position).count);
    }

    public void setItems(ArrayList<FoodItem> list)
    {
        this.items = new ArrayList<FoodItem>();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list, not a copy.
     */
    public ArrayList<FoodItem> getItems()
    {
        return this.items;
    }

    public void increaseCount(int position) {
        // The count string is parsed as a decimal, so a null or non-numeric count throws here.
        BigDecimal before = new BigDecimal(items.get(position).count);
        // new BigDecimal(0.1) holds the double's binary value, slightly above 0.1, and floatValue
        // rounds the sum. For example, "1.0" becomes 1.1000000000000000055…, which is stored as
        // "1.1".
        BigDecimal after = before.add(new BigDecimal(0.1));
        items.get(position).count = String.valueOf(after.floatValue());
        notifyDataSetChanged();
    }

    public void decreaseCount(int position) {
        BigDecimal before = new BigDecimal(items.get(position).count);
        BigDecimal after = before.subtract(new BigDecimal(0.1));

        // The floor is 0.1. For "0.2", the result 0.0999999999999999945 rounds to the float 0.1f,
        // which is above 0.1 as a double, so "0.1" is stored. For "0.1", the result is slightly
        // negative, so the toast is shown and the count stays unchanged.
        if (after.floatValue() < 0.1) {
            Toast.makeText(this.context, "섭취량은 0 이하가 될 수 없습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        items.get(position).count = String.valueOf(after.floatValue());
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per holder so binds only set text and tags.
     */
    public class InputFoodViewHolder extends RecyclerView.ViewHolder
    {
        public final View rootView;

        public TextView nameText;
        public TextView kcalText;
        public TextView gramText;
        public TextView countText;
        public Button plusButton;
        public Button minusButton;

        public InputFoodViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            nameText = rootView.findViewById(R.id.tv_food_name);
            kcalText = rootView.findViewById(R.id.tv_food_kcal);
            gramText = rootView.findViewById(R.id.tv_food_gram);
            countText = rootView.findViewById(R.id.tv_food_input_count);
            minusButton = rootView.findViewById(R.id.btn_count_minus);
            plusButton = rootView.findViewById(R.id.btn_count_plus);
        }
    }
}
