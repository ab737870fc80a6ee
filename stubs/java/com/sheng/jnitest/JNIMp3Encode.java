// Stand-in for the app's LAME JNI wrapper (a native library that can't be had): encodes through jump3r, LAME's Java port.
package com.sheng.jnitest;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class JNIMp3Encode {
    /** Encodes 44100 Hz stereo 16-bit little-endian PCM to an MP3 file. */
    public static String raw2mp3(String pcmPath, String mp3Path) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(44100, 16, 2, true, false), 128,
                LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
             OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int len;
            while ((len = in.readNBytes(pcm, 0, pcm.length)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return "pcmToMp3 done";
        } catch (IOException e) {
            return "pcmToMp3 failed: " + e;
        } finally {
            encoder.close();
        }
    }
}
