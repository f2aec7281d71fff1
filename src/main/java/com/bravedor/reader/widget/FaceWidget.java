/*
 * Shows a grid of emotion images that are read once from the shared EmotionManager when the view
 * is built. Each cell loads its emotion's bitmap by name, and a tap passes the tapped Emotion to
 * the registered listener. A listener must be set before any tap, since the click handler calls it
 * without a null check.
 */
package com.bravedor.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravedor.reader.R;
import com.bravedor.reader.model.Emotion;
import com.bravedor.reader.util.EmotionManager;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;

import java.util.List;

public class FaceWidget extends GridView {

    private EmotionManager emotionLoader;
    private EmotionAdapter adapter;
    private OnFaceClickListener listener;

    public FaceWidget(Context context) {
        super(context);
        init();
    }

    public FaceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();
        emotionLoader = EmotionManager.getInstance(context);
        // The list is read only here, so later changes in the manager do not show in the grid.
        List<Emotion> emotions = emotionLoader.getEmotions();
        adapter = new EmotionAdapter(context);
        adapter.setData(emotions);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // pos indexes the adapter's data, so getItem returns the emotion shown in the
                // tapped cell.
                Emotion emotion = adapter.getItem(pos);
                listener.onFaceClick(emotion);
            }
        });
    }

    public void setOnFaceClickListener(OnFaceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates item_face for each cell and fills it through EmotionViewHolder.
     */
    private class EmotionAdapter extends ItemAdapter<Emotion> {

        public EmotionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_face;
        }

        @Override
        public ViewBinder<Emotion> createViewHolder(View view) {
            return new EmotionViewHolder(view);
        }

        class EmotionViewHolder extends ViewBinder<Emotion> {

            ImageView faceImage;

            public EmotionViewHolder(View view) {
                super(view);
                faceImage = findView(R.id.ivface);
            }

            @Override
            public void bind(Emotion emotion) {
                // The bitmap is loaded by name on every bind, that is each time a cell is shown or
                // reused.
                faceImage.setImageBitmap(emotionLoader
                        .loadEmotionBitmap(emotion.name));
            }
        }


    }

    public interface OnFaceClickListener {
        void onFaceClick(Emotion emotion);
    }

}
