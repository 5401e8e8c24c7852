/*
 * Builds its three views in code and binds them to one issue at a time. bindIssue must run before
 * the button is tapped, because read and openPlayer use _issue. A tap opens the local document
 * when the manager's file exists; otherwise it downloads it and opens the result in the callback.
 * The player is started for a result from the hosting activity, with path, user, issue and any
 * caller extras.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basthome.android.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.ReaderActivity;
import com.ralvavan.dp.template.kiosk.activities.KioskMainTabActivity;
import com.ralvavan.dp.template.kiosk.manager.KioskIssueManager;
import com.ralvavan.dp.template.kiosk.utils.KioskConfig;
import com.ralvavan.utils.Pixels;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One issue: its title, whether it is in the library, and a read button that downloads its
 * document if needed and opens it in the player with the reader extras (such as a scanned
 * "readerLocation").
 */
public class IssueDetailLayout extends LinearLayout
{
    private final TextView _title;
    private final TextView _state;
    private final Button _readButton;
    private IssueKiosk _issue;
    /**
     * Starts as an empty map rather than null, so openPlayer can loop over it even when
     * setReaderExtras is never called.
     */
    private Map<String, Object> _readerExtras = new HashMap<String, Object>();
    
    public IssueDetailLayout(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        // Converts 10 dp to pixels so the padding scales with screen density.
        int padding = Pixels.convertDipsToPixels(context, 10);
        setPadding(padding, padding, padding, padding);
        _title = new TextView(context);
        _title.setTypeface(Typeface.DEFAULT_BOLD);
        _title.setTextSize(18f);
        addView(_title);
        _state = new TextView(context);
        addView(_state);
        _readButton = new Button(context);
        _readButton.setText(R.string.kiosk_read);
        _readButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                read();
            }
        });
        addView(_readButton);
    }
    
    public void bindIssue(IssueKiosk issue)
    {
        _issue = issue;
        _title.setText(issue.getTitle());
        // Checks the file on disk at each bind, so rebinding after a download switches the text to
        // the library state.
        _state.setText(KioskIssueManager.getInstance(getContext()).getDocumentFile(issue).exists()
                ? R.string.kiosk_issue_in_library : R.string.kiosk_issue_not_downloaded);
    }
    
    public void setReaderExtras(Map<String, Object> readerExtras)
    {
        // Keeps the caller's map itself rather than a copy, so the caller's later changes show up
        // at the next launch.
        _readerExtras = readerExtras;
    }
    
    private void read()
    {
        KioskIssueManager manager = KioskIssueManager.getInstance(getContext());
        File document = manager.getDocumentFile(_issue);
        if (document.exists()) {
            // Returns right after opening, so a document already on disk never starts a download.
            openPlayer(document);
            return;
        }
        // Disabled while downloading so that repeated taps start no further downloads; the
        // callback re-enables it whatever the outcome.
        _readButton.setEnabled(false);
        manager.download(_issue, new KioskIssueManager.DownloadListener()
        {
            @Override
            public void onDownloaded(File document)
            {
                _readButton.setEnabled(true);
                // A null document counts as a failed download: a toast is shown and the player is
                // not opened.
                if (document == null)
                    Toast.makeText(getContext(), R.string.kiosk_download_failed, Toast.LENGTH_LONG).show();
                else {
                    // Rebinds first, so the state text shows the issue as in the library before
                    // the player opens.
                    bindIssue(_issue);
                    openPlayer(document);
                }
            }
        });
    }
    
    /**
     * The view's context must be an Activity, since the player is started with
     * startActivityForResult on it.
     */
    private void openPlayer(File document)
    {
        Intent intent = new Intent(getContext(), ReaderActivity.class);
        intent.putExtra("documentPath", document.getPath());
        intent.putExtra("userId", KioskConfig.getUserId(getContext()));
        intent.putExtra("issueId", _issue.getId());
        // Extras are added after the fixed ones, so an extra keyed "documentPath", "userId" or
        // "issueId" replaces the value set above.
        for (Map.Entry<String, Object> extra : _readerExtras.entrySet())
            intent.putExtra(extra.getKey(), (Serializable) extra.getValue());
        ((Activity) getContext()).startActivityForResult(intent, KioskMainTabActivity.REQUEST_CODE_PLAYER);
    }
}
