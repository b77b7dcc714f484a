/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone and reduces each read frame to a mean
 * absolute amplitude for a level display. The constructor starts recording at once and registers
 * the caller's listener to be notified every frame's worth of samples. getLevel reads one frame
 * into the shared buffer from the AudioRecord it is given. After destroy, start and stop do
 * nothing.
 */
package com.meltero.bearclaw;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class Mic {
    private AudioRecord record;
    private final static int AUDIO_SAMPLE_FREQ 	= 44100;
    private final static int AUDIO_BUFFER_SIZE 	= AudioRecord.getMinBufferSize(
            AUDIO_SAMPLE_FREQ,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    /**
     * getMinBufferSize returns bytes and each 16-bit sample takes two, so halving gives the buffer
     * length in samples.
     */
    private final static int FRAME_BUFFER_SIZE = AUDIO_BUFFER_SIZE / 2;
    private short[] buffer = new short[FRAME_BUFFER_SIZE];
    Mic(AudioRecord.OnRecordPositionUpdateListener posUpdateListener) {
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC,
                AUDIO_SAMPLE_FREQ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AUDIO_BUFFER_SIZE);
        this.record = ar;

        ar.setRecordPositionUpdateListener(posUpdateListener);
        // In mono one frame is one sample, so the listener fires once per full buffer of samples.
        ar.setPositionNotificationPeriod(FRAME_BUFFER_SIZE);
        ar.startRecording();
        ar.read(buffer, 0, FRAME_BUFFER_SIZE);
    }
    public void start(){
        if(record != null){
            record.startRecording();
        }
    }
    public void stop(){
        if(record != null){
            record.stop();
        }
    }
    public short getLevel(AudioRecord audioRecord){
        // Reads from the AudioRecord passed in, not the field, and overwrites the shared buffer on
        // each call.
        audioRecord.read(buffer, 0, FRAME_BUFFER_SIZE);
        return calcVuData(buffer);
    }

    private short calcVuData(short[] buf) {
        final int bufSize = buf.length;
        int wav = 0;
        try {
            for (short b: buf) {
                wav += (short) Math.abs(b);
            }
            // The sum is averaged over the whole buffer length; an ArithmeticException from a zero
            // length, or any other exception, is caught and gives a level of 0.
            wav = wav / bufSize;
        } catch (Exception e) {
            return 0;
        }
        return (short) wav;
    }
    void destroy(){
        if(record != null){
            record.stop();
            record.release();
            record = null;
        }
    }
}
