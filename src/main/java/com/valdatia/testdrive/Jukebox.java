package com.valdatia.testdrive;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Builds 16-bit mono PCM at 8000 Hz on a worker thread and plays it through handler. handler runs
 * on the thread that created the Jukebox, which needs a Looper.
 */
public class Jukebox
{
  private final int sampleRate = 8000;
  // duration in seconds
  private int duration = 1;
  // sample array of specified duration
  // based on sample rate
  private int numSamples = duration * sampleRate;
  // a double for a sample
  private double sample[] = new double[numSamples];
  // base frequency of the sweeps
  private final double freqOfTone = 100; // hz
  // an array of bytes, in PCM format
  // holds the sound informations.
  private byte generatedSnd[] = new byte[2 * numSamples];

  Handler handler = new Handler();



  public Jukebox()
  {
    super();
  }

  public void playFz(final double fz[])
  {
    Thread thread = new Thread(new Runnable()
    {
        @Override
      public void run()
      {
        final byte snd[];
        synchronized (Jukebox.this)
        {
          genTone();
          snd = generatedSnd.clone();
        }
        handler.post(new Runnable()
        {
            @Override
          public void run()
          {
            playSound(snd);
          }
        });
      }
    });
    thread.start();
  }

  public void playFzDown(final double fz[])
  {
    Thread thread = new Thread(new Runnable()
    {
        @Override
      public void run()
      {
        final byte snd[];
        synchronized (Jukebox.this)
        {
          genDownTone();
          snd = generatedSnd.clone();
        }
        handler.post(new Runnable()
        {
            @Override
          public void run()
          {
            playSound(snd);
          }
        });
      }
    });
    thread.start();
  }

  public void playSingleFz(final double fz)
  {
    Thread thread = new Thread(new Runnable()
    {
        @Override
      public void run()
      {
        final byte snd[];
        synchronized (Jukebox.this)
        {
          getTone(fz);
          snd = generatedSnd.clone();
        }
        handler.post(new Runnable()
        {
            @Override
          public void run()
          {
            playSound(snd);
          }
        });
      }
    });
    thread.start();
  }

  // fill out the array
  void getTone(final double fz)
  {
    for (int i = 0; i < numSamples; ++i) {
      // sampleRate / fz is the period in samples. For example, fz 400 repeats every 20 samples.
      sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / fz));
    }
    // convert to 16 bit pcm sound array
    // assumes the sample buffer is normalised.
    int idx = 0;
    for (final double dVal : sample) {
      // scale to maximum amplitude
      final short val = (short) ((dVal * 32767));
      // in 16 bit wav PCM, first byte is the low order byte
      generatedSnd[idx++] = (byte) (val & 0x00ff);
      generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
    }
  }


  // fill out the array
  void genTone()
  {
    double a = 1;
    for (int i = 0; i < numSamples; ++i) {
      sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / (freqOfTone*a)));
      // The frequency rises by 100 Hz every 800 samples, i.e. every 0.1 s. a is already 2 after
      // sample 0, so the sweep runs from 200 Hz up to 1100 Hz.
      if((i % 800) == 0) a+=1;
    }

    // convert to 16 bit pcm sound array
    // assumes the sample buffer is normalised.
    int idx = 0;
    for (final double dVal : sample) {
      // scale to maximum amplitude
      final short val = (short) ((dVal * 32767));
      // in 16 bit wav PCM, first byte is the low order byte
      generatedSnd[idx++] = (byte) (val & 0x00ff);
      generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
    }
  }
  public synchronized void setTime(int i)
  {
    duration=i;
    numSamples = duration * sampleRate;
    sample = new double[numSamples];
    generatedSnd = new byte[2 * numSamples];
  }



  void genDownTone()
  {
    double a = 8;
    for (int i = 0; i < numSamples; ++i) {
      sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / (freqOfTone*a)));
      // The frequency falls by 100 Hz every 800 samples: 700 Hz in the first tenth of a second,
      // 100 Hz in the seventh.
      if((i % 800) == 0 && a > 1) a-=1;
    }

    // convert to 16 bit pcm sound array
    // assumes the sample buffer is normalised.
    int idx = 0;
    for (final double dVal : sample) {
      // scale to maximum amplitude
      final short val = (short) ((dVal * 32767));
      // in 16 bit wav PCM, first byte is the low order byte
      generatedSnd[idx++] = (byte) (val & 0x00ff);
      generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
    }
  }

  void playSound()
  {
    playSound(generatedSnd);
  }

  private void playSound(final byte snd[])
  {
    AudioTrack audioTrack;
    // an audio track object, set for static mode,
    // playback at 8000hz, 16 bit signed, mono
    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
        AudioFormat.CHANNEL_CONFIGURATION_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        snd.length, AudioTrack.MODE_STATIC);
    audioTrack.write(snd, 0, snd.length);
    audioTrack.setNotificationMarkerPosition(snd.length / 2);
    audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
    {
        @Override
      public void onMarkerReached(AudioTrack track)
      {
        track.release();
      }

        @Override
      public void onPeriodicNotification(AudioTrack track)
      {
      }
    });
    // In MODE_STATIC the data must be written before play() is called.
    audioTrack.play();
  }

}
