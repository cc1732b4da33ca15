/*
 * Background thread that re-encodes a trip video with a dashboard drawn over every frame and
 * stores the result as a new MediaStore video. export() opens the video track and rejects sources
 * under 720 pixels high. It then builds an AVC encoder with an input surface, a decoder rendering
 * into VideoFrameRenderer's surface, a pending MediaStore entry with an MPEG-4 muxer, and an
 * optional passthrough audio track. The main loop feeds extractor samples to the decoder and
 * renders each decoded frame with overlays onto the encoder surface. It then drains encoder output
 * into the muxer and interleaves audio up to the last written video timestamp. The handler
 * receives progress percentages, 100 on success, or the negative stage code; cancel() sets a
 * volatile flag polled by the loop.
 */
package app.dashboard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.documents.DocumentEntry;
import app.gl.EncoderSurface;
import app.gl.Profiler;
import app.storage.ContentPaths;

@SuppressWarnings("all")
public class VideoExportThread extends Thread {

	Context context;
	Handler handler;

	MediaExtractor audioExtractor;
	ByteBuffer audioBuffer;
	MediaExtractor videoExtractor;
	MediaCodec decoder;
	MediaCodec encoder;
	EncoderSurface encoderSurface;
	VideoFrameRenderer renderer;
	MediaMuxer muxer;

	/**
	 * Timestamp of the last video sample written; the audio loop copies samples up to it so audio
	 * and video stay interleaved.
	 */
	long lastPresentationUs = 0l;

	MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
	/**
	 * -1 means no track; videoTrack is set once on the encoder format change, and audioTrack
	 * returns to -1 when audio runs out.
	 */
	int videoTrack = -1;
	int audioTrack = -1;

	/**
	 * Counts both video and audio bytes handed to the muxer; compared against the 4.2 GB limit on
	 * each pass.
	 */
	long bytesWritten = 0;
	int decodedCount = 0;
	int encodedCount = 0;
	int audioSampleCount = 0;
	boolean inputEos = false;
	boolean decoderEos = false;
	boolean encoderEos = false;

	/**
	 * Volatile because cancel() is called from another thread while the export loop reads it.
	 */
	volatile boolean cancelled = false;

	Profiler timers = new Profiler(new String[]{"decIN", "decOUT", "wait", "[draw]", "swap (enc in)", "enc out", "audio"});

	long startTime = 0;

	long durationUs = 0;

	/**
	 * Negative code of the current step; run() sends it on an exception, so a failure inside the
	 * main loop reports -19 and one during release reports -20.
	 */
	int stage = -10;

	ContentValues values;
	int lastProgress = 0;

	StringBuilder logBuilder = new StringBuilder();

	/**
	 * @param handler - receives progress percentages, 100 on success and a negative stage code on failure
	 */
	public VideoExportThread(Context context, ContentValues values, Handler handler) {
		setName("RenderThread");
		setPriority(Thread.MAX_PRIORITY);
		this.context = context;
		this.handler = handler;
		this.values = values;
	}

	DocumentEntry exportResult;

