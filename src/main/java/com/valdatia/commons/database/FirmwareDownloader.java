/*
 * Finds, installs and downloads versioned files, either the vehicle database or one of several
 * firmware images, that are recognised by a prefix, a suffix and a fixed name length with the
 * version digits at a fixed offset. The two private constructors set that naming rule, and the
 * static factories choose between them. copyFromAssets installs the one matching bundled asset
 * into the internal directory, through a temp file, when isNewer says it beats the local copy.
 * startDownload fetches a file in the background, then on the main thread replaces the local file
 * and notifies the listener. findLocalFile, parseVersion, getLocalVersion and isNewer all use the
 * same naming rule.
 */
package com.valdatia.commons.database;

import app.obd.StringIds;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.application.StorageUtils;
import net.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FirmwareDownloader
{
	/**
	 * Chooses the download URL and file prefix for the second constructor; the switch's default
	 * branch repeats the classic settings.
	 */
	public enum FirmwareSource
	{
		classic, btle, cypress_bmw, cypress_dd
	}

	final String downloadUrl;
	final String filePrefix;
	final String fileSuffix;

	/**
	 * Naming rule shared by parseVersion, isNewer and getLocalVersion: a valid name has exactly
	 * nameLength characters, and its version is the decimal slice starting at versionOffset,
	 * versionLength characters long.
	 */
	final int nameLength;
	final int versionOffset;
	final int versionLength;

	Context context;

	DownloadListener listener;
	AsyncTask downloadTask;

	public interface DownloadListener
	{
		public void onDownloadFinished(boolean success, FirmwareDownloader downloader);
	}

	/**
	 * Database variant: the URL and prefix come from string resources, files end in "db", and a
	 * 16-character name carries a 4-digit version at index 9, so characters 9 to 12 reading "0042"
	 * give version 42.
	 */
	private FirmwareDownloader(Context context)
	{
		this.context = context;

		downloadUrl = context.getString(StringIds.databaseUrl);
		filePrefix = context.getString(StringIds.databaseFilePrefix);
		fileSuffix = "db";

		nameLength = 16;
		versionOffset = 9;
		versionLength = 4;
	}

	/**
	 * Firmware variant: names end in "dat", have 21 characters and carry a 2-digit version at
	 * index 15, so a name with "07" at indices 15 and 16 parses to 7.
	 */
	private FirmwareDownloader(Context context, FirmwareSource source)
	{
		this.context = context;

		switch (source)
		{
			case classic:
				downloadUrl = "http://download.vendor.example/version/download_firmware_and.php";
				filePrefix = "drivedeck_and";
				break;

			case btle:
				downloadUrl = "http://download.vendor.example/version/download_firmware_ios.php";
				filePrefix = "drivedeck_ios";
				break;

			case cypress_bmw:

				downloadUrl = "http://download.vendor.example/version/download_firmware_cyp.php";
				filePrefix = "drivedeck_cyp";
				break;

			case cypress_dd:

				downloadUrl = "http://download.vendor.example/version/download_firmware_cypdd.php";
				filePrefix = "drivedeck_cdd";
			
				break;

			default:

				downloadUrl = "http://download.vendor.example/version/download_firmware_and.php";
				filePrefix = "drivedeck_and";

				break;
		}

		fileSuffix = "dat";

		nameLength = 21;
		versionOffset = 15;
		versionLength = 2;
	}

	public static FirmwareDownloader forDatabase(Context context)
	{
		return new FirmwareDownloader(context);
	}

	public static FirmwareDownloader forClassic(Context context)
	{
		return new FirmwareDownloader(context, FirmwareSource.classic);
	}

	public static FirmwareDownloader forCypress(Context context, boolean bmw)
	{
		if (bmw) return new FirmwareDownloader(context, FirmwareSource.cypress_bmw);

		return new FirmwareDownloader(context, FirmwareSource.cypress_dd);
	}

	public static FirmwareDownloader forBtle(Context context)
	{
		return new FirmwareDownloader(context, FirmwareSource.btle);
	}

	/**
	 * Installs only when exactly one asset in the assets root matches prefix and suffix, its name
	 * has the expected length and it is newer than the local copy; an unreadable asset list, or
	 * zero or several matches, returns with nothing changed.
	 */
	public void copyFromAssets()
	{
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try
		{
			files = assetManager.list("");
		} catch (IOException e)
		{
		}
		if (files == null) return;

		List<String> assetsFiles = new ArrayList<String>();
		for (String file : files)
		{
			if (file.endsWith(fileSuffix) && file.startsWith(filePrefix))
			{
				assetsFiles.add(file);
			}
		}

		if (assetsFiles.size() != 1) return;
		String assetFileName = assetsFiles.get(0);

		if (assetFileName.length() != nameLength)
		{
			Log.e("test", "AssetFile falscher Name");
			return;
		}

		// The File is built only to carry the asset name, since isNewer reads nothing but the
		// name.
		if (isNewer(new File(assetFileName)))
		{
			final String internalDirName = StorageUtils.getInternalDir().getPath();

			File outFile = new File(internalDirName, assetFileName);
			// Copying to a .tmp name first leaves the installed file untouched if the copy fails,
			// and because that name no longer ends with the suffix, deleteOldFiles spares it.
			File tmpFile = new File(internalDirName, assetFileName + ".tmp");

			try (InputStream in = assetManager.open(assetFileName);
					OutputStream out = new FileOutputStream(tmpFile))
			{
				copyStream(in, out);
				out.flush();
			} catch (Exception e)
			{
				Log.e("test", "3", e);
				tmpFile.delete();
				return;
			}
			// Old versions are removed only after the copy has succeeded, and then the temp file
			// takes the final name.
			deleteOldFiles();
			tmpFile.renameTo(outFile);
		}
	}

	public void cancelDownload()
	{
		if (downloadTask != null) downloadTask.cancel(true);
	}

	/**
	 * The listener is stored on the instance and called on the main thread from onPostExecute,
	 * which AsyncTask does not run for a cancelled task, so after cancelDownload no callback
	 * arrives.
	 */
	public void startDownload(DownloadListener listener)
	{
		this.listener = listener;

		downloadTask = new AsyncTask<Void, Void, File>()
		{
			final String dir = StorageUtils.getInternalDir().getPath();

			@Override
			protected File doInBackground(Void... params)
			{
				final String tempDirectory = dir + File.separator + "temp" + File.separator;
				// The download lands in a temp subfolder, apart from the installed file, until
				// onDownloadDone moves it.
				return HttpHelper.downloadFile(downloadUrl, null, tempDirectory);
			}

			@Override
			protected void onPostExecute(File result)
			{
				onDownloadDone(result);
			}

			private void onDownloadDone(File result)
			{
				// Only the first matching local file is deleted, then the new file moves into the
				// internal directory under its own name; the success flag is true exactly when the
				// download returned a file.
				if (result != null)
				{
					File oldFile = findLocalFile();
					if (oldFile != null) oldFile.delete();
					result.renameTo(new File(dir, result.getName()));
				}

				listener.onDownloadFinished(result != null, FirmwareDownloader.this);
			}

		}.execute();
	}

	/**
	 * Returns 0 for a name of the wrong length; otherwise it parses the version slice with
	 * Integer.parseInt, which throws NumberFormatException if the slice is not all digits.
	 */
	int parseVersion(File file)
	{
		if (file.getName().length() != nameLength) return 0;
		return Integer.parseInt(file.getName().substring(versionOffset, versionOffset + versionLength));
	}

	/**
	 * Removes every matching file in the internal directory, whatever its version.
	 */
	void deleteOldFiles()
	{
		final String dir = StorageUtils.getInternalDir().getPath();

		File file = new File(dir);

		for (File f : file.listFiles())
		{
			if (f.getName().endsWith(fileSuffix) && f.getName().startsWith(filePrefix)) f.delete();
		}
	}

	/**
	 * Returns the first match in listFiles order, which File does not guarantee, or null when
	 * nothing matches.
	 */
	public File findLocalFile()
	{
		File[] localFiles = StorageUtils.getInternalDir().listFiles();

		List<File> files = new ArrayList<File>();
		for (File localFile : localFiles)
		{
			if (localFile.getName().endsWith(fileSuffix) && localFile.getName().startsWith(filePrefix))
			{
				files.add(localFile);
			}
		}

		if (files.size() > 0) return files.get(0);
		return null;
	}

	/**
	 * -1 means there is no local file, or its name has the wrong length.
	 */
	public int getLocalVersion()
	{
		final File file = findLocalFile();
		if(file == null) return -1;
		if(file.getName().length()!=nameLength) return -1;

		return parseVersion(file);
	}

	/**
	 * Reports true when there is no local file or its name has the wrong length; otherwise it
	 * compares the parsed versions strictly, so an equal version does not count as newer.
	 */
	boolean isNewer(File fileToCheck)
	{
		File localFile = findLocalFile();
		if (localFile == null) return true;

		if (localFile.getName().length() != nameLength) return true;

		return parseVersion(fileToCheck) > parseVersion(localFile);
	}

	/**
	 * Copies in 1024-byte chunks, writing only as many bytes as each read returned, until read
	 * gives -1; the caller owns and closes both streams.
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		final byte[] buf = new byte[1024];
		int i;
		while ((i = in.read(buf)) != -1)
		{
			out.write(buf, 0, i);
		}
	}
}
