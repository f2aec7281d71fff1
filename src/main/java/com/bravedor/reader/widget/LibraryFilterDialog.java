/*
 * Shows a top-anchored filter dialog with six single-choice groups: category, rank, length,
 * status, update and other. It builds them from the ClassifyData given to setData, using a
 * template button from the layout for sizing. Confirm reads the checked button of each group and
 * sends both numeric ids and Classify objects to the FilterCallback. Reset unchecks everything and
 * sends zeros with a null map. Both then dismiss the dialog, so setCallback must be called before
 * either button is tapped. The host can uncheck a single group through clearGroup.
 */
package com.bravedor.reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.bravedor.reader.R;
import com.bravedor.reader.listener.FilterView;
import com.bravedor.reader.model.Classify;
import com.bravedor.reader.model.ClassifyData;
import com.bravedor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryFilterDialog extends Dialog implements FilterView {
    private Activity activity;
    private LayoutInflater inflater;
    private FilterCallback filterCallback;

    /**
     * 筛选类别
     */
    private FloatGroup categoryGroup, rankGroup, lenGroup, statusGroup,
            updateGroup, otherGroup;
    private View resetButton, confirmButton;
    /**
     * Taken from the template button in the layout on the first bindData call; until then it stays
     * null, and clearGroup treats null as "no data bound yet".
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    /**
     * 宽的layoutparams
     */
    private ViewGroup.LayoutParams wideLayoutParams;
    /**
     * 选择的筛选项
     */
    Map<String, Classify> classifyMap = new HashMap<>();
    List<String> filterKeys = new ArrayList<>();
    private ClassifyData classifyData;

    public LibraryFilterDialog(Activity activity) {
        super(activity, R.style.DialogNoTitle_NullBackground);
        this.activity = activity;
        initViews();
    }


    /**
     * A null view (no button found for the group's checked id) gives 0, the same id reset sends,
     * so 0 means "no choice" to the callback.
     */
    private int getClassifyId(View view) {
        return view == null ? 0 : ((Classify) view.getTag()).id;
    }


    /**
     * Needs itemLayoutParams to be set already, so it is only called from bindData after the
     * template has been captured.
     */
    private void addRadioButtons(FloatGroup group, List<Classify> classifies) {
        for (Classify classify : classifies) {
            RadioButton button = (RadioButton) inflater.inflate(
                    R.layout.item_library_filter, null);
            button.setTag(classify);
            button.setText(classify.title);
            LogUtils.logVerbose("after" + itemLayoutParams.width);

            // With the UTF-8 default charset, each CJK character is 3 bytes, so an all-CJK title
            // gives subLength == length and keeps normal width. For example, 4 CJK plus 2 ASCII
            // characters give length 6, bytes 14 and subLength 4; that passes every test, so the
            // button is widened.
            int length = classify.title.length();
            int byteLength = classify.title.getBytes().length;
            int subLength = (byteLength - length) / 2;
            if (subLength != length && subLength > 2 && length % 2 == 0) {//要放大，并且是偶数
                LogUtils.logVerbose(classify.title);
                // One wide params object is created once and shared by every widened button, at
                // 1.2 times the item width (100px becomes 120px).
                if (wideLayoutParams == null)
                    wideLayoutParams = new ViewGroup.LayoutParams(itemLayoutParams);
                wideLayoutParams.width = (int) (itemLayoutParams.width * 1.2);
                group.addView(button, wideLayoutParams);
                continue;

            } else {
                group.addView(button, itemLayoutParams);
                LogUtils.logVerbose("before" + itemLayoutParams.width);
            }

        }
    }

    private Classify getClassify(View view) {
        return view == null ? null : (Classify) view.getTag();
    }

    private void initViews() {
        setTitle(null);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_library_filter, null);
        categoryGroup = view.findViewById(R.id.rgcategory);

        rankGroup = view.findViewById(R.id.rgrnak);

        lenGroup = view.findViewById(R.id.rglen);

        statusGroup = view.findViewById(R.id.rgstatus);

        updateGroup = view.findViewById(R.id.rgupdate);

        otherGroup = view.findViewById(R.id.rgother);

        resetButton = view.findViewById(R.id.vreset);
        confirmButton = view.findViewById(R.id.vconfirm);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        setContentView(view);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.windowAnimations = R.style.DialogAnimation_ScaleDown;
        lp.dimAmount = 0.2f;
        // Pushes the top-gravity window down by the action bar height so it opens just below the
        // bar instead of covering it.
        lp.y = getContext().getResources().getDimensionPixelSize(
                R.dimen.actionbar_height);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only confirm and reset fall through to dismiss; any other id returns and leaves the dialog
     * open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vconfirm:
                    confirmFilters();
                    break;
                case R.id.vreset:
                    resetFilters();
                    break;
                default:
                    return;
            }
            dismiss();
        }
    };

    private void bindData() {
        // The layout's first category child is a template; its params are kept and the group is
        // emptied so the template is not shown as a choice. Later calls skip this and add buttons
        // after the existing ones.
        RadioButton button = (RadioButton) categoryGroup.getChildAt(0);
        if (itemLayoutParams == null) {
            itemLayoutParams = button.getLayoutParams();
            categoryGroup.removeAllViews();
        }

        addRadioButtons(categoryGroup, classifyData.category);
        addRadioButtons(lenGroup, classifyData.len);
        addRadioButtons(otherGroup, classifyData.other);
        addRadioButtons(rankGroup, classifyData.rank);
        addRadioButtons(statusGroup, classifyData.status);
        addRadioButtons(updateGroup, classifyData.update);
    }

    /**
     * The callback receives a null map here, unlike confirm, so an implementation must handle
     * both.
     */
    private void resetFilters() {
        categoryGroup.clearCheck();
        rankGroup.clearCheck();
        lenGroup.clearCheck();
        statusGroup.clearCheck();
        updateGroup.clearCheck();
        otherGroup.clearCheck();
        classifyMap.clear();
        filterCallback.onConfirm(0, 0, 0, 0, 0, 0, null);

    }

    /**
     * Each group is read separately, and every group may have no selection.
     */
    private void confirmFilters() {
        View categoryButton = categoryGroup.findViewById(categoryGroup
                .getCheckedRadioButtonId());
        View rankButton = rankGroup.findViewById(rankGroup
                .getCheckedRadioButtonId());
        View lenButton = lenGroup
                .findViewById(lenGroup.getCheckedRadioButtonId());
        View statusButton = statusGroup.findViewById(statusGroup
                .getCheckedRadioButtonId());
        View updateButton = updateGroup.findViewById(updateGroup
                .getCheckedRadioButtonId());
        View otherButton = otherGroup.findViewById(otherGroup
                .getCheckedRadioButtonId());
        int category = getClassifyId(categoryButton);
        int rank = getClassifyId(rankButton);
        int update = getClassifyId(updateButton);
        int len = getClassifyId(lenButton);
        int status = getClassifyId(statusButton);
        int other = getClassifyId(otherButton);

        // All six keys are written on every confirm; an unchecked group stores a null value under
        // its key rather than being left out.
        classifyMap.put("cate", getClassify(categoryButton));
        classifyMap.put("rank", getClassify(rankButton));
        classifyMap.put("update", getClassify(updateButton));
        classifyMap.put("len", getClassify(lenButton));
        classifyMap.put("status", getClassify(statusButton));
        classifyMap.put("other", getClassify(otherButton));

        // The argument order is category, rank, update, len, status, other, which is not the order
        // the buttons were looked up in.
        filterCallback.onConfirm(category, rank, update, len, status, other, classifyMap);

    }

    /**
     * The index follows onConfirm's argument order (0 category, 1 rank, 2 update, 3 len, 4 status,
     * 5 other); other values do nothing. Only the check state changes: classifyMap and the
     * callback are untouched.
     */
    @Override
    public void clearGroup(int index) {
        FloatGroup group = null;
        Log.i("VVVV", "i-" + index);
        if (itemLayoutParams == null)
            return;//表示还没有放数据
        switch (index) {
            case 0:
                group = categoryGroup;
                break;
            case 1:
                group = rankGroup;
                break;
            case 2:
                group = updateGroup;
                break;
            case 3:
                group = lenGroup;
                break;
            case 4:
                group = statusGroup;
                break;
            case 5:
                group = otherGroup;
                break;
        }
        if (group != null)
            group.clearCheck();
    }

    public void setData(ClassifyData data) {
        this.classifyData = data;
        bindData();
    }

    public void setCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    /**
     * True until setData has run, letting the caller load classify data before showing the dialog.
     */
    public boolean isDataMissing() {
        return classifyData == null;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * An id of 0 for any group means nothing was chosen there.
     */
    public interface FilterCallback {

        void onConfirm(int category, int rank, int update, int len, int status, int other, Map<String, Classify> classifyMap);
    }
}