	private void export() {

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		TripRecorder recorder = new TripRecorder(context, values);
		values = null;

		stage = -11;
		DocumentEntry source = recorder.videoFile;
		MediaFormat inFormat = prepareVideoExtractor(source);
		if (inFormat == null) {
			handler.sendEmptyMessage(-3);
			return;
		}

		stage = -12;
		if (inFormat.getInteger(MediaFormat.KEY_HEIGHT) < 720) {
			handler.sendEmptyMessage(-2);
			return;
		}

		stage = -13;
		durationUs = inFormat.getLong(MediaFormat.KEY_DURATION);

		stage = -14;
		if (!setupEncoder(inFormat)) {
			handler.sendEmptyMessage(-4);
			return;
		}

		stage = -15;
		if (!setupDecoder(inFormat, recorder)) {
			handler.sendEmptyMessage(-5);
			return;
		}

		stage = -16;
		ContentResolver resolver = context.getContentResolver();
		Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
		ContentValues val = new ContentValues();
		val.put(MediaStore.Video.Media.TITLE, source.getParent().getName() + "_export");
		val.put(MediaStore.Video.Media.DISPLAY_NAME, source.getParent().getName() + "_export");
		val.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		val.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		val.put(MediaStore.Video.Media.IS_PENDING, 1);

		// IS_PENDING 1 keeps the entry hidden until the final update sets it to 0.
		Uri outputUri = resolver.insert(contentUri, val);
		exportResult = DocumentEntry.fromSingleUri(context, outputUri);

		stage = -17;
		try {
			// On failure the just-inserted entry is deleted and -7 is reported.
			muxer = new MediaMuxer(ContentPaths.getOutputPath(BaseApplication.getAppContext(), outputUri), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			exportResult.delete();
			handler.sendEmptyMessage(-7);
			return;
		}

		stage = -18;
		MediaFormat audioFormat = prepareAudioExtractor(source);
		if (audioFormat != null) {
			// The audio track is added before the muxer is started on the encoder's format change,
			// as MediaMuxer needs every track added before start.
			audioTrack = muxer.addTrack(audioFormat);
			audioBuffer = ByteBuffer.allocate(10 * 1024);
		}

		stage = -19;
		try {
			Thread.sleep(100l);
		} catch (InterruptedException ignored) {
		}

		long presentationUs = 0;
		startTime = System.currentTimeMillis();
		int input;

		// Timeout in microseconds for dequeue calls: the first input dequeue waits 100 000 µs,
		// after which every wait drops to 100 µs.
		int msDelay = 100000;

		// DECODE ENCODE AUDIO
		while (!cancelled) {
			// stop feeding input once about 4.2 GB have been written
			boolean overflow = bytesWritten > 4200000000l;

			if (!inputEos) {
				input = decoder.dequeueInputBuffer(msDelay);
				if (input >= 0) {
					ByteBuffer buffer = decoder.getInputBuffers()[input];
					int size = videoExtractor.readSampleData(buffer, 0);
					// At end of input or past the size limit, an empty EOS buffer is queued and
					// the extractor is released and nulled so releaseResources skips it.
					if (overflow || size < 0) {
						decoder.queueInputBuffer(input, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputEos = true;
						videoExtractor.release();
						videoExtractor = null;
					} else {
						presentationUs = videoExtractor.getSampleTime();
						int flags = videoExtractor.getSampleFlags();
						decoder.queueInputBuffer(input, 0, size, presentationUs, flags);
						videoExtractor.advance();

					}
				}
				msDelay = 100;
			}

			if (!decoderEos) {
				int output = decoder.dequeueOutputBuffer(info, msDelay);

				// without a decoded frame the next loop pass starts right away
				switch (output) {
					// These continues also skip the encoder drain and audio for this pass; once
					// decoderEos is set the whole decoder block is skipped and only the encoder
					// drains.
					case MediaCodec.INFO_TRY_AGAIN_LATER: {
						continue;
					}
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
						continue;
					}
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
						continue;
					}
					default: {
						decodedCount++;

						boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

						onDecodedFrame(info, output);

						// Zero-size outputs, such as an EOS-only buffer, are released without
						// rendering.
						boolean render = info.size != 0;
						if (render)
							renderer.setTime(info.presentationTimeUs / 1000f); //MSEC

						// Releasing with render true sends the frame to the renderer's
						// SurfaceTexture; awaitFrame then blocks until onFrameAvailable fires, so
						// renderFrame draws this frame and not an older one.
						decoder.releaseOutputBuffer(output, render);

						//START REAL RENDER
						if (render) {
							renderer.awaitFrame();
							renderer.renderFrame(info.presentationTimeUs / 1000f);

							// The encoder surface takes nanoseconds, so the microsecond timestamp
							// is multiplied by 1000.
							encoderSurface.setPresentationTime(info.presentationTimeUs * 1000l);
							encoderSurface.swapBuffers();
						}

						if (eos) {
							renderer.stopRenderer();
							// Signalling end of input on the surface encoder makes it emit EOS
							// after the frames already drawn.
							encoder.signalEndOfInputStream(); //Video

							decoderEos = true;

							decoder.release();
							decoder = null;
						}

						break;
					}
				}
			}

			//encode ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			if (!encoderEos) {
				int output = encoder.dequeueOutputBuffer(info, msDelay);
				switch (output) {
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						continue;
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						continue;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						// The format change is expected once before the first encoded output; here
						// the video track is added and the muxer started.
						if (videoTrack >= 0) {
							throw new RuntimeException("format changed twice");
						}
						MediaFormat newFormat = encoder.getOutputFormat();
						videoTrack = muxer.addTrack(newFormat);
						muxer.start();
						continue;
					default:
						if (output < 0) {
							Log.e("test", "unexpected result from encoder.dequeueOutputBuffer: " + output);
						} else {

							ByteBuffer buffer = encoder.getOutputBuffers()[output];
							if (buffer == null) {
								throw new RuntimeException("encoder return null buffer");
							}
							if (videoTrack < 0) {
								throw new RuntimeException("muxer hasn't started");
							}

							onEncodedFrame(info, output);
							encodedCount++;

							// Non-empty samples are written with offset and limit set from info,
							// then progress is reported from their timestamp.
							if (info.size != 0) {
								buffer.position(info.offset);
								buffer.limit(info.offset + info.size);
								bytesWritten += info.size;
								muxer.writeSampleData(videoTrack, buffer, info);

								encoder.releaseOutputBuffer(output, false);

								lastPresentationUs = info.presentationTimeUs;
								reportProgress(info.presentationTimeUs);
								if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
									encoderEos = true;
							} else {
								// A zero-size encoder output is accepted only with the EOS flag.
								if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
									throw new RuntimeException("0 size buffer from enc out without EOS");
								}
								encoder.releaseOutputBuffer(output, false);
								encoderEos = true;

								if (audioTrack < 0) {
									break;
								}
							}
						}

						break;
				} //endes switch
			} //endes if (!encoderEos)


