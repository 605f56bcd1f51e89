/*
 * Shows a flat list of city search results, each row the city name with its letter heading hidden.
 * setList swaps in a new result list and redraws, and tapping a name passes that city's name and
 * area id to the OnCitySelectedListener when one is set.
 */
package com.welvatro.huashiedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.bean.ChooseCityBean;

import java.util.ArrayList;
import java.util.List;

public class CitySearchListAdapter extends BaseAdapter {
    private Context context;
    OnCitySelectedListener onCitySelectedListener;


    private LayoutInflater mInflater;

    /**
     * Starts empty so getCount returns 0 until setList is called.
     */
    private List<ChooseCityBean> mAllCities = new ArrayList<>();

    public CitySearchListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }
    
    /**
     * Stores the caller's list object itself, so later changes to it appear after the next notify.
     */
    public void setList(List<ChooseCityBean> allCities){
        mAllCities = allCities;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return  mAllCities.size();
    }

    @Override
    public Object getItem(int i) {
        return mAllCities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.a_city_list_item, null);
            holder = new CitySearchListAdapter.Holder();
            holder.letter = convertView.findViewById(R.id.tv_city_list_item_first_letter);
            holder.name = convertView.findViewById(R.id.tv_city_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (CitySearchListAdapter.Holder) convertView.getTag();
        }

        holder.name.setText(mAllCities.get(position).getName());
        // The shared row layout carries a letter heading, but search results are not grouped, so
        // it is always hidden.
        holder.letter.setVisibility(View.GONE);
        // Rebound on every call so a recycled row reports the city now at its position.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCitySelected(mAllCities.get(position).getName(),mAllCities.get(position).getAreaId());
            }
        });


        return convertView;
    }

    class Holder {
        TextView letter;
        TextView name;
    }

    public void setOnCitySelectedListener(CitySearchListAdapter.OnCitySelectedListener onCitySelectedListener) {
        this.onCitySelectedListener = onCitySelectedListener;
    }

    public void onCitySelected(String name,String id) {
        if (onCitySelectedListener != null)
            onCitySelectedListener.selectedCity(name,id);
    }

    public interface OnCitySelectedListener{
        void selectedCity(String name,String id);
    }
}
