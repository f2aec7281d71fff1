/*
 * Shows the discover page: a set of tappable rows that each open another screen, plus a security
 * row and a tip image whose visibility follows the current user. onCreateView wires the click
 * handlers, builds an anonymous JiangLiResceiver and reads App.getCurrentUser() to set both views.
 * setUserVisibleHint and onResume repeat those checks later, and the receiver hides the views when
 * either of its two actions arrives. hostActivity is captured in onCreate so it is set before
 * onCreateView builds the receiver, and onDestroy unregisters that receiver.
 */
package com.bravedor.reader.ui.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.other.JiangLiResceiver;
import com.bravedor.reader.db.User;
import com.bravedor.reader.ui.account.BandPhoneActivity;
import com.bravedor.reader.ui.account.SignInFragment;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.common.BookTypeActivity;
import com.bravedor.reader.ui.common.FeedbackFragment;
import com.bravedor.reader.ui.common.FreeLimitFragment;
import com.bravedor.reader.ui.common.ReadingFragment;
import com.bravedor.reader.ui.common.ShortStoryFragment;

public class DiscoverFragment extends Fragment {

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    /**
     * Shown unless the user's getIsSign() is true; hidden for good when the receiver gets
     * ACTION_SIGN.
     */
    private ImageView tipImage;

    /**
     * Row that opens BandPhoneActivity; visible when there is no user or the user's telephone is
     * null or empty, and hidden when the receiver gets ACTION_JIANGLI.
     */
    private RelativeLayout securityLayout;

    /**
     * Captured in onCreate and passed to the receiver's constructor in onCreateView, so it must be
     * set before the view is built.
     */
    private Activity hostActivity;

    private JiangLiResceiver rewardReceiver;
    /**
     * Last value of App.getCurrentUser(); refreshed in onCreateView, setUserVisibleHint and
     * onResume, and read by the security row's click handler.
     */
    private User user;
    private TextView infoText;

    public DiscoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment, container, false);
        view.findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookTypeActivity.class);
                getContext().startActivity(intent);
            }
        });
        view.findViewById(R.id.short_story).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(getContext(), ShortStoryFragment.class);
            }
        });
        view.findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(getContext(), ReadingFragment.class);
            }
        });
        view.findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(getContext(), FeedbackFragment.class);
            }
        });
        view.findViewById(R.id.qiandao_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one passes two more arguments (true and 0) to
                // SimpleBackActivity.start.
                SimpleBackActivity.start(getContext(), SignInFragment.class, true, 0);
            }
        });
        view.findViewById(R.id.xianmian_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleBackActivity.start(getContext(), FreeLimitFragment.class);
            }
        });
        tipImage = view.findViewById(R.id.tishi);
        securityLayout = view.findViewById(R.id.anquan_tv);
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a user with a non-null nickname has been loaded; for
                // example, with no logged-in user the tap is ignored.
                if (user == null)
                    return;
                if (user.getNickname() == null)
                    return;
                Intent intent = new Intent(getContext(), BandPhoneActivity.class);
                getContext().startActivity(intent);
            }
        });
        // A new receiver is built on every onCreateView using hostActivity. Its onReceive does not
        // call super and only hides views, picking which one by the intent's action.
        rewardReceiver = new JiangLiResceiver(hostActivity) {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both branches compare through a null check, so an intent without an action
                // matches neither branch and changes nothing.
                if (action != null && action.equals(JiangLiResceiver.ACTION_JIANGLI)) {
                    if (securityLayout != null) {
                        securityLayout.setVisibility(View.GONE);
                    }
                } else if (action != null && action.equals(JiangLiResceiver.ACTION_SIGN)) {
                    if (tipImage != null) {
                        tipImage.setVisibility(View.GONE);
                    }
                }

            }
        };
        infoText = view.findViewById(R.id.info_tv);
        // For example, a telephone of "" shows the security row, and any non-empty number hides
        // it.
        user = App.getCurrentUser();
        if (user == null || user.getTelphone() == null || user.getTelphone().equals("")) {
            securityLayout.setVisibility(View.VISIBLE);
        } else {
            securityLayout.setVisibility(View.GONE);
        }
        // A null getIsSign() counts as not signed, so the tip image shows.
        if (user == null || user.getIsSign() == null || !user.getIsSign()) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.GONE);
        }
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Re-reads the user and applies the same two visibility rules each time this page becomes
        // visible, once its views exist.
        if (isVisible && securityLayout != null) {
            user = App.getCurrentUser();
            if (user == null || user.getTelphone() == null || (user.getTelphone().equals("") && securityLayout != null)) {
                securityLayout.setVisibility(View.VISIBLE);
            } else if (securityLayout != null) {
                securityLayout.setVisibility(View.GONE);
            }
            if (user == null || user.getIsSign() == null || !user.getIsSign()) {
                tipImage.setVisibility(View.VISIBLE);
            } else {
                tipImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onCreate runs before onCreateView, which needs the activity to
        // construct the receiver.
        hostActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tip image is re-evaluated on resume; the security row keeps whatever
        // onCreateView or setUserVisibleHint last set.
        user = App.getCurrentUser();
        if (user == null || user.getIsSign() == null || !user.getIsSign()) {
            tipImage.setVisibility(View.VISIBLE);
        } else {
            tipImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (rewardReceiver != null) {
            // Unregisters using getActivity() at destroy time, even though the receiver was
            // constructed with hostActivity.
            rewardReceiver.unregister(getActivity());
        }
        super.onDestroy();
    }
}
