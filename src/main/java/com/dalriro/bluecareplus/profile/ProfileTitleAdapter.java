/*
 * Binds the five rows of the profile list, each showing a title, a value and an icon taken from
 * parallel arrays at the row's position. The row position is stored as the view's tag. Every row
 * shares one click listener given by the owner, which reads that tag to tell which row was tapped.
 * updateData swaps in new arrays and rebinds all rows.
 */
package com.dalriro.bluecareplus.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;

public class ProfileTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private String[] titles;
    private String[] values;
    private TypedArray icons;
    private View.OnClickListener clickListener;

    public ProfileTitleAdapter(Context context, String[] title, String[] value, TypedArray image, View.OnClickListener onClickListener)
    {
        mContext    = context;
        titles      = title;
        values      = value;
        icons       = image;
        clickListener = onClickListener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // 새로운 View 를 생성한다.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_title, parent, false);
        return new TitleViewHolder(view);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        TitleViewHolder itemViewHolder = (TitleViewHolder) holder;
        // The tag is the position the click listener reads back, so it is reset on every bind as
        // holders are reused.
        itemViewHolder.itemView.setTag(position);
        itemViewHolder.title.setText(titles[position]);
        // An icon entry that is missing or not a resource falls back to ic_close. The icon is set
        // as the view's background, not its image source.
        itemViewHolder.icon.setBackgroundResource(icons.getResourceId(position, R.drawable.ic_close));
        itemViewHolder.info.setText(values[position]);
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public TextView title;
        public TextView info;
        public ImageView icon;

        public TitleViewHolder(View view) {
            // Provide a reference to the views for each data item
            super(view);
            itemView = view;
            // The shared listener is attached once per holder; rows tell themselves apart only by
            // the tag set in onBindViewHolder.
            itemView.setOnClickListener(clickListener);
            icon = itemView.findViewById(R.id.iv_profile_title);
            title = itemView.findViewById(R.id.tv_profile_title);
            info = itemView.findViewById(R.id.tv_profile_info);
        }
    }

    // 항목 수 리턴 (고정값 5).
    @Override
    public int getItemCount() {
        // titles, values and the icon array must each hold at least five entries, or binding a row
        // reads past the end.
        return 5;
    }

    public void updateData(String[] title, String[] value, TypedArray image) {
        titles = new String[0];
        values = new String[0];

        // The arrays are kept by reference, so later writes to the caller's arrays appear on the
        // next bind.
        titles = title;
        values = value;
        icons = image;

        notifyDataSetChanged();
    }
}
