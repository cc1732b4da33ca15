package com.valdatia.commons.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.valdatia.commons.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Klasse bietet Operationen an, um die Datenbankfile für die Fahrzeugeigenschaften
 * bzw. die Flash-Datei für den zentralen Mikrocontroller zu prüfen.
 *
 * @see FirmwareType
 * @see PHPCheckFinishedCallback
 */
public class FileChecker {

    // Fabrikmethoden für die verschiedenen Möglichkeiten
    static public FileChecker getFileCheckerFZDB(Context context) {
        return new FileChecker(context);
    }

    static public FileChecker getFileCheckerFlashAndroid(Context context) {
        return new FileChecker(context, FirmwareType.classic);
    }

    static public FileChecker getFileCheckerFlashIOS(Context context) {
        return new FileChecker(context, FirmwareType.btle);
    }

    static public FileChecker getFileCheckerFlashCYP(Context context) {
        return new FileChecker(context, FirmwareType.cypress);
    }

    Context context;
    PHPCheckFinishedCallback callback;

    final String url;         // z.B. die Adresse des Datenbank-PHP
    final String prefix;      // z.B. drivedeck, bzw. drivedeck_and, wenn mehrere Flashkonfigurationen
    // auf dem Server liegen (bei drivedeck_version2.db wäre hier drivedeck_version)
    final String extension;   // Bei flash z.B. dat
    final int charsize;       // Die Stringlänge inclusive Extension
    final int versionindex;   // Index für die Zeichen, die die Version ausmachen (im String)
    final int versionlen;     // Die Anzahl der Zeichen, die die Version ausmachen

    // für Flash
    public enum FirmwareType {
        classic,        // Nur Android
        btle,           // auch IOS
        cypress             // nur Cypress IOS
    }

    AsyncTask<Void, Void, Boolean> theTask = null;

    static final String FZDB_EXTENSION = "db";
    static final int FZDB_CHARSIZE = 16;
    static final int FZDB_VERSIONINDEX = 9;
    static final int FZDB_VERSIONLEN = 4;

    // für FZDB-File
    private FileChecker(Context context) {
        this.context = context;

        url = context.getString(R.string.fzdb_vdl);
        prefix = context.getString(R.string.fzdb);
        extension = FZDB_EXTENSION;
        charsize = 16;
        versionindex = 9;
        versionlen = 4;
    }

    static final String FLASH_EXTENSION = "dat";
    static final String FLASH_URL_AND = "http://download.vendor.example/version/download_firmware_and.php";
    static final String FLASH_PREFIX_AND = "drivedeck_and";
    static final String FLASH_URL_CYP = "http://download.vendor.example/version/download_firmware_cyp.php";
    static final String FLASH_PREFIX_CYP = "drivedeck_cyp";
    static final String FLASH_URL_IOS = "http://download.vendor.example/version/download_firmware_ios.php";
    static final String FLASH_PREFIX_IOS = "drivedeck_ios";
    static final int FLASH_CHARSIZE = 21;
    static final int FLASH_VERSIONINDEX = 15;
    static final int FLASH_VERSIONLEN = 2;

    // für Flash-File
    private FileChecker(Context context, FirmwareType type) {
        this.context = context;

        switch (type) {
            case btle:
                url = FLASH_URL_IOS;
                prefix = FLASH_PREFIX_IOS;
                break;
            case cypress:
                url = FLASH_URL_CYP;
                prefix = FLASH_PREFIX_CYP;
                break;
            default:
                url = FLASH_URL_AND;
                prefix = FLASH_PREFIX_AND;
                break;
        }
        extension = FLASH_EXTENSION;
        charsize = FLASH_CHARSIZE;
        versionindex = FLASH_VERSIONINDEX;
        versionlen = FLASH_VERSIONLEN;
    }


    /**
     * Die Serverprüfung als Asynctask durchführen
     */
    public void serverVersionCheck(PHPCheckFinishedCallback callback) {
        this.callback = callback;

        theTask = new AsyncTask<Void, Void, Boolean>() {
            String appDir = context.getApplicationInfo().dataDir;
            String suggestedFilename = null;

            @Override
            protected Boolean doInBackground(Void... params) {
                InputStream in = null;
                OutputStream out = null;
                boolean success = true;

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    Header contentHeader = response.getFirstHeader("Content-Disposition");

                    HeaderElement[] elements = contentHeader != null ? contentHeader.getElements() : new HeaderElement[0];
                    for (HeaderElement he : elements) {
                        if (he.getName().equalsIgnoreCase("inline")) {
                            NameValuePair nmv = he.getParameterByName("filename");
                            if (nmv != null) suggestedFilename = plainFileName(nmv.getValue());
                        }
                    }
                    if (suggestedFilename != null) {
                        in = entity.getContent();
                        File output = new File(appDir, prefix + "temp");
                        if (output.exists()) {
                            output.delete();
                        }

                        out = new FileOutputStream(output);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } else {
                        success = false;
                    }
                } catch (IOException ex) {
                    success = false;
                    if (suggestedFilename != null) {
                        File instant = new File(appDir, prefix + "temp"); // Nur, wenn Ansatz da, aufräumen
                        instant.delete();
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            // Schließen fehlgeschlagen, ignorieren
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            // Schließen fehlgeschlagen, ignorieren
                        }
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean empfangen) {
                // Läuft nach doInBackground im GUI-Thread
                boolean weWantNewVersion = suggestedFilename != null && Boolean.TRUE.equals(empfangen);
                if (weWantNewVersion) {
                    File alt = getLocalFile();
                    if (alt != null) {
                        alt.delete();
                    }
                    File neu = new File(appDir, prefix + "temp");
                    neu.renameTo(new File(appDir, suggestedFilename));  // Umbenennen
                }
                callback.onFinished(weWantNewVersion, FileChecker.this);
            }

        };
        theTask.execute();
    }


