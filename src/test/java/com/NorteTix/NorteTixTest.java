package com.NorteTix;

import static android.bluetooth.BluetoothDevice.ACTION_FOUND;
import static android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST;
import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.EXTRA_DEVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import com.lorlelix.NoCarSickness.Common.CFuncCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NorteTixTest {
    /** Robolectric's SoundPool loads nothing from an AssetFileDescriptor: this one loads its asset path. */
    static class Pool extends SoundPool {
        /**
         * Start offsets identify each asset, since load receives only the descriptor.
         */
        final Map<Long, String> paths = new HashMap<>();
        int loads;
        Pool(AssetManager am) throws Exception {
            super(1, AudioManager.STREAM_MUSIC, 0);
            // Indexes every file under m4a/ and mp3/ by its start offset.
            for (String d : new String[]{"m4a", "mp3"})
                for (String f : am.list(d))
                    paths.put(am.openFd(d + "/" + f).getStartOffset(), d + "/" + f);
        }
        @Override
        public int load(AssetFileDescriptor afd, int priority) {
            loads++;
            // Counted so the test can check that every FileList entry was loaded once.
            return load(paths.get(afd.getStartOffset()), priority);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * setUp replaces the player singleton, so it is kept here and restored in tearDown.
     */
    final CFuncBeepPlayer saved = CFuncBeepPlayer.s_this;
    Pool pool;
    CFuncBeepPlayer p;
    final List<String> got = new ArrayList<>();
    final SocketHandler h = new SocketHandler() {
        public void RecvDataMessage(String m) {
            // "bad" throws, to show that SocketHandler contains a failing callback.
            if (m.equals("bad")) throw new IllegalStateException(m);
            got.add("recv " + m);
        }
        public void Send(int why, byte[] d) { got.add("send " + why + " " + d.length); }
        public void SockConnected() { got.add("connected"); }
        public void SockClosed() { got.add("closed"); }
        public void BTDeivcePair(Object o) { got.add("pair " + o); }
    };
    final SocketHandler2 h2 = new SocketHandler2() {
        public void RecvDataMessage(String m) { h.RecvDataMessage(m); }
        public void Send(int why, byte[] d) { h.Send(why, d); }
        public void SockConnected() { h.SockConnected(); }
        public void SockClosed() { h.SockClosed(); }
        public void BTDeivcePair(Object o) { h.BTDeivcePair(o); }
    };

    @Before
    public void setUp() throws Exception {
        pool = new Pool(app.getAssets());
        p = CFuncBeepPlayer.s_this = new CFuncBeepPlayer();
        p.soundPool = pool;
        CFuncBeepPlayer.Initialize(app);
        // Waits up to 5 s (500 × 10 ms) for the player thread to create its handler.
        for (int i = 0; p.mHdl == null && i < 500; i++) Thread.sleep(10);
        sync();
    }

    @After
    public void tearDown() {
        p.Stop();
        CFuncBeepPlayer.s_this = saved;
    }

    /** Waits until the player thread has handled all sent so far. */
    void sync() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The thread handles posts in order, so this runs only after all earlier ones.
        p.mHdl.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Plays of that cue type's sounds (of all for -1). */
    int plays(int typ) {
        int n = 0;
        for (Map.Entry<String, Integer> e : p.FileList.entrySet())
            if (typ < 0 || e.getValue() == typ) n += shadowOf(pool).getPathPlaybacks(e.getKey()).size();
        return n;
    }

    // Each cue type plays one of its own sounds; at most one cue per BeepInterval
    @Test
    public void cues() throws Exception {
        assertEquals(p.FileList.size(), pool.loads);
        for (int typ : new TreeSet<>(p.FileList.values())) {
            // Clearing NextBeepTime lifts the interval, so each type's cue plays.
            p.NextBeepTime = 0;
            p.Play(typ);
            sync();
            assertEquals(1, plays(typ));
        }
        int n = plays(-1);
        // With an interval of 1, LBake takes the slot and Begin right after it is dropped. The 1.1
        // s sleep below lets the interval pass.
        p.BeepInterval = 1;
        p.NextBeepTime = 0;
        p.Play(CFuncBeepPlayer.LBake); // no sound, but it takes the interval
        p.Play(CFuncBeepPlayer.Begin);
        sync();
        assertEquals(n, plays(-1));
        Thread.sleep(1100);
        // With beeps off, Begin stays silent while PlayCamera still plays, so the count rises by
        // exactly one.
        p.EnableBeep = false;
        p.Play(CFuncBeepPlayer.Begin);
        p.PlayCamera(); // forced: plays with beeps off
        sync();
        assertEquals(n + 1, plays(-1));
        // Two camera plays: one from the loop above and one forced.
        assertEquals(2, plays(CFuncBeepPlayer.Camera));
    }

    // CFuncCommon's screenshot gives the view's picture (a scroll view whole) with the camera cue
    @Test
    public void screenshot() throws Exception {
        View v = new View(app);
        assertNull(CFuncCommon.ShareListView(v)); // nothing drawn: no picture, no cue
        v.setBackgroundColor(Color.GREEN);
        // A 30×20 view, so its bottom-right pixel is (29, 19).
        v.layout(0, 0, 30, 20);
        Bitmap b = CFuncCommon.ShareListView(v);
        sync();
        assertEquals(Color.GREEN, b.getPixel(29, 19));
        assertEquals(1, plays(CFuncBeepPlayer.Camera));
        ScrollView s = new ScrollView(app);
        View c = new View(app);
        s.addView(c);
        s.layout(0, 0, 30, 20);
        // The child is 50 tall inside a scroll view 20 tall, and the bitmap takes the child's full
        // height.
        c.layout(0, 0, 30, 50);
        assertEquals(50, CFuncCommon.getViewBitmap(s).getHeight());
    }

    void send(String action, BluetoothDevice d) {
        app.sendBroadcast(new Intent(action).putExtra(EXTRA_DEVICE, d));
        // Idling the main looper lets the receivers handle the broadcast before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // BTDiscovery searches, bonds the named peer, confirms its pairing with the pin and hands it on
    @Test
    public void discovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BTDiscovery bt = new BTDiscovery(app, "Me", "Peer", h2, false);
        // Runs 14 s of delayed main-looper work, by which time the adapter is enabled and
        // discovering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(adapter.isEnabled() && adapter.isDiscovering());
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        shadowOf(other).setName("Other");
        // A bonded device under another name; its found and pairing broadcasts must leave no
        // trace.
        shadowOf(other).setBondState(BOND_BONDED);
        BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:00:00:00:00:01");
        // Lower-case "peer" still matches "Peer", so the name check ignores case.
        shadowOf(peer).setName("peer");
        // Makes the shadow's createBond succeed, so the peer becomes bonded on request.
        shadowOf(peer).setCreatedBond(true);
        send(ACTION_FOUND, other);
        send(ACTION_PAIRING_REQUEST, other);
        send(ACTION_FOUND, peer); // not bonded yet: it asks to bond
        assertEquals(BOND_BONDED, peer.getBondState());
        assertTrue(got.isEmpty() && adapter.isDiscovering());
        // Found again, now bonded: it is handed on and discovery stops.
        send(ACTION_FOUND, peer);
        assertEquals(Arrays.asList("pair " + peer), got);
        assertFalse(adapter.isDiscovering());
        send(ACTION_PAIRING_REQUEST, peer);
        assertTrue(shadowOf(peer).getPairingConfirmation());
        // The peer's pairing request is answered with a confirmation and the pin "2099".
        assertEquals("2099", new String(shadowOf(peer).getPin()));
        bt.Close(); // no more broadcasts
        send(ACTION_FOUND, peer);
        assertEquals(2, got.size());
        new BTDiscovery(app, "Me", "Peer", h2, true).Close(); // as the server: found under its name
        assertEquals("Me", adapter.getName());
        // As the server, the adapter is left connectable and discoverable.
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());
    }

    // SocketHandler and SocketHandler2 route each message kind to its callback, later on their looper
    @Test
    public void routing() {
        h.AsyncRecvMsg("bad"); // SocketHandler catches a failing callback
        h.AsyncRecvMsg("hi");
        h.AsyncSockConnected();
        h.AsyncSend(7, new byte[3]);
        h.AsyncBTDeivcePair("x");
        h.AsyncSockClosed();
        // The first batch of async calls is checked; each call only posts, so nothing has run yet.
        routed();
        h2.AsyncRecvMsg("hi");
        h2.AsyncSockConnected();
        h2.AsyncSend(7, new byte[3]);
        h2.AsyncBTDeivcePair("x");
        h2.AsyncSockClosed();
        // The same checks repeated for the SocketHandler2 calls.
        routed();
    }

    void routed() {
        // The Async calls only post, so nothing has run until the looper is idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Callbacks run in posting order, and the failing "bad" leaves no entry.
        assertEquals(Arrays.asList("recv hi", "connected", "send 7 3", "pair x", "closed"), got);
        got.clear();
    }
}
