/*
 * Shows a RecyclerView of home-page sections, each built from a map holding a "name", a numeric
 * "id" and a "recommends" list of maps. onBindViewHolder fills in the section title. It puts the
 * first recommendation in a wide banner and up to four more in smaller thumbnail slots, and hides
 * any slot the list doesn't reach. Tapping an image passes its "link" to startIntent, which opens
 * WebActivity; tapping the "more" text forwards that view, tagged with the section id, to the
 * listener registered through setOnClickMoreListener. setList replaces the data and addList
 * appends to it, and both then refresh the whole list.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * setList stores the caller's list itself rather than a copy, so later addList calls also grow
     * that caller's list.
     */
    public List<Map<String,Object>> mList = new ArrayList<>();
    private LinearLayout.LayoutParams mLpbanner = null;
    private Context mContext;
    private RequestOptions myOptions;

    public HomeAdapter(Context mContext) {
        this.mContext = mContext;
        // Built once and reused for every image load in this adapter: center crop, then rounded
        // corners through GlideRoundTransform with the argument 5.
        myOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideRoundTransform(mContext, 5));
        // The banner is the screen width minus 20dp, and its height is two fifths of that using
        // integer division. For example, a 1080px screen where 20dp is 60px gives 1020 by 408.
        // This one instance is set on every holder's banner image.
        mLpbanner = new LinearLayout.LayoutParams(Global.screenWidth-Global.dipTopx(mContext, 20.0F), (Global.screenWidth-Global.dipTopx(mContext, 20.0F))*2/5);
    }

    public void setList(List<Map<String,Object>> data) {
        mList = data;
        notifyDataSetChanged();
    }

    public void addList(List<Map<String,Object>> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public List<Map<String,Object>> getList() {
        return mList;
    }

    /**
     * Notifies only when something was actually removed, so clearing an empty list triggers no
     * refresh.
     */
    public void clearList() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_home_item, parent, false);
        return new HomeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeAdapter.ViewHolder holder, int position) {

        Map<String,Object> itemData = mList.get(position);
        holder.mTxtTitle.setText(itemData.get("name")+"");
        // The id arrives as a number of unknown type, and DecimalFormat("0") prints it without
        // fraction digits so Integer.parseInt accepts it: 12.0 becomes "12" and the tag 12. This
        // tag is what OnClickMore receives along with the view.
        holder.mTxtMore.setTag(Integer.parseInt(new DecimalFormat("0").format(itemData.get("id"))));

        // "recommends" must be present and be an ArrayList. The click listeners below capture this
        // list and index it again when they are tapped.
        final ArrayList<Map<String,Object>> recommendsList = (ArrayList<Map<String, Object>>) itemData.get("recommends");
        // A recycled holder may have views hidden by a shorter section; show them all before binding.
        for (View v : new View[]{holder.mTxtSubTitle, holder.mImageThumb, holder.mTxtTitle11, holder.mImageThumb11, holder.mTxtTitle12,
                holder.mImageThumb12, holder.mTxtTitle21, holder.mImageThumb21, holder.mTxtTitle22, holder.mImageThumb22}) v.setVisibility(View.VISIBLE);

        // Slot 0 reads "banner" rather than "thumb", and builds its text by concatenation, so a
        // missing title shows as "null" instead of failing.
        if(recommendsList.size() > 0 && recommendsList.get(0) != null) {
            holder.mTxtSubTitle.setText("" + recommendsList.get(0).get("title"));
            GlideApp.with(mContext)
                    .load(recommendsList.get(0).get("banner"))
                    .apply(myOptions)
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb);
            holder.mImageThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing "link" reaches startIntent as the string "null".
                    startIntent("" + recommendsList.get(0).get("link"));
                }
            });
        } else {
            holder.mTxtSubTitle.setVisibility(View.GONE);
            holder.mImageThumb.setVisibility(View.GONE);
        }

        // Index i is shown only when the list has more than i entries and that entry is non-null.
        // For example, a list of three fills the banner and two thumbnails and hides the last two
        // slots.
        if(recommendsList.size() > 1 && recommendsList.get(1) != null) {
            // Slots 1 to 4 cast "title" to CharSequence, so each title must be a string; a missing
            // title leaves the text empty.
            holder.mTxtTitle11.setText((CharSequence) recommendsList.get(1).get("title"));
            GlideApp.with(mContext)
                    .load(recommendsList.get(1).get("thumb"))
                    .apply(myOptions)
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb11);
            holder.mImageThumb11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent("" + recommendsList.get(1).get("link"));
                }
            });
        } else {
            holder.mTxtTitle11.setVisibility(View.GONE);
            holder.mImageThumb11.setVisibility(View.GONE);
        }

        if(recommendsList.size() > 2 && recommendsList.get(2) != null) {
            holder.mTxtTitle12.setText((CharSequence) recommendsList.get(2).get("title"));
            GlideApp.with(mContext)
                    .load(recommendsList.get(2).get("thumb"))
                    .apply(myOptions)
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb12);
            holder.mImageThumb12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent("" + recommendsList.get(2).get("link"));
                }
            });
        } else {
            holder.mTxtTitle12.setVisibility(View.GONE);
            holder.mImageThumb12.setVisibility(View.GONE);
        }

        if(recommendsList.size() > 3 && recommendsList.get(3) != null) {
            holder.mTxtTitle21.setText((CharSequence) recommendsList.get(3).get("title"));
            GlideApp.with(mContext)
                    .load(recommendsList.get(3).get("thumb"))
                    .apply(myOptions)
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb21);
            holder.mImageThumb21.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent("" + recommendsList.get(3).get("link"));
                }
            });
        } else {
            holder.mTxtTitle21.setVisibility(View.GONE);
            holder.mImageThumb21.setVisibility(View.GONE);
        }

        if(recommendsList.size() > 4 && recommendsList.get(4) != null) {
            holder.mTxtTitle22.setText((CharSequence) recommendsList.get(4).get("title"));
            GlideApp.with(mContext)
                    .load(recommendsList.get(4).get("thumb"))
                    .apply(myOptions)
                    .error(R.mipmap.pic_default_icon)
                    .placeholder(R.mipmap.pic_default_icon)
                    .into(holder.mImageThumb22);
            holder.mImageThumb22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIntent("" + recommendsList.get(4).get("link"));
                }
            });
        } else {
            holder.mTxtTitle22.setVisibility(View.GONE);
            holder.mImageThumb22.setVisibility(View.GONE);
        }

        // Set on every bind, so a recycled holder always reports through whichever OnClickMore the
        // adapter holds at tap time.
        holder.mTxtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMore(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Used by all five image slots; the link travels to WebActivity under the "url" extra, started
     * from the adapter's context.
     */
    private void startIntent(String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * An inner class so its constructor can reach the adapter's shared banner layout params; views
     * are looked up once here and filled on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTxtTitle;
        private TextView mTxtMore;
        private TextView mTxtSubTitle;

        private TextView mTxtTitle11;
        private TextView mTxtTitle12;
        private TextView mTxtTitle21;
        private TextView mTxtTitle22;

        private ImageView mImageThumb;
        private ImageView mImageThumb11;
        private ImageView mImageThumb12;
        private ImageView mImageThumb21;
        private ImageView mImageThumb22;

        public ViewHolder(View view) {
            super(view);

            mTxtTitle = view.findViewById(R.id.tv_home_item_title);
            mTxtMore = view.findViewById(R.id.tv_home_item_more);
            mTxtSubTitle = view.findViewById(R.id.tv_home_item_subtitle);

            mTxtTitle11 = view.findViewById(R.id.tv_home_item_title11);
            mTxtTitle12 = view.findViewById(R.id.tv_home_item_title12);
            mTxtTitle21 = view.findViewById(R.id.tv_home_item_title21);
            mTxtTitle22 = view.findViewById(R.id.tv_home_item_title22);

            mImageThumb = view.findViewById(R.id.image_home_item_thumb);
            // Replaces whatever size the layout gives the banner with the computed screen-based
            // size.
            mImageThumb.setLayoutParams(mLpbanner);

            mImageThumb11 = view.findViewById(R.id.image_home_item_thumb11);
            mImageThumb12 = view.findViewById(R.id.image_home_item_thumb12);
            mImageThumb21 = view.findViewById(R.id.image_home_item_thumb21);
            mImageThumb22 = view.findViewById(R.id.image_home_item_thumb22);
        }

    }

    private OnClickMore onclickmore;

    /**
     * Only one listener is kept, and a new call replaces the previous one; with null, taps on
     * "more" do nothing.
     */
    public void setOnClickMoreListener(OnClickMore listener) {
        onclickmore = listener;
    }

    private void onClickMore(View view) {
        if (onclickmore != null) {
            onclickmore.onClickMore(view);
        }
    }

    /**
     * Callback for taps on a section's "more" text; the view's tag carries the section id as an
     * Integer.
     */
    public interface OnClickMore {
        void onClickMore(View view);
    }

}
