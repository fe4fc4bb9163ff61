/*
 * Captures microphone audio, runs it through an FIR filter whose shape depends on ten coefficients
 * passed in the launching intent, and plays the result back on the voice-call stream. onCreate
 * turns the coefficients into three band amplitudes. The Start handler designs taps into the
 * shared filterTaps field, then launches a Record thread, which reads those taps when it sizes its
 * buffers. Stop and onPause clear the volatile isRecording flag, which ends the thread's
 * read-filter-write loop and releases the audio objects.
 */
package me.sendfiles2.dsp;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class TheApp extends Activity {

    Button bStart, bStop;
    /**
     * Stays all zeros when the intent has no coef0 extra, which gives every amplitude 50.
     */
    double[] coefs = new double[10];
    Record recordObject;
    /**
     * Three band levels: coefficients 0-2, 3-6 and 7-9, each mapped to 50 - 60c and averaged.
     */
    int[] amplitudes = new int[3];
    float[] filterTaps;
    /**
     * Starts true, so the first Start click takes the branch that always designs a fresh filter.
     * It is written by the UI thread and polled by the Record thread, hence volatile.
     */
    volatile boolean isRecording = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_app);


        if (this.getIntent().hasExtra("coef0")) {

            for (int i = 0; i < coefs.length; i++) {
                // Once coef0 is present, every key from coef0 to coef9 is read, and an absent or
                // non-numeric one makes parseDouble throw.
                coefs[i] = (Double.parseDouble(this.getIntent().getStringExtra("coef" + i)));
            }

        }


        for (int i = 0; i < 3; i++) {
            // The compound assignment truncates the running total to int after each add. For
            // example, coefficients 0.5, 0.5 and 0.5 add 20 each for 60, and the integer division
            // below gives 20.
            amplitudes[0] += 50 - coefs[i] * 60;
        }
        amplitudes[0] = amplitudes[0] / 3;
        for (int i = 3; i < 7; i++) {
            amplitudes[1] += 50 - coefs[i] * 60;
        }
        amplitudes[1] = amplitudes[1] / 4;
        for (int i = 7; i < 10; i++) {
            amplitudes[2] += 50 - coefs[i] * 60;
        }
        amplitudes[2] = amplitudes[2] / 3;




        bStart = (Button) findViewById(R.id.bStart);
        bStop = (Button) findViewById(R.id.bStop);
        bStop.setEnabled(false);
        bStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRecording = false;
                bStart.setEnabled(true);
                bStop.setEnabled(false);
                Toast.makeText(getApplicationContext(), "Stopped...", Toast.LENGTH_LONG).show();
            }
        });


        bStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bStart.setEnabled(false);
                Toast.makeText(getApplicationContext(), "Started...", Toast.LENGTH_LONG).show();

                // A false flag means an earlier session was stopped, so taps designed then are
                // reused.
                if (!isRecording) {
                    isRecording = true;
                    if (filterTaps == null) {
                        designFilter(2560);
                    }
                    startRecording();
                } else {
                    // First click after launch: the flag is still at its initial true.
                    designFilter(2560);
                    startRecording();
                }

                bStop.setEnabled(true);
            }

            private void startRecording() {


                AudioManager audio_service = (AudioManager) getSystemService(AUDIO_SERVICE);
                audio_service.setSpeakerphoneOn(false);

                audio_service.setMode(AudioManager.MODE_IN_CALL);
                // Together with MODE_IN_CALL and the voice-call stream used by Record, this routes
                // playback to the earpiece rather than the speaker.
                audio_service.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
                // The thread receives this same amplitudes array, not a copy.
                recordObject = new Record(amplitudes);

                recordObject.start();
            }

            public double[] designFilter(int fs) {

                for (int j = 0; j < amplitudes.length; j++) {
                    // Levels of zero or below become 1. For example, a coefficient of 1 maps to 50
                    // - 60 = -10, which is raised to 1.
                    if (amplitudes[j] <= 0) {
                        amplitudes[j] = 1;
                    }
                }

                // Fallback low-pass taps, kept when no ordering below matches, for example when
                // two bands are equal.
                float[] response = FIRDesignerPM.design(FilterShape.LPF, 0.4f, 0.1f, 0.1f, 1f, 0.05f, 0, amplitudes);

                // Strictly falling levels pick a low-pass, a peak in the middle band a band-pass,
                // a peak in the top band a high-pass, and a dip in the middle band (with the low
                // band at least the high) a notch.
                if (amplitudes[0] > amplitudes[1] && amplitudes[1] > amplitudes[2]) {
                    response = FIRDesignerPM.design(FilterShape.LPF, 0.4f, 0.2f, 0.1f, 10f, 0.05f, 0, amplitudes);
                } else if (amplitudes[1] > amplitudes[0] && amplitudes[1] > amplitudes[2]) {
                    response = FIRDesignerPM.design(FilterShape.BPF, 0.2f, 0.3f, 0.1f, 10f, 0.05f, 0, amplitudes);
                } else if (amplitudes[2] > amplitudes[1] && amplitudes[2] > amplitudes[0]) {
                    response = FIRDesignerPM.design(FilterShape.HPF, 0.3f, 0.0f, 0.1f, 10f, 0.05f, 0, amplitudes);
                } else if (amplitudes[2] > amplitudes[1] && amplitudes[0] > amplitudes[1]) {
                    response = FIRDesignerPM.design(FilterShape.NOTCH, 0.2f, 0.3f, 0.1f, 10f, 0.05f, 0, amplitudes);
                }

                // Must be set before startRecording, because run() sizes its history array from
                // filterTaps.length.
                filterTaps = response;

                return null;

            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Record loop after its current block, so the mic and track are released when the
        // activity leaves the foreground.
        isRecording = false;
        bStart.setEnabled(true);
        bStop.setEnabled(false);
    }

    public class Record extends Thread {

        int fs = 11025;
        int[] amp;

        public Record(int[] amp) {
            this.amp = amp;

        }

        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int buffersize = AudioRecord.getMinBufferSize(fs,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Doubles the minimum byte size. The short buffer below holds maxsize/2 samples, which
            // fills maxsize bytes of 16-bit PCM.
            int maxsize = 2 * buffersize;


            AudioRecord arec = new AudioRecord(MediaRecorder.AudioSource.MIC, fs,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, maxsize);
            AudioTrack atrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                    fs, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, maxsize,
                    AudioTrack.MODE_STREAM);

            short[] buffer = new short[maxsize / 2];

            arec.startRecording();
            atrack.play();

            // The previous block's last filter-length samples stand before each new block.
            float[] audioDataFloats = new float[filterTaps.length + buffer.length];
            float[] output = new float[buffer.length];
            short[] outputShorts = new short[buffer.length];

            while (isRecording == true) {
                arec.read(buffer, 0, maxsize / 2);

                // On the first block the moved history is all zeros, so filtering starts as if
                // silence came before it.
                System.arraycopy(audioDataFloats, buffer.length, audioDataFloats, 0, filterTaps.length);
                for (int j = 0; j < buffer.length; j++) {
                    // Scales 16-bit samples into [-1, 1); for example, -32768 becomes -1.0.
                    audioDataFloats[filterTaps.length + j] = buffer[j] / 32768.0f;
                }

                // FIR convolution, reaching back into the previous block's samples
                for (int i = 0; i < (output.length); i++) {
                    output[i] = 0;
                    for (int j = 0; j < filterTaps.length; j++) {
                        // The index ranges from 1 up to filterTaps.length + buffer.length - 1, so
                        // tap j always reads the sample j steps back.
                        output[i] += audioDataFloats[filterTaps.length + i - j] * filterTaps[j];
                    }
                }


                for (int j = 0; j < output.length; j++) {


                    // Each sample is cut to a tenth, and any still beyond ±1 is halved once. For
                    // example, 30 becomes 3, then 1.5.
                    output[j] = (float) (output[j] * 0.1);
                    if (output[j] > 1 || output[j] < -1) {


                        output[j] = (float) (output[j] * 0.5);
                    }

                    outputShorts[j] = (short) (output[j] * 32767);
                }

                // The blocking stream write, together with the blocking read, paces the loop.
                atrack.write(outputShorts, 0, buffer.length);
            }
            // Reached only once isRecording is false. The flag is checked between blocks, so the
            // block in progress finishes first.
            arec.stop();
            atrack.stop();
            arec.release();
            atrack.release();

            return;
        }
    }

}
