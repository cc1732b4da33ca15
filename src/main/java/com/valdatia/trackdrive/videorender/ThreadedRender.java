/*
 * Runs one video export on its own thread: it loads a Track, decodes the source video onto
 * DecOutSurface2, which draws the frame with gauge overlays into the encoder's input surface,
 * encodes AVC and muxes it with the source audio into an MP4. ablauf creates extractor, encoder,
 * decoder and muxer in that order, then one loop feeds the decoder, renders each decoded frame,
 * drains encoder output into the muxer and interleaves audio up to the video time. The Handler
 * gets negative codes for setup failures, the last stepcount after an exception, and 0 to 100 as
 * progress.
 */
package com.valdatia.trackdrive.videorender;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.valdatia.trackdrive.tasks.LoadTask;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.videorender.m.EncInSurface;
import com.valdatia.trackdrive.videorender.m.ThreadProfiler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ThreadedRender extends Thread {

	static final boolean I = false;
	static final boolean S = false;

	/**
	 * The Video Rendering Thread
	 * 
	 * use start to start the Thread and the prog handler will constantly get
	 * the progress(in percent)
	 */

	Context context;

	public ThreadedRender(Context c, ContentValues cv, Handler progress) {
		this.setName("RenderThread");
		this.setPriority(Thread.MAX_PRIORITY);
		context = c;
		this.progress = progress;
		this.cv = cv;
	}

	Handler progress;
	ContentValues cv;

	/**
	 * need an extractor for the video mTrack
	 */
	MediaExtractor mExtractor;

	/** Muxer for the output file. */
	MediaMuxer mMuxer;

	/** Decoder **/
	MediaCodec mDecoder;
	DecOutSurface2 decoderOutputSurface;

	/** Encoder **/
	MediaCodec mEncoder;
	EncInSurface encoderInputSurface;

	/**
	 * Timestamp in microseconds of the last muxed video sample; audio is written only up to it
	 * until the encoder is done.
	 */
	long muxedVidTime = 0;

	static final long maxFileSize=4200000000L;
	File outfile;

	/**
	 * Returns the format of the last track whose MIME starts with video/, with that track
	 * selected, or null if the file can't be opened or has no video.
	 */
	private MediaFormat createExtraktor(File inputFile) {

		mExtractor = new MediaExtractor();

		try {
			mExtractor.setDataSource(inputFile.toString());
		} catch (IOException e) {
			return null;
		}

		int trackIndex = -1;
		for (int i = 0; i < mExtractor.getTrackCount(); i++) {
			MediaFormat format = mExtractor.getTrackFormat(i);
			if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
				trackIndex = i;
			}
		}
		if (trackIndex == -1) {
			return null;
		} else {
			mExtractor.selectTrack(trackIndex);
			return mExtractor.getTrackFormat(trackIndex);
		}
	}

	MediaExtractor mAudioExtractor;

	/**
	 * Same search for audio/ on a second extractor, so audio is read independently of the video
	 * position; null means the export has no audio track.
	 */
	private MediaFormat createAudioExtraktor(File inputFile) {
		mAudioExtractor = new MediaExtractor();

		try {
			mAudioExtractor.setDataSource(inputFile.toString());
		} catch (IOException e) {
			Log.e("test", "mExtractor.setDataSource", e);
		}

		int trackIndex = -1;
		for (int i = 0; i < mAudioExtractor.getTrackCount(); i++) {
			MediaFormat format = mAudioExtractor.getTrackFormat(i);
			if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
				trackIndex = i;
			}
		}
		if (trackIndex < 0) {
			return null;
		}
		mAudioExtractor.selectTrack(trackIndex);
		return mAudioExtractor.getTrackFormat(trackIndex);
	}

	private boolean createDecoder(MediaFormat decoderFormat, Track t) {

		int width = decoderFormat.getInteger(MediaFormat.KEY_WIDTH);
		int height = decoderFormat.getInteger(MediaFormat.KEY_HEIGHT);
		String mime = decoderFormat.getString(MediaFormat.KEY_MIME);
		try {
			mDecoder = MediaCodec.createDecoderByType(mime);
		} catch (Exception e) {
			Log.e("test", "createDecoderByType ", e);
			return false;
		}

		decoderOutputSurface = new DecOutSurface2(context, width, height, t);
		
		// Below Android M a 180-degree rotation tag is cleared from the format and the flip is
		// done when drawing; both the rotation-degrees and rotation keys are checked.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
		{
			if (decoderFormat.containsKey("rotation-degrees")
					&& decoderFormat.getInteger("rotation-degrees") == 180) {
				decoderFormat.setInteger("rotation-degrees", 0);
				decoderOutputSurface.setRotation(true);
			} else if (decoderFormat.containsKey("rotation")
					&& decoderFormat.getInteger("rotation") == 180) {
				decoderFormat.setInteger("rotation", 0);
				decoderOutputSurface.setRotation(true);
			}
		}
		
		
		// Decoded frames go to the SurfaceTexture-backed surface instead of byte buffers.
		mDecoder.configure(decoderFormat, decoderOutputSurface.getSurface(),
				null, 0);
		mDecoder.start();
		return true;
	}

	private boolean createEncoder(MediaFormat decoderFormat) {
		int width = decoderFormat.getInteger(MediaFormat.KEY_WIDTH);
		int height = decoderFormat.getInteger(MediaFormat.KEY_HEIGHT);

		MediaFormat format = MediaFormat.createVideoFormat(
				MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

		format.setInteger(
				MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

		// 8 Mbit/s, raised to 13 Mbit/s only when the width is exactly 1920.
		int bitRate = 8000000;
		if (width == 1920)
			bitRate = 13000000;
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3); // key frame every
																// 3 seconds

		if (decoderFormat.containsKey("frame-rate"))
			format.setInteger(MediaFormat.KEY_FRAME_RATE,
					decoderFormat.getInteger("frame-rate"));
		else
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		try {
			mEncoder = MediaCodec.createEncoderByType(format
					.getString(MediaFormat.KEY_MIME));
		} catch (Exception e) {
			Log.e("test", "createEncoderByType ", e);
			return false;
		}

		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 50000);

		try {
			mEncoder.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
		} catch (IllegalStateException e) {
			Log.e("test", "CONFIG", e);
			return false;
		}

		// The input surface's EGL context is made current here and stays current for the decoder's
		// renderers and every swapBuffers.
		encoderInputSurface = new EncInSurface(mEncoder.createInputSurface());
		encoderInputSurface.makeCurrent();

		mEncoder.start();

		return true;
	}

	@Override
	public void run() {
		// Any exception from ablauf triggers cleanup, ignores cleanup failure, deletes the partial
		// output and sends stepcount, so the receiver learns the last setup step reached (-10 to
		// -20).
		super.run();
		try {
			ablauf();
		} catch (Exception e) {
			try {
				cleanUpVideo();
			} catch (Exception ce) {
			}
			if (outfile != null)
				outfile.delete();
			Log.e("test", "VidRender ablauf() Ex", e);
			progress.sendEmptyMessage(stepcount);
		}

	}

	private void ablauf() {

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		// The Track is loaded synchronously on this thread, and cv is dropped once it is loaded.
		LoadTask ltask = new LoadTask(context, cv);
		Track t = ltask.startOnThread();
		cv = null;

		stepcount = -11; // Track Lesen
		File vidfile = t.loadedVidFile;

		MediaFormat videoFormat = createExtraktor(vidfile);
		if (videoFormat == null) {
			cleanUpVideo();
			progress.sendEmptyMessage(-3);
			return;
		}
		stepcount = -12; // Extraktor erstellt

		// Sources below 720 pixels high are rejected with -2 before any codec exists.
		if (videoFormat.getInteger(MediaFormat.KEY_HEIGHT) < 720) // BZW MAL IN
																	// W,H
																	// ZWISCHEN
																	// SPEICHERN
		{
			cleanUpVideo();
			progress.sendEmptyMessage(-2);
			return;
		}

		stepcount = -13; // MediaFormat von Extraktor
		duration = videoFormat.getLong(MediaFormat.KEY_DURATION);

		stepcount = -14; // Duration
		// The encoder is created before the decoder so its EGL context is current when
		// DecOutSurface2 builds its GL objects.
		if (!createEncoder(videoFormat)) {
			cleanUpVideo();
			progress.sendEmptyMessage(-4);
			return;
		}
		stepcount = -15; // Encoder erstellt

		if (!createDecoder(videoFormat, t)) {
			cleanUpVideo();
			progress.sendEmptyMessage(-5);
			return;
		}
		stepcount = -16; // Decoder erstellt


		// OUT FILE
		outfile = new File(vidfile.getParentFile().getParentFile(),
				vidfile.getParentFile().getName() + "_export.mp4");
		// A source at A/B/in.mp4 is exported to A/B_export.mp4, replacing an earlier export.
		if (outfile.exists())
			outfile.delete();

		stepcount = -17; // gibt outputfile
		try {
			mMuxer = new MediaMuxer(outfile.toString(),
					MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			cleanUpVideo();
			progress.sendEmptyMessage(-7);
			return;
		}

		stepcount = -18; // muxer initialized

		// The audio track is added before the muxer starts, as MediaMuxer requires; the video
		// track is added later, when the encoder reports its output format.
		MediaFormat audioFormat = createAudioExtraktor(vidfile);

		if (audioFormat != null) {
			muxerAudioTrackIndex = mMuxer.addTrack(audioFormat);
			int size = 10240;
			audioBuffer = ByteBuffer.allocate(size);
		}

		stepcount = -19; // Audio init

		try {
			this.sleep(100);
		} catch (InterruptedException e) {
		}

		starttime = System.currentTimeMillis();

		// long wait for the first input buffer, short waits afterwards
		int timeout_us = 100000;

		// Each pass feeds the decoder, takes one decoder output, drains one encoder output and
		// copies audio; a continue in an earlier stage skips the later ones for that pass.
		while (!abort) {
			// Feed more data to the decoder.
			if (!exDone) {

				int inputBufIndex = mDecoder.dequeueInputBuffer(timeout_us);
				// After the first dequeue the timeout drops to 100 µs for all codec calls, so the
				// loop polls.
				timeout_us = 100;
				if (inputBufIndex >= 0) {
					ByteBuffer buffer = mDecoder.getInputBuffers()[inputBufIndex];

					int sampleSize = mExtractor.readSampleData(buffer, 0);
					// A negative size means the source is exhausted: an empty EOS buffer is queued
					// and the video extractor is released, so no further input is fed.
					if (sampleSize < 0) {
						// End of Stream
						mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					} else {
						long presentationTimeUs = mExtractor.getSampleTime();
						int sampleFlags = mExtractor.getSampleFlags();
						mDecoder.queueInputBuffer(inputBufIndex, 0,
								sampleSize, presentationTimeUs, sampleFlags);
						mExtractor.advance();
					}
					if (sampleSize < 0) {
						// End of Stream
						exDone = true;
						mExtractor.release();
						mExtractor = null;

					}
				}
			}

			if (!decDone) {
				int outputBufIndex = mDecoder.dequeueOutputBuffer(info, timeout_us);
				if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
					continue;
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// this happens before the first frame is returned
					continue;
				} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					continue;
				} else { // dann decode und warte bis frame rendered

					decodeCount++;
					// Empty buffers, such as an EOS-only one, are released unrendered and nothing
					// is drawn for them.
					boolean doRender = (info.size != 0); // if you dont want to
															// render when
															// payload
															// is empty
					logDECString(info, outputBufIndex);

					// Frame time is passed in milliseconds, e.g. 1,500,000 µs becomes 1500 ms;
					// startDrawing must come before releaseOutputBuffer renders the frame.
					if (doRender)
						decoderOutputSurface.startDrawing(info.presentationTimeUs / 1000f); // sendet
																			// CalcLog
																			// und
																			// BMPzeichnen
																			// los
																			// -
																			// dannach
																			// kann
																			// direkt
																			// mit
																			// restl.
																			// textur
																			// gemacht
																			// werden
					// durch DecOutput Render werden nun die Req Vals
					// gecalc
					mDecoder.releaseOutputBuffer(outputBufIndex, doRender);

					if (doRender) // wenn payload -> draw video
					{
						decoderOutputSurface.awaitNewImage(); // warte auf dec
																// output render
						decoderOutputSurface.drawImage(info.presentationTimeUs / 1000f);

						// The encoder surface takes nanoseconds, so microseconds are multiplied by
						// 1000; swapBuffers then submits the composed frame to the encoder.
						encoderInputSurface.setPresentationTime(info.presentationTimeUs * 1000);
						encoderInputSurface.swapBuffers();
					}
					// Decoder EOS ends the encoder's input, which later yields an EOS buffer on
					// the encoder output.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) // falls
																					// EOS
																					// des
																					// Dec
					{
						decoderOutputSurface.done();
						mEncoder.signalEndOfInputStream();
						decDone = true;
						mDecoder.release();
						mDecoder = null;
					}

				}
			}
			if (!encDone) {

				int encoderStatus = mEncoder.dequeueOutputBuffer(info, timeout_us);

				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
					continue;
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					continue;
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The output format arrives once; only then can the video track be added and
					// the muxer started, and a second report throws.
					if (!(muxervideoTrackIndex < 0))
						throw new RuntimeException("format changed twice");
					MediaFormat newFormat = mEncoder.getOutputFormat();

					// now that we have the Magic Goodies, start the muxer
					muxervideoTrackIndex = mMuxer.addTrack(newFormat);
					mMuxer.start();
					continue;
				} else if (encoderStatus < 0)
					Log.e("test",
							"unexpected result from encoder.dequeueOutputBuffer: "
									+ encoderStatus);
				else // encoderStatus >= 0 GOOOOD
				{
					ByteBuffer encodedData = mEncoder.getOutputBuffers()[encoderStatus];

					if (encodedData == null)
						throw new RuntimeException("encoder return null buffer");
					// Data arriving before the format change cannot be written since the muxer has
					// not started.
					if (muxervideoTrackIndex < 0)
						throw new RuntimeException("muxer hasn't started");

					logENCString(info, encoderStatus);
					encodeCount++;

					// Only offset..offset+size is written; its timestamp becomes the audio limit
					// and drives progress.
					if (info.size != 0) {
						encodedData.position(info.offset);
						encodedData.limit(info.offset + info.size);

						totalByteOut += info.size;

						mMuxer.writeSampleData(muxervideoTrackIndex,
								encodedData, info);
						mEncoder.releaseOutputBuffer(encoderStatus, false);

						muxedVidTime = info.presentationTimeUs;
						progressCheck(info.presentationTimeUs);
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							encDone = true;
							// Without audio the loop ends at encoder EOS; with audio it goes on to
							// flush the remaining audio first.
							if (muxerAudioTrackIndex < 0)
								break;
						}
					} else {
						// A zero-size encoder buffer is accepted only as the EOS marker.
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
							throw new RuntimeException(
									"0 size buffer from enc out without EOS");
						mEncoder.releaseOutputBuffer(encoderStatus, false);
						encDone = true;
						if (muxerAudioTrackIndex < 0)
							break;
					}
				}
			}
			if (muxerAudioTrackIndex >= 0) {
				audioBufferInfo.presentationTimeUs = mAudioExtractor
						.getSampleTime();
				// Audio is copied while earlier than the last muxed video sample, or all of it
				// once the encoder is done; with video at 2,000,000 µs, a sample at 1,980,000 is
				// written and one at 2,010,000 waits for a later pass.
				while (encDone
						|| audioBufferInfo.presentationTimeUs < muxedVidTime) {
						audioCount++;
						audioBufferInfo.size = mAudioExtractor.readSampleData(
								audioBuffer, 0);
						audioBufferInfo.presentationTimeUs = mAudioExtractor
								.getSampleTime();
						audioBufferInfo.flags = mAudioExtractor
								.getSampleFlags();

						// Negative size means audio is exhausted; the index set to -1 stops audio
						// handling, so encoder EOS alone ends the loop.
						if (audioBufferInfo.size < 0) // hier anfassen fuer bug
														// mit fehlender audio
														// spur
						{
							muxerAudioTrackIndex = -1;
							break;
						}
						logAudioString();
						totalByteOut += audioBufferInfo.size;

						mMuxer.writeSampleData(muxerAudioTrackIndex,
								audioBuffer, audioBufferInfo);
						mAudioExtractor.advance();
					}
				// Once the encoder is done, the audio above has been read to its end, so the loop
				// exits.
				if (encDone)
					break;
			}
		}

		stepcount = -20; // decoding done

		decoderOutputSurface.getProfString();
		try {
			// A cleanup error fails the export unless it was aborted.
			cleanUpVideo();
		} catch (Exception e) {
			if (!abort)
				throw new RuntimeException(e);
		}

		// On abort the output is deleted; otherwise 100 is sent and the file is handed to the
		// media scanner so it enters the media store.
		if (abort) {
			outfile.delete();
		} else {
			progress.sendEmptyMessage(100);
			MediaScannerConnection.scanFile(context,
					new String[] { outfile.getPath() }, null, null);
		}
		progress = null;
		context = null;
		return;

	}

	/**
	 * Called from another thread; abort is volatile so the loop sees the change at its next check.
	 */
	public void setAbort() {
		abort = true;
	}

	/**
	 * Releases whatever exists, codecs before the surfaces, muxer last. Muxer release runs in
	 * finally, so it happens even if stop throws, and that exception still reaches the caller.
	 */
	private void cleanUpVideo() {
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
		if (mDecoder != null) {
			mDecoder.release();
			mDecoder = null;
		}

		if (mEncoder != null) {
			mEncoder.release();
			mEncoder = null;
		}
		if (decoderOutputSurface != null) {
			decoderOutputSurface.done();
			decoderOutputSurface.release();
			decoderOutputSurface = null;
		}
		if (encoderInputSurface != null) {
			encoderInputSurface.release();
			encoderInputSurface = null;
		}

		if (mAudioExtractor != null) {
			mAudioExtractor.release();
			mAudioExtractor = null;
		}
		if (mMuxer != null) {
			try {
				mMuxer.stop();
			} finally {
				mMuxer.release();
				mMuxer = null;
			}
		}

	}

	private void logDECString(MediaCodec.BufferInfo info, int outputBufIndex) {
	}

	private void logENCString(MediaCodec.BufferInfo info, int encoderStatus) {
	}

	private void logAudioString() {
	}

	long duration = 0; // zum progress berechnen

	/**
	 * Percent of duration, e.g. 45,000,000 µs of 90,000,000 gives 50; a message is sent only when
	 * the value changes.
	 */
	private void progressCheck(long prnTime_us) {
		int prog = (int) (prnTime_us * 100.0 / duration);
		if (lastProgress != prog)
			progress.sendEmptyMessage(prog);
		lastProgress = prog;
	}

	ByteBuffer audioBuffer;
	/**
	 * Each flag marks a stage as finished so the loop stops calling into its released objects.
	 */
	boolean exDone = false;
	boolean decDone = false;
	boolean encDone = false;

	/**
	 * -1 until the muxer has the track; the audio index also returns to -1 when audio runs out.
	 */
	int muxervideoTrackIndex = -1;

	int muxerAudioTrackIndex = -1;

	MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

	long totalByteOut = 0;
	int decodeCount = 0;
	int encodeCount = 0;
	int audioCount = 0;
	
	volatile boolean abort = false;

	ThreadProfiler prof = new ThreadProfiler(new String[] { "decIN", "decOUT",
			"wait", "[draw]", "swap", "enc", "audio" });

	long starttime = 0;

	/**
	 * Last setup step reached, sent by run as the failure code; starts at -10 and is -20 once the
	 * loop ends.
	 */
	int stepcount = -10;
	int lastProgress = 0;

	StringBuilder sb = new StringBuilder();

}
