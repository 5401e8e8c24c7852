/*
 * Keeps the issue list in memory, loaded from a JSON file in the app's files directory and
 * replaced by downloading that file again; an issue belongs to the library once its document file
 * exists. initialize reads the stored file once and starts a refresh. Both refreshIssues and
 * download go through fetch, which raises a shared counter, broadcasts a spinner request for the
 * section and copies the address to a file on a new thread. It then posts back to the main thread,
 * lowers the counter, calls the per-fetch listener and then every IssuesListener, so _issues is
 * already replaced when they hear of a catalogue refresh.
 */
package com.ralvavan.dp.template.kiosk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivity.SpinnerRequestListener;
import com.ralvavan.dp.template.kiosk.manager.SectionType.Section;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.CollectionsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The issue catalogue. It is fetched from the catalogue server (the kiosk_catalogue_url
 * setting: catalogue.json, {"issues": [{"id", "title", "document"}]}, and the documents it
 * names) and kept on the device, so the last one is at hand at start. Downloaded documents
 * make the library. Fetches run off the main thread; while one runs, the lists it changes are
 * asked for a spinner, and listeners hear when it ends.
 */
public class KioskIssueManager
{
    /** Told on the main thread when the catalogue or the library has changed. */
    public interface IssuesListener
    {
        void onIssuesUpdated();
    }
    
    /** Told on the main thread of a downloaded document, or of null when the download failed. */
    public interface DownloadListener
    {
        void onDownloaded(File document);
    }
    
    private static KioskIssueManager _instance;
    private final Context _context;
    /**
     * The background copy posts its result here, so the counter, _issues and the listeners are
     * only touched from the main thread's callbacks.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets a listener remove itself while the loop in fetch is telling it,
     * without a ConcurrentModificationException.
     */
    private final List<IssuesListener> _listeners = new CopyOnWriteArrayList<IssuesListener>();
    /**
     * Null until initialize runs, and that null check makes initialize load only once; getIssues
     * returns an empty list and getIssueKiosk returns null meanwhile.
     */
    private List<IssueKiosk> _issues;
    /**
     * Catalogue refreshes and document downloads share this count, so isBusy is true while either
     * kind runs; two downloads at once give 2.
     */
    private int _runningFetches;
    
    private KioskIssueManager(Context context)
    {
        _context = context;
    }
    
    /** One instance per application context. */
    public static synchronized KioskIssueManager getInstance(Context context)
    {
        // Compared by identity, so a different application context gets a fresh instance with no
        // listeners and no loaded issues.
        if (_instance == null || _instance._context != context.getApplicationContext())
            _instance = new KioskIssueManager(context.getApplicationContext());
        return _instance;
    }
    
    /**
     * The first call reads the catalogue kept on the device and fetches it again. listener (may
     * be null) is told of every change from now on; onLoaded is not used (every caller passes
     * null).
     */
    public void initialize(Context context, IssuesListener listener, Runnable onLoaded)
    {
        // The contains check keeps a listener from being added twice and hearing every fetch
        // twice.
        if (listener != null && !_listeners.contains(listener))
            _listeners.add(listener);
        if (_issues == null) {
            // A missing or unreadable file gives an empty list, not null, so a later initialize
            // still skips loading.
            _issues = readCatalogue(catalogueFile());
            refreshIssues();
        }
    }
    
    public void removeListener(IssuesListener listener)
    {
        _listeners.remove(listener);
    }
    
    /** The catalogue's issue with this id, or null. */
    public IssueKiosk getIssueKiosk(String issueId)
    {
        return CollectionsUtils.find(_issues, o -> ((IssueKiosk) o).getId().equals(issueId));
    }
    
    public List<IssueKiosk> getIssues(Section section)
    {
        List<IssueKiosk> issues = new ArrayList<IssueKiosk>();
        if (_issues != null)
            for (IssueKiosk issue : _issues)
                if (section == Section.STORE || getDocumentFile(issue).exists())
                    issues.add(issue);
        return issues;
    }
    
    /** Where the issue's document is, once downloaded. */
    public File getDocumentFile(IssueKiosk issue)
    {
        // Always <filesDir>/issues/<id>.pdf, whatever name the catalogue gives the document; copy
        // creates the issues directory when it is needed.
        return new File(new File(_context.getFilesDir(), "issues"), issue.getId() + ".pdf");
    }
    
