package com.lorlelix.NoCarSickness.ESound.AudoiExtrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.AudioFormat;
import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioExtratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A file with a video track, then n bytes of audio said to be 1 s of 100 Hz mono, 16-bit where
     * pcm is set; a compressed track such as AAC's names no PCM encoding.
     */
    File file(int n, boolean pcm) throws Exception {
        File f = tmp.newFile();
        DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
        // The video track comes first, so the extractor has to seek out the audio track rather
        // than take track 0.
        ShadowMediaExtractor.addTrack(ds, MediaFormat.createVideoFormat("video/avc", 8, 8), new byte[16]);
        MediaFormat a = MediaFormat.createAudioFormat("audio/mp4a-latm", 100, 1);
        a.setLong(MediaFormat.KEY_DURATION, 1000000);
        // Without this key the code assumes 16-bit, which makes the 5 s cap 2 * 100 * 5 = 1000
        // bytes.
        if (pcm) a.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        byte[] data = new byte[n];
        // Byte i holds i, so each decoded byte should be i + 1. For example, byte 299 becomes
        // (byte) 300.
        for (int i = 0; i < n; i++) data[i] = (byte) i;
        ShadowMediaExtractor.addTrack(ds, a, data);
        return f;
    }

    byte[] decode(File f, int len) throws Exception {
        CAudioExtrator x = new CAudioExtrator();
        assertEquals(0, x.openfile(f));
        // Decoding runs on its own thread; the test waits up to 10 s for it to end.
        x.ReadThread.join(10000);
        assertNull(x.Extractor); // released at the end
        assertEquals(len, x.AudioBuffLen);
        byte[] out = new byte[len];
        // Switches the buffer from being written to being read, so get copies from the start.
        x.AudioBuff.flip();
        x.AudioBuff.get(out);
        return out;
    }

    // The audio track's samples go through its decoder into the buffer, clipped at 5 s of
    // sound; a track that names no PCM encoding is taken as 16-bit
    @Test
    public void decodesAudioTrack() throws Exception {
        // a decoder taking 64 bytes at a time, adding 1 to each
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            while (in.hasRemaining()) out.put((byte) (in.get() + 1));
        }));
        // 300 bytes is under the 1000-byte cap, so every byte comes through.
        byte[] got = decode(file(300, true), 300);
        assertEquals(1, got[0]);
        assertEquals((byte) 300, got[299]);
        // room for the 1 s it says plus 4 s: 2 * (100 + 400) bytes; the decoder's outputs past that are
        // given back, more than its buffers hold
        assertEquals(1000, decode(file(2000, false), 1000).length);
    }
}
