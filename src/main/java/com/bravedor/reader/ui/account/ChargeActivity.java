/*
 * Runs a top-up screen that loads payment cards from the order server, shows the chosen card's
 * amounts as radio buttons, and submits a WeChat or Alipay order for the checked amount. initView
 * binds the views and registers payResultReceiver, and initData wires the listeners and then calls
 * fetchCards. A successful fetch caches the JSON and passes it to parseCards, which fills the
 * spinner and calls showDenominations for the first card. The confirm button sends cards with Key
 * 202 to submitAlipayOrder and all other cards to submitWxOrder. selectedCard and the
 * denominations/giveMoneys arrays are shared between the spinner, the tab group and the amount
 * buttons.
 */
package com.bravedor.reader.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.AccountReceiver;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.storage.data.CacheStore;
import com.bravedor.reader.model.Card;
import com.bravedor.reader.network.OrderHttpClient;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestParams;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BackgroundTask;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.bravedor.reader.util.PayParams;
import com.bravedor.reader.view.EmptyViewHelper;
import com.bravedor.reader.view.ItemAdapter;
import com.bravedor.reader.view.ViewBinder;
import com.bravedor.reader.widget.FloatGroup;
import com.bravedor.reader.widget.RulesDialog;
import com.bravedor.reader.wxapi.Md5Utils;
import com.bravedor.reader.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡充值
 */
public class ChargeActivity extends BaseActivity {

    private EmptyViewHelper emptyView;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView vipMoneyText;
    private ImageView payWayIcon;
    private Spinner cardSpinner;
    /**
     * Used as a radio group: its children are rebuilt for each card by showDenominations, and the
     * checked child's tag supplies the order amount.
     */
    private FloatGroup denominationGroup;
    private EditText cardNumberEdit;
    private EditText cardKeyEdit;
    private View confirmButton;
    private RadioGroup payTypeGroup;
    private TextView amountText;
    private TextView attentionText;
    private TextView agreementText;
    private CheckBox agreementCheck;

    private AccountReceiver accountReceiver;
    private List<Card> cards;
    /**
     * Keyed by Card.Key. parseCards walks the JSON backwards, so if two entries share a key, the
     * one nearer the start of the array is put last and wins.
     */
    private SparseArray<Card> cardsByKey;
    private CardAdapter cardAdapter;
    private OrderHttpClient orderClient;
    private CacheStore dataCache;
    /**
     * Layout params of the first button from the inflated layout, captured once in initView before
     * showDenominations first clears the group; every generated button reuses them.
     */
    private ViewGroup.LayoutParams denominationParams;

