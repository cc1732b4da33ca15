/*
 * Fetches and shows news texts kept as files ending in _NEWS.txt in the app's data directory.
 * newsCheck, throttled to once per 12 hours, posts the language, a version flag and the number of
 * the current local file to a server in an AsyncTask. A response carrying an inline
 * Content-Disposition filename is saved to a temp file; on success, all old news files are deleted
 * and the temp file is renamed to that filename. checkForFile shows the local file in a NewsPopup
 * when its number exceeds the last shown one. The number is the third underscore-separated part of
 * the file name.
 */
package com.valdatia.ddbase.news;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NewsChecker {
    Context context;
    final static String URL = "http://news-host.example/news/news.php";
    AsyncTask<String, Void, Boolean> theTask;

    public NewsChecker(Context context) {
        this.context = context;
    }

    public void newsCheck() {
        // The timestamp is saved before the request starts, so a failed or slow download still
        // counts toward the 12-hour limit.
        if (!dailyCheck()) {
            setDailyCheck();
            // Parameters in order are the language code, the version flag and the local file's
            // number ("0" when there is no news file). They become the language, ddversion and
            // datum form fields.
            phpcheck(new String[]{getLocale(),
                    Prefs.Globals.BMWVersion.get() ? "BMW" : "DD",
                    getNumberFromFile(getLocalFile())});
        }
    }

    public void checkForFile() {
        File f = getLocalFile();
        if (f != null) {
            // f is the first news file found, and it is shown only if it is newer than the one
            // last displayed.
            if (shouldShow(f))
                displayFile(f);
        }
    }

    private void phpcheck(String[] para) {
        Log.e("test", "check mit " + para[0] + " " + para[1] + " " + para[2]);
        theTask = new AsyncTask<String, Void, Boolean>() {
            // The data directory is read when the task is created. suggestedFilename is written in
            // doInBackground and read in onPostExecute.
            String app_dir = DDApp.getContext().getApplicationInfo().dataDir, suggestedFilename = null;

            @Override
            protected Boolean doInBackground(String... params) {

                if (app_dir == null)
                    return false;
                boolean ok = true;
                InputStream input = null;
                FileOutputStream output = null;

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URL);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("language", params[0]));
                nameValuePairs.add(new BasicNameValuePair("ddversion", params[1]));
                nameValuePairs.add(new BasicNameValuePair("datum", params[2]));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    // A negative content length means the server sent no length; that is treated
                    // as no news.
                    if (entity.getContentLength() < 0) {
                        Log.v("test", "server return false");
                        return false;
                    }
                    Log.i("test", "server return true");
                    if (response.getFirstHeader("Content-Disposition") == null)
                        return false;
                    // Only an element named inline counts, and its filename parameter becomes the
                    // target name. With several inline elements the last one wins.
                    for (HeaderElement headerElement : response.getFirstHeader("Content-Disposition").getElements()) {
                        if (headerElement.getName().equalsIgnoreCase("inline")) {
                            NameValuePair nmv = headerElement.getParameterByName("filename");
                            if (nmv != null) {
                                suggestedFilename = nmv.getValue();
                            }
                        }
                    }

                    if (suggestedFilename == null)
                        return false;
                    // Canonical-path check: a name that would resolve anywhere other than directly
                    // inside the data directory, such as one with path separators or .., is
                    // refused, and no file is written.
                    if (!isFileInDir(app_dir, suggestedFilename)) {
                        suggestedFilename = null;
                        return false;
                    }

                    input = entity.getContent();

                    // TEMP Datei erzeugen

                    File outputFile = new File(app_dir, "temp");
                    if (outputFile.exists())
                        outputFile.delete();
                    output = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }

                } catch (IOException e) {
                    // On a read or write error the partial temp file is removed; an error before a
                    // filename was found leaves nothing to delete.
                    if (suggestedFilename != null)
                        new File(app_dir, "temp").delete();
                    ok = false;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Each check creates its own client, so its connection manager is shut down
                    // here on every path inside the try, including the early returns.
                    httpclient.getConnectionManager().shutdown();
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                // Runs on the UI thread after success. Old news files are deleted before the
                // rename, so only the new one is left for getLocalFile.
                if (Boolean.TRUE.equals(b) && suggestedFilename != null) {
                    // Datei existiert! - TEMP umbenennen
                    Log.i("test", "delete old");
                    deleteOld();

                    File copyFile = new File(app_dir, "temp");
                    File dest = new File(app_dir, suggestedFilename);
                    copyFile.renameTo(dest);
                    Log.i("test", "new File mit Namen: " + suggestedFilename);
                }
            }

        };
        theTask.execute(para);
    }

    private boolean isFileInDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // True only when the resolved target's parent is the base directory: a_b_7_NEWS.txt
            // passes, while ../x or sub/x does not.
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void displayFile(File f) {
        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;
        try {
            // The file is read as ISO-8859-1 line by line, with a newline appended after each
            // line. Read errors are ignored and whatever was read so far is shown.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "iso-8859-1"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (Exception ignored) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Storing the number before showing makes shouldShow return false for this file on later
        // resumes.
        Prefs.NEWS.NewsLastShown.set(getNumberFromFile(f));
        Log.v("test", "zeige NewsPopup");
        NewsPopup p = new NewsPopup(context, sb.toString());
        p.show();
    }

    private boolean dailyCheck() {
        long lastCheck = Prefs.NEWS.DailyCheck.get();
        // True when the last check lies within the past 12 hours (43,200,000 ms). A check 11 hours
        // ago skips the request, while one 13 hours ago lets it run.
        if (lastCheck >= System.currentTimeMillis() - (long) 12 * 60 * 60 * 1000)
            return true;
        else
            return false;
    }

    private void setDailyCheck() {
        Prefs.NEWS.DailyCheck.set(System.currentTimeMillis());
    }

    boolean shouldShow(File f) {
        boolean ok = false;
        String lastShown = Prefs.NEWS.NewsLastShown.get();
        // Both values are compared as integers: file number 42 against last shown 41 shows the
        // popup, while 42 against 42 does not.
        if (Integer.parseInt(getNumberFromFile(f)) > Integer.parseInt(lastShown)) {
            Log.i("test", "sollte zeigen weil last: " + lastShown + " file " + f.getName());
            ok = true;
        } else
            Log.e("test", "soll nicht zeigen");
        return ok;
    }

    private String getLocale() {
        // Keeps the first two letters of the default language, upper-cased, and falls back to EN
        // for anything other than DE, EN, ES or IT; fr gives EN.
        String locale = Locale.getDefault().getLanguage().substring(0, 2).toUpperCase();
        if (!(locale.equals("DE") || locale.equals("EN") || locale.equals("ES") || locale.equals("IT")))
            locale = "EN";
        return locale;
    }

    private String getNumberFromFile(File f) {
        if (f == null)
            return "0";
        String[] split = f.getName().split("_");
        // For a name like x_y_42_NEWS.txt the split gives x, y, 42 and NEWS.txt, so the result is
        // 42. A name with fewer than three parts gives "0".
        return split.length > 2 ? split[2] : "0";
    }

    private File getLocalFile() {
        String app_dir = DDApp.getContext().getApplicationInfo().dataDir;
        File dir = new File(app_dir);
        File[] files = dir.listFiles();

        ArrayList<File> result = new ArrayList<File>();

        // listFiles returns files in no specified order, so with several matching files any one of
        // them may be returned; deleteOld normally keeps the count at one.
        for (File file : files)
            if (file.getName().endsWith("_NEWS.txt"))
                result.add(file);
        return (result.size() > 0) ? result.get(0) : null;
    }

    void deleteOld() {
        String app_dir = DDApp.getContext().getApplicationInfo().dataDir;
        File dir = new File(app_dir);
        File[] files = dir.listFiles();
        // Removes every file ending in _NEWS.txt; the temp file and other files are kept.
        for (File file : files)
            if (file.getName().endsWith("_NEWS.txt"))
                file.delete();
    }
}
