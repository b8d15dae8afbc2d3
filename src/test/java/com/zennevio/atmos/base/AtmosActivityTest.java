/*
 * Checks under Robolectric that an AtmosActivity subclass has its setup hooks called in a fixed
 * order. It also checks that the title text appears in a shown view, and that clicking the view
 * found by its back content description finishes the activity. ListActivity appends each hook's
 * name to calls as it runs. The test compares that list with the expected order after a full
 * setup.
 */
package com.zennevio.atmos.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The template runs its hooks in order and shows titleText in a title bar whose arrow finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtmosActivityTest {

    /**
     * Uses a platform list-item layout as its content, so findViews has a known TextView to look
     * up.
     */
    public static class ListActivity extends AtmosActivity {
        final List<String> calls = new ArrayList<>();
        TextView tvText;

        @Override
        protected int getContentView() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected String titleText() {
            return "下载文件";
        }

        @Override
        protected void afterSetContentView(Bundle savedInstanceState) {
            // Each overriding hook calls super so the base work still happens; only the order of
            // the recorded names is checked.
            super.afterSetContentView(savedInstanceState);
            calls.add("afterSetContentView");
        }

        @Override
        protected void initImmersionBar() {
            super.initImmersionBar();
            calls.add("initImmersionBar");
        }

        @Override
        protected void findViews() {
            tvText = findViewById(android.R.id.text1);
            calls.add("findViews");
        }

        @Override
        protected void setListeners() {
            calls.add("setListeners");
        }

        @Override
        protected void initData(Intent intent) {
            // Records the intent's "k" extra, which the test sets to "v", showing initData
            // receives the launching intent.
            calls.add("initData " + intent.getStringExtra("k"));
        }
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text; null if
     * none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void hooksRunInOrderAndTitleBarShowsTitle() {
        // setup() drives create, start, resume and visible, so every hook has run before the
        // asserts.
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("k", "v")).setup().get();

        assertEquals(List.of("afterSetContentView", "initImmersionBar", "findViews", "setListeners", "initData v"), activity.calls);
        assertNotNull(activity.tvText);
        TextView title = findText(activity.getWindow().getDecorView(), "下载文件");
        assertNotNull(title);
        assertTrue(title.isShown());

        ArrayList<View> back = new ArrayList<>();
        // The back arrow is found by its content description. get(0) throws, failing the test, if
        // no view has it.
        activity.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