    /**
     * Null until parseCards runs; set afterwards by parseCards, the spinner and the payment-type
     * tabs. The confirm button refetches cards instead of paying while it is null.
     */
    private Card selectedCard;
    /**
     * Amount string taken from the checked button's tag when an order is submitted, sent as
     * total_amount.
     */
    private String amount;
    /**
     * Holds only the latest order request (the card fetch is not stored here), so onDestroy can
     * cancel it.
     */
    private RequestHandle pendingRequest;
    /**
     * Reacts to any "wxpay" broadcast without reading its extras: it shows the confirming message
     * for 5000 ms, then refreshes the shelf, sets result -1 (RESULT_OK) and finishes, the same
     * sequence as waitForOrderConfirm.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ChargeActivity.this.showProgressMessage("正在确认订单...");
            ChargeActivity.this.contentLayout.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    ChargeActivity.this.hideProgress();
                    ChargeActivity.this.refreshBookShelf();
                    ChargeActivity.this.setResult(-1);
                    ChargeActivity.this.finish();
                }
            }, 5000L);
        }
    };

    private boolean afterRequest = true;
    private int level;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        level = getIntent().getIntExtra("level", 1);

        emptyView = new EmptyViewHelper(findView(R.id.empty));
        scrollView = findView(R.id.scoll);
        contentLayout = findView(R.id.vcontent);
        vipMoneyText = findView(R.id.tvvipmoney);
        payWayIcon = findView(R.id.ivpayway);
        cardSpinner = findView(R.id.spcards);
        denominationGroup = findView(R.id.rgdenomination);
        cardNumberEdit = findView(R.id.etcardnum);
        // The card number and key fields start hidden, and showDenominations hides them again for
        // every card.
        cardNumberEdit.setVisibility(View.GONE);
        cardKeyEdit = findView(R.id.etcardkey);
        cardKeyEdit.setVisibility(View.GONE);
        confirmButton = findView(R.id.vconfirm);
        amountText = findView(R.id.tvamount);
        attentionText = findView(R.id.tvattendtion);
        payTypeGroup = findView(R.id.type_rg);
        agreementText = findView(R.id.check_tv);
        agreementCheck = findView(R.id.check_cb);
        // 16 dp converted to pixels through App.DENSITY; for example, a density of 3.0 gives 48 px
        // between buttons both ways.
        int padding = (int) (16 * App.DENSITY);
        denominationGroup.setVerticalPadding(padding);
        denominationGroup.setHorizontalPadding(padding);
        // Must read the layout's own first button here, because showDenominations later removes
        // all children; the null check keeps the first captured params.
        RadioButton firstButton = (RadioButton) denominationGroup.getChildAt(0);
        if (denominationParams == null) {
            denominationParams = firstButton.getLayoutParams();
        }

        // On Android 13 and later, RECEIVER_NOT_EXPORTED is passed so that other apps cannot
        // deliver the "wxpay" action. Registration failures are ignored, and onDestroy ignores
        // unregister failures to match.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wxpay");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(payResultReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("书币充值");
        emptyView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCards();
            }
        });

        // The cache and current-user balance are read before any network call, so the balance
        // shows while cards load.
        dataCache = CacheStore.getInstance(activity);
        refreshVipMoney();
        refreshBookShelf();

        orderClient = OrderHttpClient.getInstance(activity);

        // Refreshes the displayed balance whenever the account receiver fires; it is unregistered
        // in onDestroy.
        accountReceiver = new AccountReceiver(this) {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshVipMoney();
            }
        };

        cardAdapter = new CardAdapter(activity);
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both tabs are ignored until cards have loaded. The wx tab takes cards.get(0) and
                // the Alipay tab takes cards.get(1), which are the last and second-to-last JSON
                // entries; with a single card the Alipay tab keeps it.
                switch (checkedId) {
                    case R.id.weixin:
                        if (cards == null)
                            return;
                        selectedCard = cards.get(0);
                        showDenominations(selectedCard);
                        break;
                    case R.id.zhifubao_rb:
                        if (cards == null || cards.size() < 2)
                            return;
                        selectedCard = cards.get(1);
                        showDenominations(selectedCard);
                        break;
                }
            }
        });
        // 用户充值协议
        SpannableString spannableString = new SpannableString("《用户充值协议》");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline spans the whole agreement label, which opens the agreement page in a
        // RulesDialog when tapped.
        spannableString.setSpan(underlineSpan, 0, "《用户充值协议》".length(), 0);
        agreementText.setText(spannableString);
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulesDialog dialog = new RulesDialog(activity);
                dialog.setHeading("用户充值协议");
                dialog.loadUrl("https://sdk.bookapp.example/page/pay.html");
                dialog.show();
            }
        });
        cardSpinner.setAdapter(cardAdapter);
        // Picking another card replaces selectedCard and rebuilds the amount buttons for it;
        // refreshCardAdapter can also trigger this when the spinner's data changes.
        cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Card card = (Card) cardAdapter.getItem(position);
                selectedCard = card;
                showDenominations(card);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restyles every button on each check change, so the checked one uses
        // TextStyle2/TextStyle3 and the rest use TextStyle0/TextStyle1. It indexes denominations
        // and giveMoneys by child position, so it depends on the arrays set by the last
        // showDenominations call.
        denominationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                int childCount = denominationGroup.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    String amount = denominations[i];
                    String giveMoney = giveMoneys[i];
                    String amountBook = null;
                    // Positions 0 and 1 get fixed labels whatever their amount; from position 2
                    // on, the label is the amount times 100 書币, so "30" becomes "3000书币". A
                    // non-integer amount there throws NumberFormatException.
                    if (i == 0) {
                        amountBook = "年费会员";
                    } else if (i == 1) {
                        amountBook = "永久免费";
                    } else {
                        amountBook = Integer.parseInt(amount) * 100 + "书币";
                    }
                    String content = "";
                    // With giveMoney "0", the middle line is a fixed word chosen by position;
                    // otherwise it names the bonus, so giveMoney "500" with amount "30" gives
                    // "3000书币\n送500书币\n30元".
                    if (giveMoney.equals("0")) {
                        if (i == 0) {
                            content = amountBook + "\n限时\n" + amount + "元";
                        } else if (i == 1) {
                            content = amountBook + "\n特惠\n" + amount + "元";
                        } else {
                            content = amountBook + "\n无折扣\n" + amount + "元";
                        }
                    } else {
                        content = amountBook + "\n送" + giveMoney + "书币\n" + amount + "元";
                    }

                    SpannableString str = new SpannableString(content);
                    RadioButton btn = (RadioButton) denominationGroup.getChildAt(i);
                    // Button ids are i + 1, as set in showDenominations, so matching the id
                    // against checkedId finds the checked position.
                    if (denominationGroup.getChildAt(i).getId() == checkedId) {
                        TextAppearanceSpan textStyle2 = new TextAppearanceSpan(activity, R.style.TextStyle2);
                        str.setSpan(textStyle2, 0, amountBook.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextAppearanceSpan textStyle3 = new TextAppearanceSpan(activity, R.style.TextStyle3);
                        // The price span starts at length minus amount length minus 1. For
                        // "3000书币\n无折扣\n30元" (14 chars), that is 14 - 2 - 1 = 11, covering "30元",
                        // while TextStyle4 covers the middle from index 6 to 11.
                        str.setSpan(textStyle3, content.length() - amount.length() - 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        TextAppearanceSpan textStyle0 = new TextAppearanceSpan(activity, R.style.TextStyle0);
                        // Unchecked buttons style their first amount.length() + 4 characters,
                        // which for amount "30" is the same 6 characters as "3000书币".
                        str.setSpan(textStyle0, 0, amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextAppearanceSpan textStyle1 = new TextAppearanceSpan(activity, R.style.TextStyle1);
                        str.setSpan(textStyle1, content.length() - amount.length() - 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    TextAppearanceSpan textStyle4 = new TextAppearanceSpan(activity, R.style.TextStyle4);
                    str.setSpan(textStyle4, amountBook.length(), content.length() - amount.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    btn.setText(str);
                }

                if (null != radioButton) {
                    radioButton.isChecked();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order: not logged in opens the login screen, then the
                // agreement box must be ticked, then a missing card triggers a refetch instead of
                // an order.
                if (checkLoginRequired())
                    return;

                if (!agreementCheck.isChecked()) {
                    Toast.makeText(activity, "请勾选用户支付协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (null == selectedCard) {
                    fetchCards();
                    return;
                }

                // 支付宝移动支付
                if (selectedCard.Key == 202) {
                    submitAlipayOrder();
                    return;
                }
                submitWxOrder();
            }

        });

        // The first card fetch runs only after every listener is attached, so the spinner and tab
        // callbacks see the adapter and fields ready.
        fetchCards();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the account receiver, cancels the last order request, and unregisters the
        // pay result receiver before the base class is destroyed.
        accountReceiver.unregister(this);
        RequestCanceller.cancel(pendingRequest);
        try{
            unregisterReceiver(payResultReceiver);
        }catch(Exception e){

        }
        super.onDestroy();
    }

    /**
     * Rebuilds the amount buttons for a card. It clears the group, stores the card's parallel
     * denominations/giveMoneys arrays (giveMoneys must be at least as long), and inflates one
     * RadioButton per amount. Each button gets id i + 1 and a tag holding the amount string.
     */
    private void showDenominations(Card card) {

        LayoutInflater layoutInflater = getLayoutInflater();

        denominationGroup.removeAllViews();
        denominationGroup.clearCheck();

        denominations = card.denominations;
        giveMoneys = card.giveMoneys;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        for (int i = 0, z = denominations.length; i < z; ++i) {
            String amount = denominations[i];
            String giveMoney = giveMoneys[i];

            RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.item_denomination, null);
            radioButton.setId(i + 1);
            radioButton.setTag(amount);
            // Each button is a third of the screen width minus 22 dp; for example, 1080 px at
            // density 3 gives 360 - 66 = 294 px.
            radioButton.setWidth((int) (width / 3 - 22 * App.DENSITY));
            String amountBook = null;
            if (i == 0) {
                amountBook = "年费会员";
            } else if (i == 1) {
                amountBook = "永久免费";
            } else {
                amountBook = Integer.parseInt(amount) * 100 + "书币";
            }
            String content = "";
            if (giveMoney.equals("0")) {
                if (i == 0) {
                    content = amountBook + "\n限时\n" + amount + "元";
                } else if (i == 1) {
                    content = amountBook + "\n特惠\n" + amount + "元";
                } else {
                    content = amountBook + "\n无折扣\n" + amount + "元";
                }
            } else {
                content = amountBook + "\n送" + giveMoney + "书币\n" + amount + "元";
            }
            SpannableString str = new SpannableString(content);
            TextAppearanceSpan textStyle0 = new TextAppearanceSpan(activity, R.style.TextStyle0);
            // New buttons all start with the unchecked styles; the checked styling comes from the
            // group listener once the posted runnable checks a button.
            str.setSpan(textStyle0, 0, amountBook.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textStyle1 = new TextAppearanceSpan(activity, R.style.TextStyle1);
            str.setSpan(textStyle1, content.length() - amount.length() - 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textStyle4 = new TextAppearanceSpan(activity, R.style.TextStyle4);
            str.setSpan(textStyle4, amountBook.length(), content.length() - amount.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            radioButton.setText(str);
            denominationGroup.addView(radioButton, denominationParams);
        }


        boolean alipayCard = (card.Key == 202);
        // The default choice is checked after the new children are attached. It reads
        // selectedCard.Selected when the runnable runs, and that value must be a valid child
        // index. Checking the button fires the group listener, which restyles all buttons.
        denominationGroup.post(new Runnable() {
            @Override
            public void run() {
                int index = selectedCard.Selected;
                RadioButton selectButton = (RadioButton) denominationGroup.getChildAt(index);
                selectButton.setChecked(true);
            }
        });

        // Both input fields stay hidden either way; only cards other than Alipay (Key 202) hand
        // them to selectedCard.setEdit.
        int visibility = alipayCard ? View.GONE : View.VISIBLE;

        cardNumberEdit.setVisibility(View.GONE);
        cardKeyEdit.setVisibility(View.GONE);
        // 隐藏提示语
        attentionText.setVisibility(View.GONE);
        if (View.VISIBLE == visibility) {
            selectedCard.setEdit(cardNumberEdit, cardKeyEdit);
        }
    }

    /**
     * Null or empty input returns early and keeps any cards already loaded. Otherwise it rebuilds
     * both collections, refreshes the spinner and shows the first card's amounts.
     */
    private synchronized void parseCards(JSONArray cardsJson) throws JSONException {
        if (null == cardsJson || cardsJson.length() <= 0)
            return;

        cards = new ArrayList<Card>();
        cardsByKey = new SparseArray<Card>();

        // Walks from the last JSON entry to the first, so [A, B, C] becomes cards [C, B, A]; the
        // spinner then lists C first and C is selected.
        for (int i = cardsJson.length() - 1, z = cardsJson.length(); i >= 0; --i) {
            JSONObject json = cardsJson.getJSONObject(i);
            Card card = Card.fromJson(json);
            cards.add(card);
            cardsByKey.put(card.Key, card);
        }

        refreshCardAdapter();
        selectedCard = cards.get(0);
        showDenominations(selectedCard);
    }

    /**
     * Builds "k=v&" for each entry in the sorted map's key order, skipping null or empty values
     * and the keys "sign" and "key", then hashes the text with appKey through Md5Utils and
     * uppercases it. For example, {a=1, b="", c=3} hashes "a=1&c=3&", keeping the trailing
     * ampersand. Keys must be Strings or the cast throws.
     */
    public static String createSign(String appKey, SortedMap<Object, Object> parameters) {
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        String sign = Md5Utils.md5WithCharset(sb.toString(), appKey).toUpperCase();
        return sign;
    }


    // 支付宝移动支付
    private void startAlipayPay(final String orderInfo) {
        // PayTask.pay is called inside runInBackground, and its result string is parsed and
        // reported in onPostExecute.
        new BackgroundTask<String>(activity) {

            @Override
            protected String runInBackground() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo);

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A non-empty memo is shown first; status "9000" then starts the order wait,
                // "8000" reports pending and any other code reports failure.
                com.bravedor.reader.model.Result resultObj = new com.bravedor.reader.model.Result(result);
                resultObj.parseResult();
                if (null != resultObj) {
                    // 提示信息
                    if (!AndroidUtils.isEmpty(resultObj.memo)) {
                        showToast(resultObj.memo);
                    }

                    // 成功
                    if (resultObj.statusCode.equals("9000")) {
                        waitForOrderConfirm("支付成功");
                    }
                    // 处理中
                    else if (resultObj.statusCode.equals("8000")) {
                        showToast("支付结果确认中");
                    }
                    // 失败
                    else {
                        showToast("支付失败");
                    }
                }
            }
        }.start();
    }

