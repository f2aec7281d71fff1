/*
 * Builds a vertical panel with a list of books and an empty-state view, backed by an inner adapter
 * over the books field. setBooks swaps the list and notifies the adapter. Row clicks and row views
 * both index into that same list, so a tapped position is the book drawn there. Covers load from a
 * URL built by RequestCanceller, or show a placeholder when the book has none.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Right side menu of the reader: books related to the one being read. A tap opens the book's
 * details.
 */
public class ReaderRightMenu extends LinearLayout {
	/**
	 * Shared by the adapter and the click handler; never null, since setBooks replaces null with
	 * an empty list.
	 */
	private List<SBook> books = new ArrayList<SBook>();
	private BookAdapter adapter;

	public ReaderRightMenu(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_reader_right_menu, this, true);
		ListView listView = findViewById(R.id.lvbooks);
		// Shown instead of the list while the adapter's count is 0.
		listView.setEmptyView(findViewById(R.id.tvempty));
		adapter = new BookAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SBook book = books.get(position);
				Navigator.openBookDetails(getContext(), book.id, book.booktitle);
			}
		});
	}

	public void setBooks(List<SBook> books) {
		// The caller's list is kept by reference, not copied, so later changes to it show at the
		// next notify.
		this.books = books == null ? new ArrayList<SBook>() : books;
		adapter.notifyDataSetChanged();
	}

	private class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a reused view gets title, author and cover all set again below
			// for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_reader_right_book, parent, false);
			}
			SBook book = books.get(position);
			ImageView coverView = convertView.findViewById(R.id.ivcover);
			TextView titleView = convertView.findViewById(R.id.tvtitle);
			TextView authorView = convertView.findViewById(R.id.tvauthor);
			titleView.setText(book.booktitle);
			authorView.setText(book.author);
			if (AndroidUtils.isEmpty(book.cover)) {
				coverView.setImageResource(R.drawable.empty_photo);
			} else {
				ImageLoaderUtils.displayImage(RequestCanceller.buildImageUrl(book.cover), coverView);
			}
			return convertView;
		}
	}
}
