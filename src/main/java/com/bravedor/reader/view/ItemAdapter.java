package com.bravedor.reader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over items of type D. Each row is inflated once from getItemLayoutId and keeps the
 * ViewBinder from createViewHolder as its tag; getView then calls bind and bindWithPosition for the
 * row's item.
 */
public abstract class ItemAdapter<D> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private List<D> items = new ArrayList<D>();

    public ItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getItemLayoutId();

    public abstract ViewBinder<D> createViewHolder(View view);

    /**
     * The list is kept by reference, so a caller that changes it afterwards only needs
     * notifyDataSetChanged. Null shows no rows.
     */
    public void setData(List<D> data) {
        items = data != null ? data : new ArrayList<D>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewBinder<D> binder;
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayoutId(), parent, false);
            binder = createViewHolder(convertView);
            convertView.setTag(binder);
        } else {
            binder = (ViewBinder<D>) convertView.getTag();
        }
        D item = getItem(position);
        binder.bind(item);
        binder.bindWithPosition(position, item);
        return convertView;
    }
}
