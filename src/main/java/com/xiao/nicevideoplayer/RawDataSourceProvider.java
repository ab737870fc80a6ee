/*
 * Serves a media asset to the ijk player as an in-memory data source. getSize reads the whole
 * descriptor stream into a byte array on its first call and returns the descriptor's length.
 * readAt copies from that array, and close releases both. readAt returns -1 until getSize has
 * loaded the bytes.
 */
package com.xiao.nicevideoplayer;

import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class RawDataSourceProvider implements IMediaDataSource {

    private AssetFileDescriptor mDescriptor;
    private byte[] mMediaBytes;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    /**
     * Reads 1024-byte chunks until the stream returns -1, keeping the whole stream in memory.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }


    @Override
    public void close() throws IOException {
        if (mDescriptor != null) {
            mDescriptor.close();
        }
        // Clearing both makes any later readAt return -1.
        mDescriptor = null;
        mMediaBytes = null;
    }

    @Override
    public long getSize() throws IOException {
        long size = mDescriptor.getLength();
        if (mMediaBytes == null) {
            mMediaBytes = readBytes(mDescriptor.createInputStream());
        }
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (mMediaBytes == null) {
            return -1;
        }

        if (position >= mMediaBytes.length) {
            return -1;
        }

        // Trims the read to the bytes remaining. Example: length 100, position 90, size 20 gives
        // size 10, copying bytes 90 to 99 and returning 10.
        if (position + size >= mMediaBytes.length) {
            size = mMediaBytes.length - (int)position;

            if (size > buffer.length)
                size = buffer.length;
        }
        System.arraycopy(mMediaBytes, (int)position, buffer, offset, size);
        return size;
    }
}
