/*
 * Copies a video track of one file and an audio track of another, sample by sample and without
 * re-encoding, into a new MPEG-4 file. createCompounder checks that both inputs exist; start then
 * opens extractors, adds both tracks to a MediaMuxer, copies video then audio and stops the muxer
 * to finish the file.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Puts a video's picture and a separate audio file together into one MP4 with the platform
 * muxer: the fallback of the FFmpeg AV mix.
 */
public class Compounder {
    private final String videoPath;
    private final String audioPath;
    private final String outPath;

    /**
     * Private so every instance comes from createCompounder, which has checked both input files.
     */
    private Compounder(String videoPath, String audioPath, String outPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outPath = outPath;
    }

    /**
     * Null when the video or the audio file is missing.
     */
    public static Compounder createCompounder(String videoPath, String audioPath, String outPath) {
        if (!new File(videoPath).isFile() || !new File(audioPath).isFile()) {
            return null;
        }
        return new Compounder(videoPath, audioPath, outPath);
    }

    /**
     * Returns "AVmix Done", or the failure.
     */
    public String start() {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            MediaFormat videoFormat = MediaCodecUtils.selectTrack(video, "video/");
            MediaFormat audioFormat = MediaCodecUtils.selectTrack(audio, "audio/");
            if (videoFormat == null || audioFormat == null) {
                return "AVmix Failed: track missing";
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks must be added before start; the indexes returned are the ones writeSampleData
            // takes.
            int videoTrack = muxer.addTrack(videoFormat);
            int audioTrack = muxer.addTrack(audioFormat);
            muxer.start();
            copy(video, muxer, videoTrack);
            copy(audio, muxer, audioTrack);
            // stop finishes the MP4; errors from it surface as RuntimeException and become the
            // failure text.
            muxer.stop();
            return "AVmix Done";
        } catch (IOException | RuntimeException e) {
            return "AVmix Failed: " + e;
        } finally {
            // Runs on every path, the early return included, so the extractors are always freed
            // and the muxer whenever it was made.
            if (muxer != null) muxer.release();
            video.release();
            audio.release();
        }
    }

    private static void copy(MediaExtractor extractor, MediaMuxer muxer, int track) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // readSampleData returns -1 at the end of the track, which ends the loop.
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            // Only the sync flag is carried over, as the key-frame flag the muxer expects.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }
}
