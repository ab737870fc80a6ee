/*
 * Records raw 16-bit stereo PCM from the microphone at 44100 Hz into a file, and plays such files
 * back through a streaming AudioTrack, each on its own worker thread. One shared instance holds
 * the recorder, the track, the file streams, the buffers and the volatile isRecordStart and
 * isPlayStart flags. Clearing a flag is how the stop methods, the progress runnable and new
 * requests end a worker loop. startRecording builds the recorder, starts RecordThread and posts a
 * timed progress loop, and RecordThread ends in releaseAudioRecord. playPCM stops and joins any
 * running PlayThread before creating a new track and stream for the next one.
 */
package com.telriro.commonlib.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioManager {
	// 采样率
	private final int sampleRateInHz = 44100;

	/**
	 * Called from the play thread, not from the thread that called playPCM.
	 */
	private OnAudioManagerPlayFinishListener onAudioManagerPlayFinishListener;

	/**
	 * 发送录音时的变化广播
	 */
	private OnAudioManagerRecordListener onAudioManagerRecordListener;

	/**
	 * onPlaying receives the bytes written so far and the file size in bytes, so the fraction
	 * played is index_progress divided by length.
	 */
	public interface OnAudioManagerPlayFinishListener {
		/** 开始播放 */
		void onPlayStart(int index);

		/** 播放中 index_progress 播放进度 length 总长度 */
		void onPlaying(int index, long index_progress, long length);

		/** 长度为0或读取播放完成. */
		void onPlayFinish(int index);
	}

	/**
	 * onRecording receives the elapsed milliseconds and the time limit, and onRecordingFinish
	 * receives the userToStop value at release time.
	 */
	public interface OnAudioManagerRecordListener {
		/**
		 * 录音开始
		 */
		void onRecordingStart(int index);

		/**
		 * @param length
		 *            录音进度
		 */
		void onRecording(int length, int time_length, int index);

		/**
		 * 录音结束
		 *
		 * @param flag
		 *            是否由用户停止
		 */
		void onRecordingFinish(int index, boolean flag);
	}

	/**
	 * Created lazily by getInstance, which has no synchronization.
	 */
	private static AudioManager audioManager;
	private FileOutputStream outputStream;
	private AudioRecord audioRecord; // 录音器
	private AudioTrack audioTrack;
	private FileInputStream inputStream;
	/**
	 * Volatile because the worker threads poll these flags while other threads clear them.
	 */
	private volatile boolean isRecordStart;
	private volatile boolean isPlayStart;
	/**
	 * Error paths set this true before releasing, and releaseAudioRecord resets it to false after
	 * reporting it.
	 */
	private boolean userToStop;
	private long progress; // 录音进度
	/**
	 * Shared by recording and playback, and each of them overwrites it.
	 */
	private int minBufferSize;
	private long startTime; // 开始录音时间
	/**
	 * Created in startRecording on the calling thread's Looper, so the progress runnable and the
	 * microphone toast run on that thread.
	 */
	private Handler handler;
	private byte[] recordBuf;
	private byte[] playBuf;

	//回声抑制器
	private AcousticEchoCanceler echoCanceler;

	private AudioManager() {
	}

	/**
	 * 开启回声抑制
	 */
	private void openAcousticEchoCanceler(int audioSessionId) {
		// The canceler is attached only when the platform reports support, and releaseAudioRecord
		// releases it.
		if (AcousticEchoCanceler.isAvailable()) {
			LogUtils.i("此设备支持回声消除");
			echoCanceler = AcousticEchoCanceler.create(audioSessionId);
			echoCanceler.setEnabled(true);
		}
	}

	/**
	 * Set only by startRecording and passed back to listeners; it is -1 until then.
	 */
	private int index = -1;

	public static AudioManager getInstance() {
		if (audioManager == null) {
			audioManager = new AudioManager();
		}
		return audioManager;
	}

	public int getIndex() {
		return index;
	}

	public boolean isPlay() {
		return isPlayStart;
	}

	public boolean isRecord() {
		return isRecordStart;
	}

	/**
	 * 默认播放速度原速
	 */
	public void playPCM(String pathName, int index) {
		// A speed of 1 keeps the 44100 Hz rate.
		playPCM(pathName, index, 1);
	}

	/**
	 * Clearing the flags lets running loops exit at their next check, and the thread fields are
	 * dropped without joining. Removing the listeners means later callbacks from those threads
	 * find null.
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
		audioManager.onAudioManagerPlayFinishListener = null;
		audioManager.onAudioManagerRecordListener = null;
	}

	public void setOnAudioManagerPlayListener(OnAudioManagerPlayFinishListener onAudioManagerPlayFinishListener) {
		if (this.onAudioManagerPlayFinishListener == onAudioManagerPlayFinishListener) {
			return;
		}
		this.onAudioManagerPlayFinishListener = onAudioManagerPlayFinishListener;
	}

	public void setOnAudioManagerRecordListener(OnAudioManagerRecordListener onAudioManagerRecordListener) {
		this.onAudioManagerRecordListener = onAudioManagerRecordListener;
	}

	public void setVolume(float volume) {
		if (audioTrack == null) {
			return;
		}
		// The same gain is applied to both channels, and only while the track is playing.
		if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.setStereoVolume(volume, volume);
		}

	}

	public synchronized void startRecording(final String pathName, final int time_length, final int index) {
		if (isPlayStart) {
			isPlayStart = false;
		}
		// While a record thread exists, this call acts as a stop: it clears the flag and returns
		// without starting anything.
		if (recordThread != null) {
			isRecordStart = false;
			return;
		}
		this.index = index;
		File file = new File(pathName);
		// An existing file is emptied by deleting and recreating it, and a creation failure is
		// reported as a finish with flag true.
		if (file.exists() && file.isFile()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				if (onAudioManagerRecordListener != null) {
					onAudioManagerRecordListener.onRecordingFinish(index, true);
				}
				return;
			}
		}
		// Sets isRecordStart before the thread and the runnable start, so the runnable's first
		// check passes.
		beforeStartRecord();
		try {
			if (outputStream == null) {
				outputStream = new FileOutputStream(file);
			}
			// 开启录音线程
			if (recordThread == null) {
				handler = new Handler();
				recordThread = new RecordThread(index);
				recordThread.start();
				progress = 0;
				startTime = System.currentTimeMillis();
				// 录音进度循环
				handler.postDelayed(new Runnable() {
					private final static int delayTime = 30;

					@Override
					public void run() {
						if (!isRecordStart) {
							return;
						}
						// 更新时间进度
						progress = System.currentTimeMillis() - startTime;
						if (progress <= time_length) {
							if (onAudioManagerRecordListener != null) {
								onAudioManagerRecordListener.onRecording((int) progress, time_length, index);
							}
						} else {
							isRecordStart = false;
							handler = null;
							return;
						}
						handler.postDelayed(this, delayTime);
					}
				}, 30);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (onAudioManagerRecordListener != null) {
				onAudioManagerRecordListener.onRecordingFinish(index, true);
			}
		}
	}

	/**
	 * Non-null while a worker is active, which the start methods check. The worker clears it when
	 * it finishes releasing.
	 */
	private RecordThread recordThread;
	private PlayThread playThread;

	/**
	 * Only clears the flag, so the play thread finishes its current read and write and then
	 * releases the track.
	 */
	public void stopPlay() {
		isPlayStart = false;
	}

	/**
	 * Leaves userToStop unchanged, so the finish callback reports whatever value it already holds.
	 */
	public void stopRecord() {
		isRecordStart = false;
	}

	private class PlayThread extends Thread {
		int index;
		long fileLen;
		private long currentTime = 0;

		private PlayThread(int index, long fileLen) {
			this.index = index;
			this.fileLen = fileLen;
		}

		@Override
		public void run() {
			// If the track or the stream is missing, the thread exits without any callback.
			if (audioTrack == null || inputStream == null) {
				return;
			}
			if (onAudioManagerPlayFinishListener != null) {
				onAudioManagerPlayFinishListener.onPlayStart(index);
			}
			isPlayStart = true;
			// If play() throws, the flag is cleared so the loop is skipped, while cleanup still
			// runs and onPlayFinish fires.
			try {
				audioTrack.play();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				isPlayStart = false;
				LogUtils.e("AudioTrack初始化失败");
			}
			int length = 0;
			long index_length = 0;
			while (isPlayStart) {
				try {
					// read returns -1 at the end of the file, which falls through to clear the
					// flag and end the loop.
					length = inputStream.read(playBuf, 0, playBuf.length);
					if (length > -1 && audioTrack != null) {
						audioTrack.write(playBuf, 0, length);
						audioTrack.flush();
						if (onAudioManagerPlayFinishListener != null) {
							index_length += length;
							// Progress is reported at most once per 300 ms. currentTime starts at
							// 0, so the first chunk reports immediately.
							if (System.currentTimeMillis() - currentTime > 300) {
								currentTime = System.currentTimeMillis();
								onAudioManagerPlayFinishListener.onPlaying(index, index_length, fileLen);
							}
						}
						continue;
					}
					isPlayStart = false;
				} catch (IOException e) {
					// An IOException leaves the flag set, so the loop tries the read again.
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
				playThread = null;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block makes onPlayFinish fire even if closing the stream throws.
				if (onAudioManagerPlayFinishListener != null) {
					onAudioManagerPlayFinishListener.onPlayFinish(index);
				}
			}
		}
	}

	/**
	 * 播放PCM
	 */
	public void playPCM(String pathName, int index, double speed) {
		File file = new File(pathName);
		if (!file.exists()) {
			LogUtils.e("文件不存在");
			if (onAudioManagerPlayFinishListener != null) {
				onAudioManagerPlayFinishListener.onPlayFinish(index);
			}
			return;
		}
		// 获取文件大小
		long length = file.length();
		// 创建音频播放对象
		int streamType = android.media.AudioManager.STREAM_MUSIC;  //设置流类型，不占用麦克风
		// Speed scales the sample rate: a speed of 1.5 gives 66150 Hz, so the same bytes play
		// faster.
		int samplerate = (int) (sampleRateInHz * speed); //设置采样率
		int chanelConfig = AudioFormat.CHANNEL_OUT_STEREO; //设置声道
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //设置音频编码
		int mode = AudioTrack.MODE_STREAM;
		// The old thread's cleanup nulls the shared audioTrack and inputStream, so it must finish
		// before new ones are assigned. join blocks the caller until that cleanup and its
		// onPlayFinish have run.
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
		// playBuf is sized to the track's minimum buffer, so each read fills at most one buffer's
		// worth.
		minBufferSize = AudioTrack.getMinBufferSize(samplerate, chanelConfig, audioFormat);
		audioTrack = new AudioTrack(streamType, samplerate, chanelConfig, audioFormat, minBufferSize, mode);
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
				onAudioManagerPlayFinishListener.onPlayFinish(index);
			}
			return;
		}
		if (playThread == null) {
			if (audioTrack != null) {
				playThread = new PlayThread(index, length);
				playThread.start();
			}
		}
	}

	public void stopRecord(boolean userToStop) {
		this.userToStop = userToStop;
		isRecordStart = false;
	}

	private void beforeStartRecord() {
		// An existing recorder is reused. releaseAudioRecord nulls it, so the next recording
		// builds a new one.
		if (audioRecord == null) {
			// Five times the minimum size that AudioTrack reports for this stereo 16-bit format,
			// so each read pulls a larger chunk.
			minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 5;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, // 音频源
					sampleRateInHz, // 采样频率
					AudioFormat.CHANNEL_IN_STEREO, // 音轨设置,双声道
					AudioFormat.ENCODING_PCM_16BIT, // 格式
					minBufferSize); // 录制缓冲区大小
			recordBuf = new byte[minBufferSize]; // 缓冲数组
		}
		isRecordStart = true;
	}

	/**
	 * Notifies the listener first, then stops and releases the recorder, the canceler and the file
	 * stream. It then resets the state so a new recording can start.
	 */
	private void releaseAudioRecord(int index) {
		try {
			if (onAudioManagerRecordListener != null) {
				onAudioManagerRecordListener.onRecordingFinish(index, userToStop);
			}
			if (null != audioRecord) {
				audioRecord.stop();
				audioRecord.release();// 释放资源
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
			LogUtils.e("释放录音设备资源:" + e.getMessage());
			isRecordStart = false;
			if (onAudioManagerRecordListener != null) {
				onAudioManagerRecordListener.onRecordingFinish(index, userToStop);
			}
		}
	}

	private class RecordThread extends Thread {

		int index;

		public RecordThread(int index) {
			this.index = index;
		}

		public void run() {
			isRecordStart = true;
			if (null == audioRecord) {
				LogUtils.e("audioRecord is null");
				userToStop = true;
				releaseAudioRecord(index);
				return;
			}
			// A recorder that failed to initialize is released, and it is nulled first so
			// releaseAudioRecord skips stop(). The toast is posted through the handler onto its
			// thread.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				isRecordStart = false;
				userToStop = true;
				audioRecord.release();
				audioRecord = null;
				releaseAudioRecord(index);
				if (handler != null) {
					handler.post(() -> ToastUtils.showLong("当前麦克风不可用或被别的应用占用!"));
				}
				return;
			}
			if (onAudioManagerRecordListener != null) {
				onAudioManagerRecordListener.onRecordingStart(index);
			}
			try {
				audioRecord.startRecording();
			} catch (Exception e) {
				e.printStackTrace();
				isRecordStart = false;
				userToStop = true;
				releaseAudioRecord(index);
				return;
			}
			// Ends when stopRecord, the time limit or an error clears the flag.
			while (isRecordStart && audioRecord != null) {
				// 读取录音数据，返回读取的字节数
				int bufferReadResult = audioRecord.read(recordBuf, 0, recordBuf.length);
				// Non-positive counts other than ERROR_INVALID_OPERATION are skipped without
				// ending the loop, and write failures are only logged.
				if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
					try {
						if (outputStream != null && bufferReadResult > 0) {
							outputStream.write(recordBuf, 0, bufferReadResult);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					LogUtils.e("录音数据出错");
					releaseAudioRecord(index);
					return;
				}
			}
			releaseAudioRecord(index);
		}
	}
}
