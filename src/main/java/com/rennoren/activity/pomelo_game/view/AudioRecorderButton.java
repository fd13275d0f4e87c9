/*
 * Drives a MediaRecorder from touch events. Down starts recording, move updates the cancel state,
 * and up or cancel stop it and decide whether to send. The path, start time and the recording and
 * cancel flags are shared between startRecord and stopRecord.
 */
package com.rennoren.activity.pomelo_game.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.rennoren.activity.pomelo_game.util.AudioHelper;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话: records an AMR file into AudioHelper.SDPATH while the button is held. Releasing it
 * hands the length in seconds and the file's absolute path to onFinish; sliding the finger up
 * off the button, a recording under 0.6 s or a recorder that could not start ends in onCancel
 * and the file is deleted.
 */
public class AudioRecorderButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);

        void onCancel();
    }

    private static final String STR_NORMAL = "按住 说话";
    private static final String STR_RECORDING = "松开 结束";
    private static final String STR_WANT_CANCEL = "松开手指，取消发送";

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private boolean isRecording;
    private boolean isWantToCancel;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(STR_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this button.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isWantToCancel = false;
            startRecord();
            setText(STR_RECORDING);
            break;
        case MotionEvent.ACTION_MOVE:
            // 手指上滑出按钮 50dp 以上即为取消
            isWantToCancel = event.getY() < -50 * getResources().getDisplayMetrics().density;
            setText(isWantToCancel ? STR_WANT_CANCEL : STR_RECORDING);
            break;
        case MotionEvent.ACTION_UP:
            stopRecord(!isWantToCancel);
            break;
        case MotionEvent.ACTION_CANCEL:
            // A gesture taken away by a parent always discards the recording, even without an
            // upward slide.
            stopRecord(false);
            break;
        }
        return true;
    }

    private void startRecord() {
        File dir = new File(AudioHelper.SDPATH);
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".amr");
        mFilePath = file.getAbsolutePath();
        // Timing starts before prepare, so setup time counts toward the length.
        mStartTime = SystemClock.uptimeMillis();
        mRecorder = new MediaRecorder();
        try {
            file.createNewFile();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            // no microphone or no RECORD_AUDIO permission
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
        }
    }

    private void stopRecord(boolean send) {
        // The length is measured before stop() so release time is not included.
        float seconds = (SystemClock.uptimeMillis() - mStartTime) / 1000f;
        boolean ok = isRecording;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no data
                ok = false;
            }
            mRecorder.release();
            mRecorder = null;
        }
        isRecording = false;
        setText(STR_NORMAL);
        // Only a recording that would otherwise be sent gets the too-short toast. For example, 0.4
        // s shows it, deletes the file and calls onCancel.
        if (send && ok && seconds < 0.6f) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        if (send && ok) {
            if (mListener != null) {
                mListener.onFinish(seconds, mFilePath);
            }
        } else {
            // mFilePath is null only if no press has happened yet.
            if (mFilePath != null) {
                new File(mFilePath).delete();
            }
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }
}
