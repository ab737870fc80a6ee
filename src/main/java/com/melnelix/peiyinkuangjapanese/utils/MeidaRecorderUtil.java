/*
 * Records microphone audio to a file through one shared MediaRecorder and reports a rough loudness
 * level. startRecord reuses or creates the recorder, resets and configures it, then prepares and
 * starts it. stopRecord stops, resets and releases it and clears the field, so the next
 * startRecord builds a new recorder. updateMicStatus reads the recorder's peak amplitude while
 * recording.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

public class MeidaRecorderUtil {
    private MediaRecorder mediaRecorder;
    private static MeidaRecorderUtil meidaRecordUtil;
    private int BASE = 1;
    private int SPACE = 100;

    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Minimum capture buffer size for 8000 Hz, 16-bit PCM on the default input channel, computed
     * once when the class loads.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    private MeidaRecorderUtil() {}

    public static MeidaRecorderUtil  getInstance(){
       // Creates the shared instance lazily on the first call and returns the same one afterwards.
       if(meidaRecordUtil ==null){
           meidaRecordUtil=new MeidaRecorderUtil();
       }
        return meidaRecordUtil;
    }
    //开始录音
    public void startRecord(String outputpath,String musictype){
        if(mediaRecorder ==null){
            mediaRecorder  = new MediaRecorder();
        }
        // reset returns a reused recorder to its initial state so source, format and encoder can
        // be set again.
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//从麦克风源进行录音
        // Only "mp3" and "aac" choose a format and encoder; any other value sets neither here.
        if("mp3".equals(musictype)){
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);//设置输出格式

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        }else if("aac".equals(musictype)){
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);//设置输出格式 AAC

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        mediaRecorder.setOutputFile(outputpath);//设置输出文件
        // Failures in prepare or start are only printed, so the caller gets no sign that recording
        // did not begin.
        try {
            mediaRecorder.prepare();// 准备录音
            mediaRecorder.start();// 开始录音
        }catch (IOException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }

    }

    //停止录音
    public void stopRecord(){
        if(mediaRecorder !=null) {
            try {
                // stop can throw, for example when nothing was captured. It is caught so reset and
                // release still run.
                mediaRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }

            mediaRecorder.reset();// 恢复未初始化状态
            mediaRecorder.release();
            mediaRecorder=null;
        }
    }
    //分贝的大小更新判断
    public int updateMicStatus() {
        if(mediaRecorder != null) {
            // With BASE 1 the ratio is the raw peak amplitude since the previous read. The int
            // cast binds before the division: a peak of 1000 gives 60 dB, and 60/10-3 = 3. A peak
            // of 32767 gives about 90.3 dB, which returns 6. A peak of 0 or 1 leaves db at 0 and
            // returns -3.
            double ratio = (double) mediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1)
                db = 20 * Math.log10(ratio);
            return (int)db/10-3;
        } else {
            // Without a recorder the result is 0, which differs from the -3 returned for silence
            // while recording.
            return 0;
        }
    }
}