    // 等待订单确认
    private void waitForOrderConfirm(String msg) {
        // The order is not rechecked here: after 5000 ms on the UI thread, it refreshes the shelf,
        // returns RESULT_OK and closes the screen.
        showProgressMessage("正在确认订单...");
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                refreshBookShelf();
                setResult(RESULT_OK);
                finish();
            }
        }, 5000);
    }

    // 微信支付
    private void submitWxOrder() {
        // Reads the checked button's tag, so an amount button must be checked; an empty amount or
        // no network stops before any request.
        amount = getSelectedAmount();
        if (AndroidUtils.isEmpty(amount)) {
            showToast("金额不正确");
            return;
        }
        if (!networkAvailable())
            return;

        // The progress indicator shows in onStart and hides in onFinish. Message.Content is
        // toasted whenever it is non-empty, even when Success is true.
        final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                if (null == body) {
                    showToast("订单生成失败");
                    return;
                } else {
                    Log.d("WXPAY onSuccess", "onSuccess: wx start");
                    String err = null;
                    try {
                        JSONObject json = new JSONObject(body);
                        boolean success = json.optBoolean("Success");

                        JSONObject message = json.optJSONObject("Message");
                        if (null != message) {
                            err = message.optString("Content");
                        }
                        if (success) {
                            // The PayReq is built from the server's data fields with the fixed
                            // package value "Sign=WXPay" and sent only when WeChat is installed
                            // and supports the API.
                            JSONObject data = json.getJSONObject("data");
                            String pkg = "Sign=WXPay";
                            com.tencent.mm.opensdk.modelpay.PayReq req = new com.tencent.mm.opensdk.modelpay.PayReq();
                            req.appId = WXEntryActivity.APP_ID;
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data.getString("prepayid");
                            req.packageValue = pkg;
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data.getString("timestamp");
                            req.sign = data.getString("sign");
                            if (isWxAvailable()) {
                                WXEntryActivity.api.sendReq(req);
                                Log.d("WXPAY onSuccess", "onSuccess: wx run");
                            } else {
                                Toast.makeText(activity, "请确认已安装微信", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body replaces any server message with a parse-failure toast.
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        err = "解析失败";
                    }

                    if (!AndroidUtils.isEmpty(err)) {
                        showToast(err);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                showToast("网络连接超时，请重试");
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };

        // ptype carries the card key, total_amount the amount string and ttks the fixed value 4,
        // which the Alipay request does not send.
        final RequestParams params = new RequestParams();
        params.put("ptype", selectedCard.Key);
        params.put("total_amount", amount);
        params.put("ttks", 4);
        pendingRequest = orderClient.createWxOrder(params, responseHandler);
    }

    /**
     * Parallel arrays for the current card, matched by index: an amount and its bonus.
     * showDenominations sets them and the amount listener reads them.
     */
    String[] denominations;
    String[] giveMoneys;

    private boolean isWxAvailable() {
        // Both checks must pass: WeChat is installed and its installed version supports the API.
        return WXEntryActivity.api.isWXAppInstalled() && WXEntryActivity.api.isWXAppSupportAPI();
    }

    // 刷新书架
    private void refreshBookShelf() {
        BookShelfManager.getInstance(activity).startRefreshService();
    }

    /**
     * Updates the balance text only for a non-null, non-negative value; otherwise the previous
     * text stays.
     */
    private void refreshVipMoney() {
        Long userMoney = App.getCurrentUser().getVipMoney();
        if (null != userMoney && userMoney >= 0) {
            vipMoneyText.setText(BookShelfManager.buildBalanceText(userMoney));
        }
    }

    private void refreshCardAdapter() {
        cardAdapter.setData(cards);
    }

    /**
     * Returns the amount string stored as the checked button's tag in showDenominations.
     */
    private String getSelectedAmount() {
        int id = denominationGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) denominationGroup.findViewById(id);
        return (String) radioButton.getTag();
    }

    private boolean checkLoginRequired() {
        // A uid of 0 or less counts as logged out: it opens login and returns true so the caller
        // stops.
        if (App.getUid() <= 0) {
            Navigator.openLogin(activity);
            return true;
        }

        return false;
    }

    /**
     * When offline, it shows the no-network view and hides the content without sending a request.
     * Otherwise the loading view shows until a response arrives.
     */
    private void fetchCards() {
        if (!networkAvailable()) {
            emptyView.showNoNetwork();
            scrollView.setVisibility(View.GONE);
            return;
        }
        final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                emptyView.showLoading();
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                // Content is shown on any HTTP success, even if Success is false or the body holds
                // no cards. The spinner then keeps whatever cards it had.
                emptyView.showContent();
                scrollView.setVisibility(View.VISIBLE);

                if (null != body) {
                    try {
                        JSONObject json = new JSONObject(body);
                        boolean success = json.optBoolean("Success");
                        if (success) {
                            JSONArray jsonCards = json.optJSONArray("data");
                            if (null != jsonCards && jsonCards.length() > 0) {
                                // Only a non-empty card array is cached under "CARDS" and parsed.
                                dataCache.writeString("CARDS", jsonCards.toString());
                                parseCards(jsonCards);
                            }
                        }
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                emptyView.showError(statusCode, error);
            }
        };

        orderClient.getCards(responseHandler);
    }

    // 提交支付宝订单
    private void submitAlipayOrder() {
        // Uses the same validation as the WeChat order; the request carries only ptype and
        // total_amount.
        amount = getSelectedAmount();
        if (AndroidUtils.isEmpty(amount)) {
            showToast("金额不正确");
            return;
        }

        if (!networkAvailable())
            return;

        final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {

                if (null == body) {
                    showToast("订单生成失败");
                    return;
                } else {
                    String err = null;
                    try {
                        JSONObject json = new JSONObject(body);
                        boolean success = json.optBoolean("Success");

                        JSONObject message = json.optJSONObject("Message");
                        if (null != message) {
                            err = message.optString("Content");
                        }

                        if (success) {
                            JSONObject data = json.getJSONObject("data");
                            // The data object is turned into a PayParams query string and passed
                            // to startAlipayPay, which opens the Alipay payment.
                            PayParams payParams = new PayParams().fillFromJson(data);
                            startAlipayPay(payParams.toQueryString());
                        }
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        err = "解析失败";
                    }

                    if (!AndroidUtils.isEmpty(err)) {
                        showToast(err);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // A failed HTTP request shows the same order-creation failure message as an empty
                // body.
                showToast("订单生成失败");
            }

        };

        final RequestParams params = new RequestParams();
        params.put("ptype", selectedCard.Key);
        params.put("total_amount", amount);
        pendingRequest = orderClient.createAlipayOrder(params, responseHandler);
    }

    /**
     * Supplies card rows to the spinner, using the item_card layout for the closed spinner and its
     * drop-down alike.
     */
    private static class CardAdapter extends ItemAdapter<Card> {

        public CardAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_card;
        }

        @Override
        public ViewBinder<Card> createViewHolder(View view) {
            return new CardViewHolder(view);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

    }

    /**
     * Shows the card's Value text in the row title.
     */
    private static class CardViewHolder extends ViewBinder<Card> {

        private TextView titleView;

        public CardViewHolder(View view) {
            super(view);

            titleView = findView(R.id.tvtitle);
        }

        @Override
        public void bind(Card card) {
            titleView.setText(card.Value);
        }
    }

}
