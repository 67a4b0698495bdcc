package com.lorlelix.NoCarSickness.ESound;

import static com.lorlelix.NoCarSickness.host.AppHost.FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CatalogFeedTest {
    static final Path DATA = Paths.get("stubs/server/data");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreData() {
        // Later tests then use the stock server data again.
        System.clearProperty("server.data");
    }

    /** Points the server at a copy of its data with this catalog (none when null). */
    void serve(String catalog) throws Exception {
        // The server data is copied into a temp folder, and only catalog.json in that copy is
        // replaced or deleted. Deleting it makes the query fail.
        Path c = AppHost.serveCopy(tmp.newFolder()).toPath().resolve("catalog.json");
        if (catalog == null)
            Files.delete(c);
        else
            Files.writeString(c, catalog);
    }

    static boolean hasImage(AppHost host, String id) {
        return ((ImageView) host.find(id)).getDrawable() != null;
    }

    static boolean shown(AppHost host, String id) {
        return host.find(id) != null && host.find(id).isShown();
    }

    // The main screen queries the server and shows the first item's texts and images.
    @Test
    public void mainScreenShowsFirstItem() throws Exception {
        AppHost host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains(FIRST), 10000);
        assertTrue(host.texts().contains("moreinfo_tips: 更多用法"));
        ImageView base = (ImageView) host.find("baseinfo_img");
        // The base info image is the packaged logo resource, checked by the resource it was
        // created from.
        assertEquals(R.drawable.logomp120, shadowOf(base.getDrawable()).getCreatedFromResId());
        // These two images arrive later than the texts, so the test waits for them.
        host.until(() -> hasImage(host, "moreinfo_img") && hasImage(host, "thumb"), 5000);
        assertFalse(shown(host, "btn_retry"));
    }

    // An errorMessage in the server's answer is shown in an alert.
    @Test
    public void serverErrorMessageShowsAlert() throws Exception {
        // The text must match catalog.json's spacing exactly; otherwise nothing is replaced and
        // the alert never appears.
        serve(Files.readString(DATA.resolve("catalog.json"))
                .replace("\"errorMessage\": \"\"", "\"errorMessage\": \"服务器维护中\""));
        AppHost host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains("message: 服务器维护中"), 10000);
        assertEquals("Dialog", host.frontName());
        assertTrue(host.texts().contains("title: 提示"));
    }

    // A failed query shows the retry button; retry queries again and shows the feed.
    @Test
    public void failedQueryShowsRetry() throws Exception {
        serve(null);
        AppHost host = new AppHost().startAgreed();
        host.until(() -> shown(host, "btn_retry"), 20000);
        assertFalse(host.texts().contains(FIRST));
        // With the property cleared, the server has its full data again, so the retry can succeed.
        System.clearProperty("server.data");
        host.waitFor(2100); // queries are at least 2 s apart
        assertTrue(host.click("btn_retry"));
        host.until(() -> host.texts().contains(FIRST), 10000);
        assertFalse(shown(host, "btn_retry"));
    }

    // The clipboard word at resume goes with the next query; the server opens es03
    // for it, and the newly enabled item is congratulated.
    @Test
    public void clipboardWordOpensItemAndIsCongratulated() throws Exception {
        AppHost host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains(FIRST), 10000);
        host.waitFor(2100); // queries are at least 2 s apart
        // The last controller on the stack is the main activity's.
        ActivityController<?> main = (ActivityController<?>) host.stack.get(host.stack.size() - 1);
        // The clipboard is set while the app is stopped, so the word is read only when it resumes.
        main.windowFocusChanged(false).pause().stop(); // the user leaves the app,
        host.setClipboard("NCS-SHARE-es03");
        main.restart().resume().windowFocusChanged(true); // copies the word and comes back
        host.until(() -> host.texts().contains("message: 恭喜刚刚开通了城市拥堵智能音乐"), 10000);
        assertTrue(host.texts().contains("title: 恭喜"));
    }

    // Rule: GetThumb/GetVideoUrl wrap an index past the list; an empty or missing list gives "".
    @Test
    public void indexWrapsAndEmptyListGivesNothing() throws Exception {
        AppHost host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains(FIRST), 10000);
        CESoundFunc f = ((MainActivity) host.frontActivity()).ESoundFunc;
        // Indexes wrap by the list's size of 3: index 3 gives index 0, and index 4 gives index 1,
        // the es02 item.
        assertEquals(f.RecyclerPLayer.GetThumb(0), f.RecyclerPLayer.GetThumb(3));
        assertEquals("http://p.example/files/img/es02.png", f.RecyclerPLayer.GetThumb(4));
        assertEquals("http://p.example/files/video/es.mp4", f.RecyclerPLayer.GetVideoUrl(4));
        assertEquals(1, f.CurrIdx);
        assertTrue(host.texts().contains("baseinfo_tips: 山路护航：弯道多时稳住节奏"));
        for (JSONArray list : new JSONArray[]{new JSONArray(), null}) {
            // MsgList is set directly to cover both an empty and a null list.
            f.MsgList = list;
            assertEquals("", f.RecyclerPLayer.GetThumb(0));
            assertEquals("", f.RecyclerPLayer.GetVideoUrl(5));
        }
    }
}