    /**
     * Prüfe, ob Assets ein daten- oder flashfile enthalten, das neuer als das lokale ist.
     */
    public void bundleVersionCheck() {

        AssetManager manager = context.getAssets();
        String[] files = null;
        try {
            files = manager.list("");       // Alle Files der Assets
        } catch (IOException e) {
        }

        if (files == null)
            return;

        // Wir finden Dateien = prefix und ext
        ArrayList<String> matchingFiles = new ArrayList<String>();
        for (String file : files) {
            if (file.endsWith(extension) && file.startsWith(prefix))
                matchingFiles.add(file);
        }

        if (matchingFiles.size() != 1)                   // Es darf nur eine passende Datei im Bundle liegen
            return;

        String newestVersion = matchingFiles.get(0);
        if (newestVersion.length() != charsize) {
            Log.e("test", "AssetFile falscher Name");  // Falscher Dateiname
            return;
        }
        boolean weWantNewVersion = isVersionNew(new File(newestVersion));
        if (!weWantNewVersion)
            return;

        // Wir wollen eine neue Version (Sie wird in den Assets gefunden)
        // 1. Erstmal alle alten Dateien löschen
        deleteAllFilesOfType();

        // 2. Asset-File öffnen und holen
        String appDir = context.getApplicationInfo().dataDir;
        File neu = new File(appDir, newestVersion);

        InputStream in = null;
        OutputStream out = null;

        try {
            in = manager.open(newestVersion);
            out = new FileOutputStream(neu);
            copyFile(in, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("test", "3", e);
            neu.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Prüfe, ob übergebene Datei neuer wie die lokale ist.
     */
    boolean isVersionNew(File instanzFile) {
        boolean weWantNewVersion = true;
        File alt = getLocalFile();
        if (alt != null) {
            if (alt.getName().length() == charsize) { // Sonst wird ein altes File  einfach überschrieben
                int newVersion = getFileVersion(instanzFile);
                int oldVersion = getFileVersion(alt);
                if (newVersion <= oldVersion)
                    weWantNewVersion = false;
            }
        }
        return weWantNewVersion;
    }

    /**
     * Ermitteln die Versionsnummer eines Files
     *
     * @throws NumberFormatException Es kann keine Versionsnummer ermittelt werden
     */
    int getFileVersion(File theFile) throws NumberFormatException {
        if (theFile.getName().length() != charsize)
            return 0 ;          // Dateiname passt nicht
        String versionString = theFile.getName().substring(versionindex, versionindex + versionlen);
        return Integer.parseInt(versionString);
    }

    /**
     * Ermitteln die Versionsnummer einer bestehenden LOKALEN Datei.
     *
     * @return Nr (kann auch 0 sein) - bei Fehler -1
     * @throws NumberFormatException Es kann keine Versionsnummer ermittelt werden
     */
    public int getFileVersionNr() {
        int version = -1;
        File alt = getLocalFile();
        if (alt != null) {
            if (alt.getName().length() == charsize) {
                version = getFileVersion(alt);
            }
        }
        return version;
    }

    /**
     * Liefert nur den Dateinamen ohne Verzeichnisanteile, oder null wenn keiner vorhanden ist.
     */
    private static String plainFileName(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (base.length() == 0 || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    /**
     * Kopieren Stream in outputfile.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Bestimmen die lokale Datei dieses Typs im App-Verzeichnis.
     */
    public File getLocalFile() {

        String appDir = context.getApplicationInfo().dataDir;
        File dir = new File(appDir);


        File[] files = dir.listFiles();     // Alle Files der Application
        if (url == FLASH_URL_IOS) {
            Log.i("test", "File: " + Arrays.toString(files));
        }
        // Wir finden Dateien
        ArrayList<File> foundFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.getName().endsWith(extension) && file.getName().startsWith(prefix)) {
                foundFiles.add(file);
            }
        }
        if (foundFiles.size() > 0) {
            return foundFiles.get(0);
        } else {
            return null;
        }
    }

    /**
     * Löschen alle Dateien, die von diesem Type sind im appLocalDir
     */
    void deleteAllFilesOfType() {
        String appDir = context.getApplicationInfo().dataDir;
        File dir = new File(appDir);

        File[] files = dir.listFiles();     // Alle Files der Application
        for (File file : files) {
            if (file.getName().endsWith(extension) && file.getName().startsWith(prefix))
                file.delete();
        }
    }


    /**
     * Bricht die laufende Serverprüfung ab
     */
    public void cancel(){
        if(theTask != null)
            theTask.cancel(true);
    }


    /**
     * Interface definiert Rückgabecallback für serverVersionCheck
     */
    public interface PHPCheckFinishedCallback {
        void onFinished(boolean updateServer, FileChecker instanz);
    }

}
