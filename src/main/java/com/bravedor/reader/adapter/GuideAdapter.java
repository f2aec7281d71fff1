package com.bravedor.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.listener.GuideCloseListener;
import com.bravedor.reader.model.Guide;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.view.adapter.BaseMultiTypeAdapter;
import com.bravedor.reader.view.adapter.BaseViewHolder;

/**
 * Featured feed: each guide shows its picture, title, text, group and push time, opens its book on
 * tap, and its close mark hands the row to the GuideCloseListener.
 */
public class GuideAdapter extends BaseMultiTypeAdapter<GuideItem> {
    private GuideCloseListener closeListener;

    public GuideAdapter(Context context, GuideCloseListener closeListener) {
        super(context);
        this.closeListener = closeListener;
    }

    @Override
    protected void registerItemTypes() {
        addItemType(2, R.layout.item_guide);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuideItem item) {
        Guide guide = item.getGuide();
        helper.setText(R.id.tvtitle, guide.getTitle())
                .setText(R.id.tvinfo, guide.getInfo())
                .setText(R.id.tvgroup, guide.getGroupName())
                .setText(R.id.tvtime, guide.getPushTime())
                .setText(R.id.tvbook, "《" + guide.getBooktitle() + "》");
        // picUrl is a full image URL; a guide without one shows no picture.
        ImageView picture = helper.getView(R.id.ivpic);
        if (AndroidUtils.isEmpty(guide.getPicUrl())) {
            picture.setVisibility(View.GONE);
        } else {
            picture.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImage(guide.getPicUrl(), picture);
        }
        // The tags carry the row, so recycled views act on the guide they show now.
        helper.getView(R.id.item).setTag(item);
        helper.getView(R.id.ivclose).setTag(item);
        helper.setOnClickListener(R.id.item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guide guide = ((GuideItem) v.getTag()).getGuide();
                Navigator.openBookDetails(context, guide.getBid(), guide.getBooktitle());
            }
        });
        helper.setOnClickListener(R.id.ivclose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeListener.onItemAction((GuideItem) v.getTag());
            }
        });
    }
}
