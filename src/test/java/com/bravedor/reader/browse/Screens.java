package com.bravedor.reader.browse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.ui.XiaoShuoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** The reader's side of the browse tests: start the app, take its steps, follow what it opens, read the screen. */
final class Screens {

    /** The main screen with its four tabs, where the start leaves the reader. */
    static XiaoShuoActivity mainScreen() {
        XiaoShuoActivity main = ServerTest.start(XiaoShuoActivity.class);
        settle();
        return main;
    }

    /** The 书库 tab of 精选; returns its book list. */
    static RecyclerView library(XiaoShuoActivity main) {
        ((TabLayout) main.findViewById(R.id.choice_tab)).getTabAt(1).select();
        settle();
        return main.findViewById(R.id.listview);
    }

    /** Taps the library's filter icon until the filter lists are there and the panel opens. */
    static Dialog openFilter(XiaoShuoActivity main) {
        waitFor(() -> {
            main.findViewById(R.id.choice_img).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    static void choose(Dialog filter, int group, String option) {
        withText(filter.findViewById(group), option).performClick();
    }

    /** The search icon of the 精选 tab. */
    static Activity searchPage(XiaoShuoActivity main) {
        main.findViewById(R.id.choice_img).performClick();
        return open(next());
    }

    /** Types the word and presses the keyboard's search key; waits for the answer when a search goes out. */
    static void search(Activity page, String word) {
        EditText box = page.findViewById(R.id.search_et);
        TextView header = page.findViewById(R.id.refresh_head_tv);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        if (!word.isEmpty()) waitFor(() -> header.getText().toString().contains("“" + word + "”"));
    }

    /** An entry of the 发现 tab. */
    static Activity fromDiscover(int entry) {
        XiaoShuoActivity main = mainScreen();
        main.mFragmentTabhost.getTabWidget().getChildTabViewAt(2).performClick();
        settle();
        main.findViewById(entry).performClick();
        return open(next());
    }

    /** Lets the main looper run (layout passes, posted work) for a moment. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
        ServerTest.waitFor(condition);
        settle();
    }

    /** The activity the app asked to start last. */
    static Intent next() {
        Intent intent = shadowOf(App.getApp()).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        return intent;
    }

    /** Starts it the way the system would. */
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = ServerTest.start(type, intent).get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Texts of the shown TextViews with one of these ids under root, top to bottom. */
    static List<String> shown(View root, int... ids) {
        List<String> texts = new ArrayList<>();
        collect(root, ids, texts);
        return texts;
    }

    private static void collect(View view, int[] ids, List<String> texts) {
        if (!view.isShown()) return;
        for (int id : ids) {
            if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), ids, texts);
        }
    }

    /** The view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list showing this text in its view with the given id. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), id).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + shown(list, id));
    }

    /** Scrolls the list to its end, where the load-more row asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        if (list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }
}
