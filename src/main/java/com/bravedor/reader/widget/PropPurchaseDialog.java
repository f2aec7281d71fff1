/*
 * Lets the user send a quantity of one prop to a book, paid from the VIP balance. setup supplies
 * the prop list, book id and preselected prop. The five fixed radio buttons map by position to the
 * list, and each selection or count change recomputes count times unit price against the balance
 * read at construction. confirm checks login, balance, network and count before sending the
 * request. On success it starts the bookshelf refresh service, notifies the PurchaseListener and
 * dismisses. The constructor casts the context to BaseActivity, and setup must run before the
 * radio group is used.
 */
package com.bravedor.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.listener.PurchaseListener;
import com.bravedor.reader.model.Prop;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;

import java.util.List;

public class PropPurchaseDialog extends Dialog {
    List<Prop> props;
    /**
     * totalPrice holds the last computed cost and is what confirm compares with the user's
     * balance; vipBalance is only the displayed snapshot.
     */
    long bookId, vipBalance, totalPrice, unitPrice;
    private int count;
    private Prop selectedProp;
    PurchaseListener purchaseListener;
    private EditText countEdit, giftEdit;
    private TextView chargeText, balanceText, requireText, lessText;
    private ImageButton minusButton, plusButton;
    private RadioGroup propGroup;
    private Button submitButton;

    private LayoutInflater inflater;
    private BaseActivity activity;

    public PropPurchaseDialog(Context context,
                              PurchaseListener purchaseListener) {
        super(context, R.style.DialogNoTitle_NullBackground);
        // The context must be a BaseActivity, since toast, progress and network checks are called
        // on it.
        this.activity = (BaseActivity) context;
        this.purchaseListener = purchaseListener;
        initViews();
    }

    private void initViews() {
        setTitle(null);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_pengchangdialog, null);
        balanceText = (TextView) view.findViewById(R.id.moneny_count);
        chargeText = (TextView) view.findViewById(R.id.charge_tv);
        propGroup = (RadioGroup) view.findViewById(R.id.vdjs);
        minusButton = (ImageButton) view.findViewById(R.id.vsub);
        plusButton = (ImageButton) view.findViewById(R.id.vadd);
        countEdit = (EditText) view.findViewById(R.id.etcount);
        requireText = (TextView) view.findViewById(R.id.moneny_require);
        lessText = (TextView) view.findViewById(R.id.moneny_less);
        giftEdit = (EditText) view.findViewById(R.id.zengyan_et);
        submitButton = (Button) view.findViewById(R.id.submit_btn);

        chargeText.setOnClickListener(clickListener);

        minusButton.setOnClickListener(clickListener);

        plusButton.setOnClickListener(clickListener);

