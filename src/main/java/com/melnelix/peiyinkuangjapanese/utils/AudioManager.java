/*
 * Records microphone audio as raw 16-bit PCM into a file and plays such files back through a
 * streamed AudioTrack, each on its own worker thread, using one shared instance. The volatile
 * flags isPlayStart and isRecordStart drive both: the stop methods only clear a flag, and the
 * worker loop notices it, releases its device and stream, and reports to the listener. Recording
 * also posts a Handler tick every 30 ms that reports elapsed time and ends the recording once the
 * time limit passes. Listener callbacks carry the caller's item position and come from the worker
 * threads, the Handler's thread or the calling thread.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioManager {
    /**
     * Used as-is for recording and multiplied by the rate factor for playback.
     */
    private int sampleRateInHz = 44100;  //默认采样率
    /**
     * Shared by playback and recording: playPCM and beforeStartRecord each overwrite it and size
     * their own buffer from it when they create a device.
     */
    private int minBufferSize;

    /**
     * Written by callers and read by the PlayThread loop; volatile so that a stop issued from
     * another thread is seen by the loop.
     */
    private volatile boolean isPlayStart;
    private AudioTrack audioTrack;
    /**
     * Filled by AudioRecord reads and allocated once, when audioRecord is created in
     * beforeStartRecord.
     */
    private byte[] recordBuf;
    private PlayThread playThread;
    /**
     * Opened by playPCM only when null; PlayThread closes and clears it when its loop ends.
     */
    private FileInputStream inputStream;

    private volatile boolean isRecordStart;
    private AudioRecord audioRecord;
    /**
     * Chunk buffer for PlayThread, reallocated on every playPCM call with the new track's minimum
     * buffer size.
     */
    private byte[] playBuf;
    private RecordThread recordThread;
    private FileOutputStream outputStream;
    /**
     * Bound to the looper of the thread that calls startRecording; it runs the progress tick and
     * posts the microphone-unavailable toast.
     */
    private Handler handler;

    /**
     * startTime is the wall-clock ms when the record thread launched; progress is the elapsed ms
     * since then.
     */
    private long startTime, progress;
    private int index = -1;//当前是那个条目

    private static AudioManager audioManager;
    /**
     * Last value from calculateVolume, written by the record thread only when isNeedVolumeDB is
     * set, and read by updateMicStatus.
     */
    private double maxAmplitude;
    private AcousticEchoCanceler echoCanceler;
    private OnAudioManagerPlayFinishListener onAudioManagerPlayFinishListener;
    private OnAudioManagerRecordListener onAudioManagerRecordListener;
    /**
     * Passed as the second argument of onRecordingFinish; set by stopRecord(boolean) and failure
     * paths, and reset to false at each start and after release.
     */
    private boolean userToStop;

    private AudioManager() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AudioManager getInstance() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
        return audioManager;
    }

    public void setOnAudioManagerPlayListener(OnAudioManagerPlayFinishListener _listener) {
        // Passing the listener that is already set leaves the field unchanged.
        if (this.onAudioManagerPlayFinishListener == _listener) return;
        this.onAudioManagerPlayFinishListener = _listener;
    }

    public void setOnAudioManagerRecordListener(OnAudioManagerRecordListener _listener) {
        this.onAudioManagerRecordListener = _listener;
    }

    /**
     * Playback callbacks; position is whatever the caller passed to playPCM, echoed back
     * unchanged.
     */
    public interface OnAudioManagerPlayFinishListener {
        void onPlayStart(int position);

        void onPlaying(int position, long currentLEN, long maxLEN);

        void onPlayFinish(int position);
    }


    /**
     * Recording callbacks; onRecording receives elapsed and limit in milliseconds, and
     * onRecordingFinish receives true after stopRecord(true) or a failure.
     */
    public interface OnAudioManagerRecordListener {
        void onRecordingStart(int position);

        void onRecording(int currentTime, int maxTime, int position);

        void onRecordingFinish(int position, boolean userToStop);

    }

    /**
     * 播放录音文件
     *
     * @param filePath 录音文件路径
     */
    public void playPCM(String filePath, int position) {
        // A factor of 1 plays at the plain 44100 Hz.
        playPCM(filePath, position, 1);
    }

    /**
     * 播放录音文件
     *
     * @param filePath 录音文件路径
     * @param rate     采样率倍数
     */

    public void playPCM(String filePath, int position, double rate) {
        // A missing file is reported and onPlayFinish is called right away on the caller's thread,
        // so listeners waiting for the end are released.
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.e("文件不存在");
            GlobalUtil.sendErrorFailure(MyApplication.getAppContext(), "录音文件不存在:" + filePath, "android配音录音播放失败", true);
            //通知其他地方播放完成了
            if (onAudioManagerPlayFinishListener != null) {
                onAudioManagerPlayFinishListener.onPlayFinish(position);
            }
            return;
        }
        // Clearing the flag ends the old loop, and join waits until that thread has released its
        // track and stream, since the new ones go into the same fields; if interrupted, the
        // interrupt is restored and this call gives up.
        if (playThread != null) {
            isPlayStart = false;
            try {
                playThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            playThread = null;
        }
        long fileLen = file.length();
        // The factor scales the sample rate, e.g. rate 1.5 gives (int)(44100 * 1.5) = 66150 Hz, so
        // the same bytes play faster and higher.
        minBufferSize = AudioTrack.getMinBufferSize((int) (sampleRateInHz * rate), AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, (int) (sampleRateInHz * rate), AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        playBuf = new byte[minBufferSize];
        try {
            if (inputStream == null) {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            audioTrack.release();
            audioTrack = null;
            if (onAudioManagerPlayFinishListener != null) {
                onAudioManagerPlayFinishListener.onPlayFinish(position);
            }
            return;
        }
        // Only one PlayThread runs at a time; any earlier one was joined and cleared above.
        if (playThread == null && audioTrack != null) {
            playThread = new PlayThread(position, fileLen);
            playThread.start();
        }

    }

    /**
     * 播放线程
     */
    private class PlayThread extends Thread {
        int position;
        long fileLen;
        /**
         * Time of the last onPlaying call, used to throttle progress reports.
         */
        private long currentTime = 0;

        private PlayThread(int position, long fileLen) {
            this.position = position;
            this.fileLen = fileLen;
        }

        /**
         * Announces start, starts the track, streams file chunks until end of file or stop, then
         * releases the track and stream, and always reports onPlayFinish from the finally block.
         */
        public void run() {
            if (audioTrack == null || inputStream == null) return;
            if (onAudioManagerPlayFinishListener != null) {
                onAudioManagerPlayFinishListener.onPlayStart(position);
            }
            int len;
            // If play() throws below, the flag is cleared again, the loop is skipped and cleanup
            // runs at once.
            isPlayStart = true;
            try {
                audioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                isPlayStart = false;
                LogUtil.e("AudioTrack初始化失败");
            }
            // Counts bytes written so far against fileLen, e.g. after 3 chunks of N bytes from a
            // 10N-byte file onPlaying reports 3N of 10N.
            long lenTemp = 0;//每次读了多少
            while (isPlayStart) {
                try {
                    // read returns -1 at end of file, which ends the loop; an IOException is only
                    // logged and the loop reads again.
                    len = inputStream.read(playBuf, 0, playBuf.length);
                    if (len > -1 && audioTrack != null) {
                        audioTrack.write(playBuf, 0, len);
                        audioTrack.flush();

                        if (onAudioManagerPlayFinishListener != null) {
                            lenTemp += len;
                            // Reports at most once every 300 ms; currentTime starts at 0, so the
                            // first chunk always reports.
                            if (System.currentTimeMillis() - currentTime > 300) {
                                currentTime = System.currentTimeMillis();
                                onAudioManagerPlayFinishListener.onPlaying(position, lenTemp, fileLen);
                            }


                        }
                    } else {
                        isPlayStart = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (audioTrack != null) {
                    try {
                        audioTrack.stop();
                        audioTrack.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioTrack = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                // Cleared here so the next playPCM has no finished thread to join.
                playThread = null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (onAudioManagerPlayFinishListener != null) {
                    onAudioManagerPlayFinishListener.onPlayFinish(position);
                }
            }

        }
    }

    /**
     * 设置输出音量0~1
     */
    public void setVolume(float volume) {
        // Ignored when there is no track or it is not playing; the value is applied to both
        // channels.
        if (audioTrack == null) {
            return;
        }
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.setStereoVolume(volume, volume);//设置当前音量大小
        }
    }

    //***************录音*****************

    /**
     * 开始录音
     *
     * @param filePath 录音文件路径
     */
    public void startRecording(String filePath, final int time, final int position) {
        // Delegates with volume measuring off, so maxAmplitude is not updated.
        startRecording(filePath, time, position, false);
    }

    /**
     * 开始录音
     *
     * @param filePath 录音文件路径
     */
    public synchronized void startRecording(String filePath, final int time, final int position, boolean isNeedVolumeDB) {
        //先停止播放
        if (isPlayStart) {
            // Tells a running PlayThread to stop, without waiting for it.
            isPlayStart = false;
        }
        // With a recording thread already present, this call acts as a stop: clearing the flag
        // ends that recording and nothing new starts.
        if (recordThread != null) {
            isRecordStart = false;
            return;
        }
        userToStop = false;
        this.index = position;


        File file = new File(filePath);
        // An existing file is replaced by an empty one; if creation fails, the listener gets
        // onRecordingFinish(position, true).
        if (file.exists() && file.isFile()) {
            file.delete();//删除文件
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                GlobalUtil.sendErrorFailure(MyApplication.getAppContext(), "录音文件创建失败~", "android配音录音文件创建失败", true);
                if (onAudioManagerRecordListener != null) {
                    onAudioManagerRecordListener.onRecordingFinish(position, true);
                }
                return;
            }
        }
        // Creates the recorder if needed and sets isRecordStart before the thread and the tick
        // start, so the tick's first check sees it set.
        beforeStartRecord();
        try {
            if (outputStream == null) {
                outputStream = new FileOutputStream(file);
            }
            if (recordThread == null) {
                handler = new Handler();
                recordThread = new RecordThread(position, isNeedVolumeDB);
                recordThread.start();
                startTime = System.currentTimeMillis();
                progress = 0;
                // Every 30 ms reports elapsed time; once it passes time, clearing the flag makes
                // the record thread finish, e.g. with time 5000 the first tick after 5000 ms stops
                // it. The tick stops rescheduling once the flag is false.
                handler.postDelayed(new Runnable() {
                    private final int delayTime = 30;

                    @Override
                    public void run() {
                        if (isRecordStart) {
                            progress = System.currentTimeMillis() - startTime;
                            if (progress <= time) {
                                if (onAudioManagerRecordListener != null) {
                                    onAudioManagerRecordListener.onRecording((int) progress, time, position);
                                }
                                handler.postDelayed(this, delayTime);
                            } else {
                                isRecordStart = false;
                                handler = null;
                            }
                        }
                    }
                }, 30);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (onAudioManagerRecordListener != null) {
                onAudioManagerRecordListener.onRecordingFinish(position, true);
            }
        }

    }

    /**
     * 停止当前录音
     */
    public void stopRecord() {
        // Leaves userToStop as it is, which is false after a fresh start.
        isRecordStart = false;
    }

    /**
     * 停止当前录音 主动停止
     */
    public void stopRecord(boolean stopRecord) {
        LogUtils.i("stopRecord:" + stopRecord);
        // Recorded so releaseAudioRecord can pass it to onRecordingFinish.
        userToStop = stopRecord;
        isRecordStart = false;
    }

    /**
     * 录音前准备工作
     */
    private void beforeStartRecord() {
        if (audioRecord == null) {
            // Sized as five times the playback minimum, e.g. a minimum of B bytes gives a 5B
            // recorder buffer and recordBuf.
            minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT, AudioFormat.ENCODING_PCM_16BIT);
            minBufferSize = minBufferSize * 5;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

            recordBuf = new byte[minBufferSize];
        }
        isRecordStart = true;
    }


    /**
     * 抑制回声
     */
    private void openAcousticEchoCanceler(int audioSession) {
        // Enables the platform echo canceler on the given audio session when the device offers
        // one; releaseAudioRecord releases it.
        if (AcousticEchoCanceler.isAvailable()) {
            LogUtil.i("此设备支持回声消除");
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            echoCanceler.setEnabled(true);
        }
    }

    /**
     * 录音线程
     */
    private class RecordThread extends Thread {
        int position;
        boolean isNeedVolumeDB;

        public RecordThread(int position) {
            this.position = position;
        }

        public RecordThread(int position, boolean isNeedVolumeDB) {
            this.position = position;
            this.isNeedVolumeDB = isNeedVolumeDB;
        }

        /**
         * Validates the recorder, starts capture, copies reads into outputStream until the flag
         * clears or an invalid-operation error occurs, and ends every path through
         * releaseAudioRecord.
         */
        public void run() {
            if (audioRecord == null) {
                LogUtil.e("audioRecord is null");
                userToStop = true;
                releaseAudioRecord(position);
                return;
            }
            // An uninitialized recorder (microphone busy or unavailable) is released, reported as
            // userToStop true, and a toast is posted through the handler.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                isRecordStart = false;
                userToStop = true;
                audioRecord.release();
                audioRecord = null;
                releaseAudioRecord(position);
                if (handler != null) {
                    handler.post(() -> ToastUtil.showLong(MyApplication.getAppContext(), "当前麦克风不可用或被别的应用占用!"));
                }
                return;
            }
            if (onAudioManagerRecordListener != null) {
                onAudioManagerRecordListener.onRecordingStart(position);
            }
            try {
                isRecordStart = true;
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                isRecordStart = false;
                userToStop = true;
                releaseAudioRecord(position);
                return;
            }
            int len = 0;
            while (isRecordStart && audioRecord != null) {
                len = audioRecord.read(recordBuf, 0, recordBuf.length);
                // Measures the whole buffer, even when this read returned fewer bytes.
                if (isNeedVolumeDB) {
                    maxAmplitude = calculateVolume(recordBuf);
                }

                // Only ERROR_INVALID_OPERATION ends the loop here. The bytes actually read are
                // written to the file.
                if (AudioRecord.ERROR_INVALID_OPERATION != len) {
                    try {
                        // Other negative error codes keep the loop running but write nothing,
                        // because of the len > 0 check.
                        if (outputStream != null && len > 0) {
                            outputStream.write(recordBuf, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("录音数据出错");
                    releaseAudioRecord(position);
                    return;
                }
            }
            releaseAudioRecord(position);

        }
    }

    /**
     * Reports finish first, then stops and releases the recorder, echo canceler and output file,
     * and clears recordThread so a later startRecording can begin; if closing fails, the catch
     * clears the flag and calls onRecordingFinish.
     */
    private void releaseAudioRecord(int position) {
        try {
            if (onAudioManagerRecordListener != null) {
                onAudioManagerRecordListener.onRecordingFinish(position, userToStop);
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            recordThread = null;
            userToStop = false;
            isRecordStart = false;
        } catch (IOException e) {
            LogUtil.e("释放录音设备资源:" + e.getMessage());
            isRecordStart = false;
            if (onAudioManagerRecordListener != null) {
                onAudioManagerRecordListener.onRecordingFinish(position, userToStop);
            }
        }
    }


    /*
     *  只有在录音的时候才能获取音量大小
     * */
    public int updateMicStatus() {
        // Returns 0 whenever no recording is running.
        if (!isRecordStart) {
            return 0;
        }
        double ratio = 0;
        double db = 0;// 分贝
        if (null != audioRecord) {
            ratio = maxAmplitude;
            // Values of 1 or less give 0; e.g. 30 gives 20 * log10(30) = 29.54, then 29.54 % 20 =
            // 9.54, returned as 9, so results stay within 0 to 19.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                db = db % 20;
            }
        }

        return (int) db;
    }

    /**
     * Reads the buffer as little-endian 16-bit samples and folds negatives to magnitudes, e.g.
     * bytes 0xF0, 0xFF give 0xFFF0 = 65520, folded to 65535 - 65520 = 15. Samples 16 and 15 in
     * four bytes give 31 / 4 / 2 = 3.875, and log10(4.875) * 10 is about 6.88; the loop reads
     * buffer[i + 1], so it expects an even length.
     */
    private double calculateVolume(byte[] buffer) {
        double sumVolume = 0.0;
        double avgVolume;
        double volume;
        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);// 小端
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }

        avgVolume = sumVolume / buffer.length / 2;
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * Clears both flags so the workers stop at their next loop check, drops the thread references
     * without waiting, and removes the listeners so later callbacks from the stopping threads find
     * none.
     */
    public void release() {
        if (isPlayStart) {
            isPlayStart = false;
        }
        if (playThread != null) {
            playThread = null;
        }

        if (isRecordStart) {
            isRecordStart = false;
        }
        if (recordThread != null) {
            recordThread = null;
        }
        onAudioManagerRecordListener = null;
        onAudioManagerPlayFinishListener = null;
    }

    /**
     * Position of the latest recording, set by startRecording; -1 before the first one.
     */
    public int getIndex() {
        return index;
    }

    /**
     * PlayThread ends after its current chunk and then releases the track and stream.
     */
    public void stopPlay() {
        isPlayStart = false;
    }

    public boolean isPlay() {
        return isPlayStart;
    }

    public boolean isRecord() {
        return isRecordStart;
    }

}