			// audio up to the last video timestamp; after the video EOS one more sample
			if (audioTrack >= 0) {
				audioInfo.presentationTimeUs = audioExtractor.getSampleTime();
				// Before video EOS, each sample is written and the extractor advanced; after EOS
				// the current sample is written once without advancing. A negative read size marks
				// the end of audio and disables it for later passes.
				while (audioInfo.presentationTimeUs < lastPresentationUs || encoderEos) {
					audioSampleCount++;
					audioInfo.size = audioExtractor.readSampleData(audioBuffer, 0);
					audioInfo.presentationTimeUs = audioExtractor.getSampleTime();
					audioInfo.flags = audioExtractor.getSampleFlags();
					if (audioInfo.size >= 0) {
						onAudioSample();
						bytesWritten += audioInfo.size;
						muxer.writeSampleData(audioTrack, audioBuffer, audioInfo);
						if (!encoderEos) {
							audioExtractor.advance();
							continue;
						}
					} else {
						audioTrack = -1;
					}
					break;
				}
			}

			if (encoderEos) break;

		}

		stage = -20;

		String logFlagMessage = renderer.getLogFlagMessage();

		// Release errors are ignored only for a cancelled export.
		try {
			releaseResources();
		} catch (RuntimeException e) {
			if (!cancelled) throw e;
		}

		// The entry is published with IS_PENDING 0 even on cancel and then deleted.
		val.clear();
		val.put(MediaStore.Video.Media.IS_PENDING, 0);
		resolver.update(outputUri, val, null, null);

		if (cancelled) exportResult.delete();
		else
			handler.sendEmptyMessage(100);

		handler = null;
		context = null;

	}

	/**
	 * Each resource is null-checked and nulled after release, so a repeated call only touches what
	 * is still held. muxer.stop runs in try/finally so release happens even if stop throws, while
	 * the exception still propagates.
	 */
	private void releaseResources() {

		if (videoExtractor != null) {
			videoExtractor.release();
			videoExtractor = null;
		}
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}
		if (encoder != null) {
			encoder.release();
			encoder = null;
		}
		if (renderer != null) {
			renderer.stopRenderer();
			renderer.release();
			renderer = null;
		}
		if (encoderSurface != null) {
			encoderSurface.release();
			encoderSurface = null;
		}
		if (audioExtractor != null) {
			audioExtractor.release();
			audioExtractor = null;
		}

		if (muxer != null) {
			try {
				muxer.stop();
			} finally {
				muxer.release();
				muxer = null;
			}
		}
	}

	/**
	 * Used from run() after a failure and again in finally; the second call finds the fields
	 * nulled.
	 */
	private void releaseQuietly() {
		try {
			releaseResources();
		} catch (Exception ignored) {
		}
	}


	/**
	 * Keeps the last track whose MIME starts with "audio/" and returns null when there is none; a
	 * setDataSource failure is only logged.
	 */
	private MediaFormat prepareAudioExtractor(DocumentEntry source) {
		audioExtractor = new MediaExtractor();
		try {
			audioExtractor.setDataSource(ContentPaths.getFilePath(BaseApplication.getAppContext(), source.getUri()));
		} catch (IOException e) {
			Log.e("test", "mExtractor.setDataSource", e);
		}

		int trackCount = audioExtractor.getTrackCount();
		int track = -1;
		MediaFormat inputFormat;

		for (int i = 0; i < trackCount; i++) {
			inputFormat = audioExtractor.getTrackFormat(i);
			String mime = inputFormat.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("audio/")) {
				track = i;
			}
		}
		if (track < 0) {
			return null;
		} else {
			// GEFUNDENEN AUDIO TRACK WÄHLEN
			audioExtractor.selectTrack(track);
			return audioExtractor.getTrackFormat(track);
		}

	}

	/**
	 * The decoder outputs into the renderer's surface. In export() this runs after setupEncoder,
	 * which has already called encoderSurface.makeCurrent() before the renderer creates its GL
	 * objects.
	 */
	private boolean setupDecoder(MediaFormat inputFormat, TripRecorder recorder) {
		int videoWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
		int videoHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

		String mime = inputFormat.getString(MediaFormat.KEY_MIME);
		try {
			decoder = MediaCodec.createDecoderByType(mime);

		} catch (Exception e) {
			Log.e("test", "createDecoderByType ", e);
			return false;
		}
		renderer = new VideoFrameRenderer(context, videoWidth, videoHeight, recorder);
		// DEKODER OBERFLÄCHE SETZEN (VideoFrameRenderer), STARTEN
		decoder.configure(inputFormat, renderer.getSurface(), null, 0);
		decoder.start();
		return true;
	}

	/**
	 * Builds an AVC format at the input size: 12.5 Mbit/s for width 1920, otherwise 8 Mbit/s, with
	 * a key frame every 3 s. The input frame rate is copied when present, else 30.
	 */
	private boolean setupEncoder(MediaFormat inputFormat) {
		int outWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);

		// H.264 AVC FORMAT
		MediaFormat outputFormat = MediaFormat.createVideoFormat("video/avc", outWidth, inputFormat.getInteger(MediaFormat.KEY_HEIGHT));

		// COLOR SURFACE FÜR ENKODER SETZEN
		outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, outWidth == 1920 ? 12_500_000 : 8_000_000);
		outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
		// FRAMERATE ÜBERNEHMEN, SONST 30
		if (inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
			outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
		} else {
			outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		}

		String mime = outputFormat.getString(MediaFormat.KEY_MIME);

		try {
			encoder = MediaCodec.createEncoderByType(mime);
		} catch (Exception e) {
			Log.e("test", "createEncoderByType ", e);
			return false;
		}

		// MAX INPUT BYTE LIMIT
		outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 50000);

		try {
			encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		} catch (IllegalStateException e) {
			Log.e("test", "CONFIG", e);
			return false;
		}
		//ENCODER SURFACE SPEICHERN!
		encoderSurface = new EncoderSurface(encoder.createInputSurface());
		encoderSurface.makeCurrent();

		encoder.start();
		return true;
	}

	/**
	 * Keeps the last track whose MIME starts with "video/"; returns null when setDataSource fails
	 * or no video track exists.
	 */
	private MediaFormat prepareVideoExtractor(DocumentEntry source) {
		videoExtractor = new MediaExtractor();
		try {
			videoExtractor.setDataSource(ContentPaths.getFilePath(BaseApplication.getAppContext(), source.getUri()));
		} catch (IOException e) {
			return null;
		}

		int trackCount = videoExtractor.getTrackCount();
		int track = -1;
		MediaFormat inputFormat;

		for (int i = 0; i < trackCount; i++) {
			inputFormat = videoExtractor.getTrackFormat(i);
			String mime = inputFormat.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("video/")) {
				track = i;
			}
		}
		if (track == -1) {
			//Fehlerhaftes video
			return null;
		}

		videoExtractor.selectTrack(track);
		return videoExtractor.getTrackFormat(track);
	}

	private void onAudioSample() {

	}

	private void onDecodedFrame(MediaCodec.BufferInfo bufferInfo, int index) {

	}

	private void onEncodedFrame(MediaCodec.BufferInfo bufferInfo, int index) {

	}

	/**
	 * Example: pts 4 500 000 µs of 60 000 000 µs gives 7.5, truncated to 7; a message goes out
	 * only when the integer changes.
	 */
	private void reportProgress(long currentPts) {
		double progUs = currentPts * 100.0 / durationUs;
		int percentage = (int) progUs;
		if (lastProgress != percentage)
			handler.sendEmptyMessage(percentage);
		lastProgress = percentage;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();
		try {
			export();
		} catch (Exception e) {
			releaseQuietly();
			if (exportResult != null)
				exportResult.delete();
			Log.e("test", "VidRender ablauf() Ex", e);
			handler.sendEmptyMessage(stage);
		} finally {
			releaseQuietly();
		}
	}
}
