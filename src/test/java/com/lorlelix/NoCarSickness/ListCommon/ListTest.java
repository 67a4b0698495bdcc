package com.lorlelix.NoCarSickness.ListCommon;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorlelix.NoCarSickness.Common.CListBase;
import com.lorlelix.NoCarSickness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    Activity a;
    ListView lv;

    /**
     * Feed lists rows straight from a JSON string: Query does nothing, so the only rows are those
     * in MsgList.
     */
    static class Feed extends CTestDataListBase {
        Feed(ListView lv, String msgList) {
            vListBase = lv;
            MsgList = JSON.parseArray(msgList);
            InitList();
        }

        @Override
        public void Query() {
        }
    }

    /** A list 800 px high on a screen of density 2 (xhdpi). */
    void newList() {
        // xhdpi is density 2, so 100 dp is 200 px.
        RuntimeEnvironment.setQualifiers("xhdpi");
        a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        lv = new ListView(a);
        // The list is 800 px high; a row with Height -4 gets 800 / 4 = 200 px.
        root.addView(lv, new FrameLayout.LayoutParams(MATCH_PARENT, 800));
        a.setContentView(root);
    }

    void layout() {
        // Idling the main looper lets the ListView lay out its children and run posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Each of the four cell types shows its row's Data, at its Height: positive dp x density,
    // negative the list's height / -Height in pixels, zero the cell's own height.
    @Test
    public void cellsShowTheirRows() {
        newList();
        new Feed(lv, "[{MsgType:'FullImg',Height:100,Data:{URL:'http://p.example/files/img/es01.png'}},"
                + "{MsgType:'LogoTips',Height:-4,Data:{Tips:'提示',Logo:'logomp120'}},"
                + "{MsgType:'Space',Data:{}},"
                + "{MsgType:'Web',Height:50,Data:{URL:'http://www.appsite.example/w'}}]");
        layout();
        View full = lv.getChildAt(0), tips = lv.getChildAt(1), space = lv.getChildAt(2), web = lv.getChildAt(3);
        assertNotNull(full.findViewById(R.id.FullImg));
        assertEquals("提示", text(tips, R.id.Tips));
        assertNotNull(((ImageView) tips.findViewById(R.id.Logo)).getDrawable());
        // A Space row with empty Data shows a single space as its SubTitle.
        assertEquals(" ", text(space, R.id.SubTitle));
        assertEquals(a.getColor(R.color.lightgray), ((ColorDrawable) space.getBackground()).getColor());
        WebView w = web.findViewById(R.id.WebViewMain);
        assertEquals("http://www.appsite.example/w", shadowOf(w).getLastLoadedUrl());
        // FullImg 100 dp x 2 = 200 px, LogoTips 800 / 4 = 200 px, Web 50 dp x 2 = 100 px.
        assertEquals("200 200 100", full.getHeight() + " " + tips.getHeight() + " " + web.getHeight());
        assertEquals(WRAP_CONTENT, space.getLayoutParams().height);
    }

    // Clicking a row (or a FullImg cell's image) runs its Data.Func through CSystemFunc; a row
    // without Func, or of an unknown type, runs nothing.
    @Test
    public void rowClicksRunFunc() {
        newList();
        new Feed(lv, "[{MsgType:'Space',Data:{}},{MsgType:'Nope',Data:{Func:{FuncCode:400}}},"
                + "{MsgType:'Space',Data:{Func:{FuncCode:400}}},{MsgType:'FullImg',Data:{Func:{FuncCode:400}}}]");
        layout();
        // Row 0 has no Func and row 1 is of an unknown type, so only row 2 (FuncCode 400, which
        // shows a toast) counts: one toast.
        for (int i = 0; i < 3; i++)
            lv.performItemClick(lv.getChildAt(i), i, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // The FullImg image takes the click itself, so it is clicked directly rather than through
        // the list.
        lv.getChildAt(3).findViewById(R.id.FullImg).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("功能开发中,敬请期待", ShadowToast.getTextOfLatestToast());
    }

    // A row without Data shows as an empty one; a cell view reused for another row takes that
    // row's Height (zero: its own) and Func (none: no action).
    @Test
    public void reusedAndEmptyRows() {
        newList();
        new Feed(lv, "[{MsgType:'LogoTips'},{MsgType:'Web'},{MsgType:'FullImg',Height:100,Data:{Func:{FuncCode:400}}},"
                + "{MsgType:'FullImg',Data:{}}]");
        layout();
        assertEquals("", text(lv.getChildAt(0), R.id.Tips));
        // Row 2 is built from scratch, then passed back as the old view for row 3. Row 3 has no
        // Height and no Func, so the view must drop row 2's 100 dp and its action.
        View v = lv.getAdapter().getView(2, null, lv);
        assertEquals(v, lv.getAdapter().getView(3, v, lv));
        assertEquals(WRAP_CONTENT, v.getLayoutParams().height);
        v.findViewById(R.id.FullImg).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    // CListBase shows GetCount rows through the subclass's layout and holder, keeps one holder
    // per row view when the data changes, and passes item clicks on.
    @Test
    public void listBase() {
        newList();
        // Held in an array so the anonymous list can read a count changed after construction.
        int[] count = {3};
        List<Integer> holders = new ArrayList<>(), clicked = new ArrayList<>();
        CListBase<TextView> list = new CListBase<TextView>(lv) {
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) { clicked.add(pos); }
            public int GetLayoutId(int pos) { return R.layout.cell_space; }
            public int GetCount() { return count[0]; }
            public TextView CreateNewHolder(View v) { holders.add(holders.size()); return (TextView) v; }
            public void DispHolder(int pos, TextView t) { t.setText("行" + pos); }
        };
        layout();
        // One row is added; a holder is created only for the new row view, giving 3 + 1 = 4
        // holders.
        count[0] = 4;
        list.notifyDataSetChanged();
        layout();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++)
            rows.append(text(lv.getChildAt(i), R.id.SubTitle));
        assertEquals("行0行1行2行3", rows.toString());
        assertEquals(4, holders.size());
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        assertEquals(List.of(2), clicked);
    }
}
