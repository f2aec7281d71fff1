/*
 * Feeds a PinnedSectionListView from one list of BookChapter entries in which each entry is either
 * a volume header or a chapter. getItemViewType splits them into two recycled layouts, and
 * isItemViewTypePinned tells the list which of those types to pin. The selected id and the
 * listener are plain fields read at draw and tap time, so setSelectedChapter needs a later
 * notifyDataSetChanged, while setChapters triggers its own.
 */
package com.bravedor.reader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.PinnedSection;

import java.util.ArrayList;
import java.util.List;

import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * The reader's chapter list. Volume header rows (isSection) are pinned while their chapters
 * scroll; chapter rows show the title, a VIP mark, and the selected chapter in the accent colour.
 * A tap on a chapter row reaches the listener with the row view, whose tag is the BookChapter.
 */
public class ChapterListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public interface OnChapterClickListener {
        void onChapterClick(View v);
    }

    private final LayoutInflater inflater;
    private final int normalColor;
    private final int selectedColor;
    private List<BookChapter> chapters = new ArrayList<BookChapter>();
    private long selectedChapterId = -1;
    private OnChapterClickListener onChapterClickListener;

    /**
     * A single listener object is attached to every inflated chapter row and forwards to whatever
     * listener is set at the moment of the tap, so replacing the listener later still reaches rows
     * that already exist.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onChapterClickListener != null) {
                onChapterClickListener.onChapterClick(v);
            }
        }
    };

    public ChapterListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Both colours are resolved once here, so a theme or resource change is not seen until a
        // new adapter is built.
        normalColor = context.getResources().getColor(R.color.chapter_text);
        selectedColor = context.getResources().getColor(R.color.chapter_text_selected);
    }

    /**
     * The list is kept by reference; null shows no rows.
     */
    public void setChapters(List<BookChapter> chapters) {
        this.chapters = chapters != null ? chapters : new ArrayList<BookChapter>();
        notifyDataSetChanged();
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.onChapterClickListener = listener;
    }

    /**
     * The chapter drawn as selected; call notifyDataSetChanged to redraw.
     */
    public void setSelectedChapter(long chapterId) {
        this.selectedChapterId = chapterId;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public BookChapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the chapter's own id rather than its position in the list.
        return getItem(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles views per type, so the convertView handed to getView always comes from
        // the layout matching the row's type, which is why each branch can reuse it without
        // checking.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isSection() ? PinnedSection.TYPE_PINNED : PinnedSection.TYPE_NORMAL;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == PinnedSection.TYPE_PINNED;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled so the list gives them no tap or selection; only chapter rows reach
        // rowClickListener.
        return !getItem(position).isSection();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookChapter chapter = getItem(position);
        if (chapter.isSection()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tvsection)).setText(chapter.sectionTitle());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter, parent, false);
            // The listener is set only when the row is inflated; recycled rows keep it.
            convertView.setOnClickListener(rowClickListener);
        }
        TextView titleView = convertView.findViewById(R.id.tvtitle);
        titleView.setText(chapter.Title);
        // With the default of -1, no chapter is coloured as selected unless its id is -1.
        titleView.setTextColor(chapter.id == selectedChapterId ? selectedColor : normalColor);
        convertView.findViewById(R.id.tvvip).setVisibility(chapter.isVip ? View.VISIBLE : View.GONE);
        // The tag is reset on every bind, so a recycled row reports the chapter it shows now, not
        // the one it held before.
        convertView.setTag(chapter);
        return convertView;
    }
}
