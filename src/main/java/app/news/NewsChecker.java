/*
 * Fetches news text files into the app's data directory and shows them. checkForNews runs at most
 * once per 12 hours: it records the time and downloads on a background AsyncTask, posting the
 * language, a product flag and the current file's version. Once a new file arrives, older news
 * files are deleted. check shows the first stored news file in a NewsPopup when its version is
 * above the last shown version kept in MiscPrefs.
 */
package app.news;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.application.BaseApplication;
import app.prefs.PrefRegistry;
import net.HttpHelper;

public class NewsChecker {
	Context context;

	AsyncTask task;

	public NewsChecker(Context context) {
		this.context = context;
	}

	private boolean isRecent() {
		// 12 * 60 * 60 * 1000 is 43,200,000 ms. A check stamped 13 hours ago is older than that,
		// so this returns false and a new fetch may start.
		if (PrefRegistry.MiscPrefs.dailyCheck.getValue() < System.currentTimeMillis()
				- (12 * 60 * 60 * 1000))
			return false;

		return true;
	}

	private void showNews(File f) {
		String content = "";
		StringBuilder contentBuilder = new StringBuilder();

		BufferedReader input = null;
		try {
			input = new BufferedReader(new InputStreamReader(
					new FileInputStream(f), "iso-8859-1"));
			String line = null; // not declared within while loop

			while ((line = input.readLine()) != null) {
				contentBuilder.append(line).append('\n');
			}
		} catch (Exception e1) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		content = contentBuilder.toString();

		// The version is recorded before the popup opens, so shouldShow will not offer this file
		// again.
		PrefRegistry.MiscPrefs.lastNewsShown.setValue(this.getFileVersion(f));

		Log.v("test", "zeige NewsPopup");
		NewsPopup np = new NewsPopup(context, content);
		np.show();

	}

	private File findNewsFile() {
		String docRoot = BaseApplication.getAppContext().getApplicationInfo().dataDir;

		File dir = new File(docRoot);
		File[] files = dir.listFiles();

		ArrayList<File> po = new ArrayList<File>();

		// Only names ending in _NEWS.txt count, and the first one in listFiles order, which is not
		// sorted, is used.
		for (File file : files) {
			if (file.getName().endsWith("_NEWS.txt"))
				po.add(file);
		}

		if (po.size() > 0)
			return po.get(0);
		else
			return null;
	}

	private String getLanguageCode() {
		// Only the first two letters of the default locale's language are compared; codes other
		// than DE, EN, ES or IT fall back to EN.
		String b = Locale.getDefault().getLanguage().substring(0, 2)
				.toUpperCase();
		if (b.equals("DE") || b.equals("EN") || b.equals("ES") || b.equals("IT"))
			return b;
		else
			return "EN";
	}

	private String getFileVersion(File f) {
		if (f == null)
			return "0";
		String a = f.getName();
		// The version is the third underscore-separated part: A_B_7_NEWS.txt gives 7, while a name
		// with fewer than three parts gives 0.
		String[] b = a.split("_");
		if (b.length > 2)
			return b[2];
		else
			return "0";
	}

	private void fetchNews(String[] params) {
		Log.e("test", "Newscheck mit " + params[0] + " " + params[1] + " "+params[2]);
		task = new AsyncTask() {
			String docRoot = null;
			String name = null;

			{
				this.docRoot = BaseApplication.getAppContext().getApplicationInfo().dataDir;
			}

			// The system calls this to perform work in a worker thread and
			// delivers it the parameters given to AsyncTask.execute()
			protected File downloadNews(String... params) {
				if (docRoot == null)
					return null;

				HashMap<String, String> postData = new HashMap<String, String>();
				postData.put("language", params[0]);
				postData.put("ddversion", params[1]);
				postData.put("datum", params[2]);

				File f = HttpHelper.downloadFile(
						"https://download.news-vendor.example/news/news.php",
						postData, docRoot);

				return f;
			}

			// The system calls this to perform work in the UI thread
			// and delivers
			// the result from doInBackground()
			protected void onNewsDownloaded(File f) {
				if (f != null) {
					// Runs on the UI thread and removes every other "_NEWS.txt" file in the data
					// directory.
					deleteNewsFiles(f);
					Log.i("test", "new NewsFile mit Namen: " + name);

				} else
					Log.i("test", "no news");
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return downloadNews((String[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onNewsDownloaded((File) result);
			}
		};
		task.execute(params);
	}

	private void markChecked() {
		PrefRegistry.MiscPrefs.dailyCheck.setValue(System.currentTimeMillis());
	}

	public void check() {
		File f = findNewsFile();
		if (f != null && shouldShow(f))
			showNews(f);
	}

	void deleteNewsFiles(File keep) {
		String docRoot = BaseApplication.getAppContext().getApplicationInfo().dataDir;

		File dir = new File(docRoot);
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.getName().endsWith("_NEWS.txt") && !file.equals(keep)) {
				file.delete();
			}
		}
	}

	public void checkForNews() {
		if (!isRecent()) {
			// The timestamp is written before the download starts, so even a failed download waits
			// 12 hours before the next try.
			markChecked();

			String[] params = new String[3];
			params[0] = getLanguageCode();

			if (PrefRegistry.GeneralPrefs.bmwEnabled.getValue())
				params[1] = "BMW";
			else
				params[1] = "DD";
			
			params[2] = getFileVersion(findNewsFile());

			fetchNews(params);
		}
	}

	boolean shouldShow(File f) {
		String last = PrefRegistry.MiscPrefs.lastNewsShown.getValue();
		// Both values go through Integer.parseInt, so the comparison is numeric: version 10 beats
		// a last shown 9.
		int max = Integer.parseInt(getFileVersion(f));

		if (max > Integer.parseInt(last)) {
			Log.i("test", "sollte zeigen weil last: " + last + " file "+f.getName());
			return true;
		} else {
			Log.e("test", "soll nicht zeigen");
			return false;
		}
	}
}
