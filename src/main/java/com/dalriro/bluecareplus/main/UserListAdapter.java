/*
 * Feeds a RecyclerView with one row per UserProfile followed by one extra row for adding a
 * profile. getItemViewType marks profile positions as type 0 and the trailing position as type 1,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills profile rows and
 * tags every clickable view with its adapter position. The click and long-click listeners given to
 * the constructor are attached once per holder, so they read that tag to know which row was hit.
 * setItems refills the list held since construction, which is the caller's own list object, and
 * redraws everything.
 */
package com.dalriro.bluecareplus.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.model.UserProfile;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private ArrayList<UserProfile> items = new ArrayList<>();

    public UserListAdapter(Context context, ArrayList<UserProfile> items, View.OnClickListener listener, View.OnLongClickListener longListener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
        this.longClickListener = longListener;
    }

    @Override
    public int getItemCount() {
        // One row more than the list: the add row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position reaches this branch, because getItemCount is one larger than the
        // list; with 3 profiles the count is 4 and position 3 is the add row.
        if(position >= items.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case 0: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_view, parent, false);
                return new UserViewHolder(view);
            }
            case 1: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_view_add, parent, false);
                return new AddViewHolder(view);
            }
        }

        // Only reached for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof UserViewHolder) {

            UserViewHolder uHolder = (UserViewHolder) holder;

            // Tags are reset on every bind because holders are recycled across positions, and the
            // listeners attached in the holders read the position from here.
            uHolder.rootView.setTag(position);
            uHolder.measureWeightLayout.setTag(position);
            uHolder.handWriteLayout.setTag(position);
            uHolder.showLogLayout.setTag(position);
            uHolder.sendReportLayout.setTag(position);

            UserProfile profileInfo = items.get(position);

            // 사용자 이미지
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop();
            // Disk and memory caching are both switched off, so a changed image stored under the
            // same path is reloaded rather than served stale; circleCrop makes every avatar round.
            RequestBuilder<Drawable> builder;
            if (profileInfo.imageUri.equals("")) { //비어있을 경우

                // A gender of "1" selects the man drawable; any other value, including an unset
                // one, falls through to the girl drawable.
                if (profileInfo.gender.equals("1")) {

                    builder = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_man));

                } else {

                    builder = Glide.with(context).load(context.getResources().getDrawable(R.drawable.ic_profile_girl));
                }

            } else { //저장되어 있는 이미지의 경우

                builder = Glide.with(context).load(profileInfo.imageUri);
            }
            builder.apply(options).into( uHolder.userImage );

            uHolder.nameText.setText(profileInfo.name);
            uHolder.ageText.setText(DateImageUtils.calculateAge(profileInfo.birthday));
            uHolder.birthText.setText(DateImageUtils.formatMonthDotDay(profileInfo.birthday));

        } else if(holder instanceof AddViewHolder) {

            AddViewHolder aHolder = (AddViewHolder) holder;

            aHolder.rootView.setTag(position);

        }
    }

    /**
     * Clears the held list and copies the new profiles into it, so the adapter keeps the same list
     * instance; notifyDataSetChanged rebinds every row, including the add row.
     */
    public void setItems(ArrayList<UserProfile> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }


    /**
     * The root view gets both listeners, while the four action layouts get only the click
     * listener; all five share one click listener, which must tell them apart by the view it is
     * given and its position tag.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        private LinearLayout profileGroup;
        private ImageView userImage;
        private TextView nameText;
        private TextView ageText;
        private TextView birthText;

        private LinearLayout measureWeightLayout;
        private LinearLayout handWriteLayout;
        private LinearLayout showLogLayout;
        private LinearLayout sendReportLayout;

        private UserViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            rootView.setOnClickListener(clickListener);
            rootView.setOnLongClickListener(longClickListener);

            profileGroup = itemView.findViewById(R.id.ll_profile_group);
            userImage = itemView.findViewById(R.id.iv_user_image);
            nameText = itemView.findViewById(R.id.tv_user_name);
            ageText = itemView.findViewById(R.id.tv_user_info_age);
            birthText = itemView.findViewById(R.id.tv_user_info_birth);

            measureWeightLayout = itemView.findViewById(R.id.ll_measure_weight);
            handWriteLayout = itemView.findViewById(R.id.ll_hand_write_data);
            showLogLayout = itemView.findViewById(R.id.ll_show_log);
            sendReportLayout = itemView.findViewById(R.id.ll_send_report);

            measureWeightLayout.setOnClickListener(clickListener);
            handWriteLayout.setOnClickListener(clickListener);
            showLogLayout.setOnClickListener(clickListener);
            sendReportLayout.setOnClickListener(clickListener);
        }
    }
    /**
     * The add row shares the same click listener as profile rows but gets no long-click listener.
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        private AddViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            rootView.setOnClickListener(clickListener);
        }
    }
}
