/*
 * Decodes the first audio track of a file into one direct byte buffer of decoder output. openfile
 * opens the file with MediaExtractor and selects the first track whose MIME type starts with
 * "audio/". Decode then builds a matching MediaCodec, sizes AudioBuff from the track format and
 * starts ReadThread. The thread runs ReadFile, which feeds extractor samples into the codec and
 * copies its output into AudioBuff, and then stops and releases the codec and extractor. Stop
 * clears IsRunning so the loop ends early, then waits for that release.
 */
package com.lorlelix.NoCarSickness.ESound.AudoiExtrator;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CAudioExtrator{
    int bits;
    int numChannels;
    long samplesPerSec;
    long durationUs;

    int BytePerSample;
    MediaCodec Codec;
    MediaExtractor Extractor;
    MediaFormat SrcFormat;

    ByteBuffer AudioBuff;
    /**
     * Bytes written into AudioBuff so far; ReadFile never lets it pass TotalBuffLen, the buffer's
     * capacity.
     */
    long AudioBuffLen;
    long TotalSamples;
    long TotalBuffLen;

    public CAudioExtrator(){
    }
    /**
     * A Thread can be started only once, so each instance decodes at most one file.
     */
    Thread ReadThread= new Thread() {
        @Override
        public void run() {
            ReadFile();
            // Runs once ReadFile returns, whether at end of stream or after Stop, so the codec and
            // extractor are released on the reader thread itself.
            Codec.stop();
            Codec.release();
            Codec=null;
            SrcFormat=null;

            Extractor.release();
            Extractor=null;
        }
    };

    volatile boolean IsRunning;
    /**
     * Joining a thread that was never started returns at once, so this also returns when no audio
     * track was found.
     */
    public void Stop(){
        IsRunning=false;
        try {
            ReadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 both when decoding started and when the file has no audio track, and -1 when
     * opening the file or creating the decoder throws IOException.
     */
    public int openfile(File Src){
       try{
        return openfileImpl(Src);
       }catch (IOException e){
           e.printStackTrace();
           return  -1;
       }
    }

    int openfileImpl(File Src) throws IOException {
        Extractor = new MediaExtractor();
        Log.v("ESoundService",String.format("AMediaExtractor_new[%s]",Src.getAbsolutePath()  ));
        Extractor.setDataSource(Src.getAbsolutePath() );

        int numtracks = Extractor.getTrackCount();
        Log.v("ESoundService", String.format("AMediaExtractor_getTrackCount[%d]", numtracks));

        for (int i = 0; i < numtracks; ++i) {
            MediaFormat format= Extractor.getTrackFormat(i);
            Log.v("ESoundService", String.format("AMediaFormat_toString[%d][%s]",i,format.toString() ));

            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.substring(0,6).contentEquals("audio/")) {
                SrcFormat=format;
                Extractor.selectTrack(i);
                Decode(mime);
                return 0;
            }
        }
        // No audio track: the reader thread, which releases the extractor, never starts.
        Extractor.release();
        return 0;
    }


    void ReadFile(){

        IsRunning=true;
        boolean NotAudioEnd=true;

        while( IsRunning && NotAudioEnd ) {

            // A 1 µs timeout; a negative index means no input buffer is free yet, so the loop
            // retries without reading a sample.
            int readIndex = Codec.dequeueInputBuffer(1);
            if (readIndex < 0) {
                continue;
            }

            ByteBuffer inputBuffer = Codec.getInputBuffer(readIndex);

            int SrcPumpedLen = Extractor.readSampleData(inputBuffer, 0); //达到结尾后这个函数不会卡

            // readSampleData returns a negative count once the track is exhausted; a zero count is
            // also treated as the end.
            NotAudioEnd = (SrcPumpedLen > 0);
            Extractor.advance(); //必须放在readSampleData后面---它才是驱动机

            if( NotAudioEnd) {
                Codec.queueInputBuffer(readIndex, 0, SrcPumpedLen, 0, 0);
            }else{
                Codec.queueInputBuffer(readIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }

            while (true) {
                MediaCodec.BufferInfo bufferInfo =new MediaCodec.BufferInfo();
                int OutBuffIdx = Codec.dequeueOutputBuffer(bufferInfo, 1);

                if (OutBuffIdx < 0) {
                    // Once the end of stream is queued, waits for the decoder's last output.
                    if (NotAudioEnd || !IsRunning)
                        break;//退出这个对OutBuff取数据的goto 去再FillInBuff
                    continue;
                }

                ByteBuffer outputBuffer= Codec.getOutputBuffer(OutBuffIdx);
                if(  outputBuffer==null ){
                    Codec.releaseOutputBuffer(OutBuffIdx, true);
                    break;
                }

                // Clamps the copy so AudioBuff cannot overflow. With TotalBuffLen 100,
                // AudioBuffLen 90 and a 20-byte output, only 10 bytes are copied; the next output
                // then finds 0 bytes of room.
                int   TryWriteSiz=bufferInfo.size;
                long restSiz=TotalBuffLen- AudioBuffLen;

                if( TryWriteSiz + AudioBuffLen >=TotalBuffLen )
                    TryWriteSiz=(int)restSiz;

                // With no room left the output is released uncopied and this drain ends, while the
                // outer loop keeps feeding input until end of stream.
                if( TryWriteSiz<=0) {
                    Codec.releaseOutputBuffer(OutBuffIdx, true);
                    break;
                }

                byte[] tmpArray = new byte[TryWriteSiz];
                // The buffer's position already stands at bufferInfo.offset.
                outputBuffer.get(tmpArray, 0, TryWriteSiz);
                AudioBuff.put(tmpArray);
                AudioBuffLen+=TryWriteSiz;

                Codec.releaseOutputBuffer(OutBuffIdx, true);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    break;
            }
        }
        //EndOfStream
        Log.v("ESoundService",String.format("CMediaFile::ReadFile TotalRead:[%d][%d]",AudioBuffLen,AudioBuff.capacity()));
    }


    void Decode(String mime) throws IOException {
        Codec = MediaCodec.createDecoderByType(mime);
        // No output surface is given, so decoded data comes back in byte buffers for ReadFile to
        // copy.
        Codec.configure(SrcFormat, null, null, 0);
        Codec.start();

        {
            MediaFormat outformat = Codec.getOutputFormat();
            Log.v("ESoundService", String.format("AMediaCodec_getOutputFormat[%s]", outformat.toString()));
        }

        durationUs = SrcFormat.getLong(MediaFormat.KEY_DURATION);
        numChannels = SrcFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        samplesPerSec = SrcFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The value of KEY_PCM_ENCODING is multiplied by 8; a missing key or anything not positive
        // falls back to 16 bits.
        bits = SrcFormat.containsKey(MediaFormat.KEY_PCM_ENCODING) ? SrcFormat.getInteger(MediaFormat.KEY_PCM_ENCODING)*8 : 0;
        if( bits<=0)
            bits=16;

        numChannels = SrcFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        durationUs = SrcFormat.getLong(MediaFormat.KEY_DURATION);

        BytePerSample = bits * numChannels / 8;

        // Example: 16-bit stereo at 44100 Hz for 10 s gives BytePerSample 4, TotalSamples 441000
        // and TotalBuffLen 4 * (441000 + 176400) = 2469600 bytes.
        TotalSamples =durationUs * samplesPerSec / 1000000;
        AudioBuffLen=0;
        TotalBuffLen =BytePerSample * (TotalSamples+ samplesPerSec*4); //多留4s
        AudioBuff= ByteBuffer.allocateDirect((int) TotalBuffLen);
        Log.v("ESoundService",String.format("TotalBuffLen[%d]",TotalBuffLen));
        // Starts only after AudioBuff and its bounds are set, because ReadFile writes into them at
        // once.
        ReadThread.start();
    }
}