        submitButton.setOnClickListener(clickListener);
        propGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button positions 0 to 4 map to props indices 0 to 4, so props needs at least
                // five entries. An unknown id keeps the previous selectedProp. The setChecked
                // calls in setup also reach this listener.
                switch (checkedId) {
                    case R.id.bonbon_rb:
                        selectedProp = props.get(0);
                        break;

                    case R.id.hongjiu_rb:
                        selectedProp = props.get(1);
                        break;

                    case R.id.xiangshui_rb:
                        selectedProp = props.get(2);
                        break;

                    case R.id.zuanjie_rb:
                        selectedProp = props.get(3);
                        break;

                    case R.id.meigui_rb:
                        selectedProp = props.get(4);
                        break;
                }
                unitPrice = selectedProp.price;
                updateTotal();
            }
        });

        // The balance is read once while the dialog is built, so money charged later only appears
        // in a newly created dialog.
        loadBalance();
        setContentView(view);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.DialogAnimation_SlideUp;
        lp.dimAmount = 0.2f;
    }

    private void loadBalance() {
        User user = App.getCurrentUser();
        // A null VIP amount is shown as 0.
        vipBalance = (user.getVipMoney() == null ? 0 : user.getVipMoney());
        balanceText.setText("" + vipBalance);
    }

    private void confirm() {
        Log.i("VVVV", "confirm");
        User user = App.getCurrentUser();
        // A uid of zero or below is treated as logged out; the login screen opens instead of
        // sending anything.
        if (user.getUid() <= 0) {//用户未登录
            Navigator.openLogin(activity);
            Log.i("VVVV", "confirm");
            return;
        }
        // This uses totalPrice from the last updateTotal, before the count text is read again
        // below.
        if (user.getVipMoney() < totalPrice) { //书币不够
            activity.toast(R.string.not_enough_money_msg);
            return;
        }
        if (!activity.networkAvailable())
            return;
        // An empty field or exactly "0" is rejected with a toast; any other text goes through
        // parseIntSafe, and a non-positive result is written back as 0.
        String countString = countEdit.getText().toString();
        if (!TextUtils.isEmpty(countString) && !countString.equals("0")) {
            count = AndroidUtils.parseIntSafe(countString);
            if (count <= 0) {
                count = 0;
                countEdit.setText("" + count);
            }
        } else {
            Toast.makeText(activity, "捧场数量不能为空或为0", Toast.LENGTH_SHORT).show();
            return;
        }
        String com = giftEdit.getText().toString().trim();
        RequestManager.getInstance(activity).sendProp(bookId, count, selectedProp.id, com,
                new ResponseCallback<StringResponse>(activity,
                        StringResponse.class) {
                    @Override
                    public void handleSuccess(StringResponse object) {
                        super.handleSuccess(object);
                        // After a successful send, the bookshelf refresh service starts before the
                        // listener is told and the dialog closes.
                        BookShelfManager.getInstance(PropPurchaseDialog.this.activity).startRefreshService();
                        purchaseListener.setPengChangSucessResponce();
                        PropPurchaseDialog.this.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The host activity's progress indicator covers the request, from onStart
                        // until onFinish.
                        activity.showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        activity.hideProgress();
                    }
                });
    }

    /**
     * Empty or non-numeric text counts as 1. With an empty field, plus shows 2 and minus does
     * nothing.
     */
    private int getCount() {
        String editText = countEdit.getText().toString();
        int length = editText.length();
        int count = 1;
        if (length > 0)
            try {
                count = Integer.parseInt(editText);
            } catch (NumberFormatException e) {
            }
        return count;
    }

    private void increment() {
        int count = getCount();
        // The count stops at 100: at 99, plus gives 100; at 100, nothing changes.
        if (count >= 100)//不能超过100个
            return;
        countEdit.setText("" + (++count));
        // The click handler calls updateTotal straight after, which re-reads the field and
        // recomputes this total.
        totalPrice = unitPrice * count;
    }

    private void decrement() {
        int count = getCount();
        if (count <= 1)
            return;
        countEdit.setText("" + (--count));
        totalPrice = unitPrice * count;

    }

    public void updateTotal() {
        // With a unit price of 50 and a count of 3, it shows 150. If the balance is 100, the
        // shortfall text appears; otherwise that line is cleared.
        count = AndroidUtils.parseIntSafe(countEdit.getText().toString());
        totalPrice = count * unitPrice;
        requireText.setText("" + totalPrice);
        lessText.setText(totalPrice > vipBalance ? "书币不够" : "");
    }

    public void setup(List<Prop> props, long bookId, Prop selected) {
        this.props = props;
        this.bookId = bookId;
        // With no preselection, the first prop is used, so props must not be empty.
        if (selected != null) {
            selectedProp = selected;
        } else {
            selectedProp = props.get(0);
        }
        unitPrice = selectedProp.price;
        totalPrice = 1 * unitPrice;
        // Every radio button needs a matching props entry, because the title comes from the same
        // index.
        for (int i = 0; i < propGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) propGroup.getChildAt(i);
            button.setText(props.get(i).title);
            // Matching is by reference, so a preselected prop only checks its button if it is the
            // same instance as one in props.
            if (selectedProp == props.get(i))
                button.setChecked(true);
        }
        updateTotal();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vadd:
                    increment();
                    updateTotal();
                    break;
                case R.id.vsub:
                    decrement();
                    updateTotal();
                    break;
                case R.id.submit_btn:
                    confirm();
                    break;
                // The charge link opens the charge screen for a logged-in user and the login
                // screen otherwise.
                case R.id.charge_tv:
                    if (Navigator.isLoggedIn()) {
                        Navigator.openCharge(activity);
                    } else {
                        Navigator.openLogin(activity);
                    }
                    break;
            }
        }
    };

}
