package com.ralvavan.dp.reader.engine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.PageSearchIndex;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.IOException;
import java.io.Serializable;

/**
 * The player: opens the document of the "documentPath" extra (a .pdf file or a document folder),
 * shows it in a ReaderView at the "readerLocation" extra (a ReaderLocation or its encoded string)
 * and builds its page search index off the main thread. "userId" and "issueId" become the reader
 * settings' user and issue data; the quiz connection data come from the quizz_* settings, and the
 * requests that quiz elements relay are logged.
 */
public class ReaderActivity extends AppCompatActivity
{
    private PageSearchIndex _searchIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PDFBoxResourceLoader.init(this);
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        String issueId = intent.getStringExtra("issueId");
        AVEDocument document;
        try
        {
            ReaderSettings settings = new ReaderSettings(userId == null ? null : new UserData(userId), issueId == null ? null : new IssueData(issueId),
                    new QuizzConnectionData(getString(R.string.quizz_end_point), getString(R.string.quizz_user_name),
                            getString(R.string.quizz_password), getString(R.string.quizz_connection_params)));
            settings.setWebServerControllerListener(new ReaderSettings.WebServerControllerListener()
            {
                @Override
                public void onRequestRelayed(String uri, int status)
                {
                    Log.i("ReaderActivity", "Quiz request " + uri + ": " + status);
                }
            });
            document = AVEDocument.open(intent.getStringExtra("documentPath"), settings);
        }
        catch (Exception e)
        {
            Log.e("ReaderActivity", "Cannot open " + intent.getStringExtra("documentPath"), e);
            finish();
            return;
        }

        // The glasspane and its bars join this root, over the reader view.
        FrameLayout root = new FrameLayout(this);
        ReaderView readerView = new ReaderView(this);
        root.addView(readerView);
        setContentView(root);
        readerView.setDocument(document);
        Serializable location = intent.getSerializableExtra("readerLocation");
        readerView.goToLocation(location instanceof String ? ReaderLocation.decode((String) location) : (ReaderLocation) location, false);

        _searchIndex = new PageSearchIndex(this, document);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                _searchIndex.open();
                _searchIndex.indexDocument();
            }
        }).start();
    }

    /**
     * The opened document's page search index.
     */
    public PageSearchIndex getSearchIndex()
    {
        return _searchIndex;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            PdfTileManager.getInstance().closeDocuments();
        }
        catch (IOException e)
        {
            Log.e("ReaderActivity", "Cannot close the PDF files", e);
        }
    }
}