    /** Whether a fetch is running. */
    public boolean isBusy()
    {
        return _runningFetches > 0;
    }
    
    /** Fetches the catalogue from the server; the store shows a spinner meanwhile. */
    public void refreshIssues()
    {
        final File catalogue = catalogueFile();
        // The file name is appended to the setting directly, so the setting must end with a path
        // separator; the same holds for the document paths in download.
        fetch(Section.STORE, KioskConfig.getCatalogueUrl(_context) + "catalogue.json", catalogue, new DownloadListener()
        {
            @Override
            public void onDownloaded(File document)
            {
                // Only a successful fetch reloads the list; after a failure the old list and the
                // old file both stay, because copy writes to a temporary file first.
                if (document != null)
                    _issues = readCatalogue(catalogue);
            }
        });
    }
    
    /** Downloads the issue's document into the library, which shows a spinner meanwhile. */
    public void download(IssueKiosk issue, DownloadListener listener)
    {
        fetch(Section.LIBRARY, KioskConfig.getCatalogueUrl(_context) + issue.getDocument(),
                getDocumentFile(issue), listener);
    }
    
    private void fetch(Section section, final String url, final File target, final DownloadListener listener)
    {
        // Raised before the spinner event, so spinner listeners already see isBusy as true.
        _runningFetches++;
        // Reaches every registered SpinnerRequestListener synchronously on the caller's thread; no
        // stop event is sent, and the end is only signalled through onIssuesUpdated.
        DispatchListenersManager.getInstance().perform(
                new DispatchEvent1<SpinnerRequestListener, Section>(SpinnerRequestListener.class)
                {
                    @Override
                    public void dispatch(SpinnerRequestListener spinnerListener, Section param)
                    {
                        spinnerListener.onSpinnerRequested(param);
                    }
                }, section);
        // Each fetch gets its own thread, so several fetches can run at once.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final boolean fetched = copy(url, target);
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _runningFetches--;
                        // Called on success and failure alike, so download needs a non-null
                        // listener.
                        listener.onDownloaded(fetched ? target : null);
                        // Every IssuesListener hears every fetch, failed ones and document
                        // downloads included.
                        for (IssuesListener issuesListener : _listeners)
                            issuesListener.onIssuesUpdated();
                    }
                });
            }
        }).start();
    }
    
    /** Copies the address's content to target through a temporary file; false on failure. */
    private static boolean copy(String url, File target)
    {
        File temporary = null;
        try {
            target.getParentFile().mkdirs();
            // The temporary file lies in the target's own directory, so the final rename stays
            // within one file system and the target is never seen half written.
            temporary = File.createTempFile("fetch", ".tmp", target.getParentFile());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 goes to the catch block, which logs it and returns false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temporary);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int read; (read = in.read(buffer)) > 0; )
                out.write(buffer, 0, read);
            out.close();
            in.close();
            // The fetch counts as done only if the rename succeeds.
            return temporary.renameTo(target);
        }
        catch (IOException e) {
            Log.w("KioskIssueManager", "fetch failed: " + url, e);
            // Removing the partial download keeps failed fetches from leaving files behind.
            if (temporary != null)
                temporary.delete();
            return false;
        }
    }
    
    private File catalogueFile()
    {
        return new File(_context.getFilesDir(), "catalogue.json");
    }
    
    private static List<IssueKiosk> readCatalogue(File file)
    {
        List<IssueKiosk> issues = new ArrayList<IssueKiosk>();
        try {
            if (file.exists()) {
                JSONArray array = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getJSONArray("issues");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject issue = array.getJSONObject(i);
                    // All three keys must be present; a missing one throws JSONException.
                    issues.add(new IssueKiosk(issue.getString("id"), issue.getString("title"),
                            issue.getString("document")));
                }
            }
        }
        catch (IOException | JSONException e) {
            // When an entry is bad, the issues read before it are kept and the rest are dropped.
            Log.w("KioskIssueManager", "unreadable catalogue " + file, e);
        }
        return issues;
    }
}
