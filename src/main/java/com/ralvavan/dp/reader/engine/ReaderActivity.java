/*
 * onCreate opens the document from the intent, or finishes at once on failure. It then starts the
 * annotation synchronizer on its own thread, stacks the glasspane over the reader view, moves to
 * the requested location and indexes the document for search on a second thread. SelectionHost is
 * answered by the activity itself. onDestroy closes the search index and the tile manager's open
 * PDF documents.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.ralvavan.dp.cache.DynamoDbClientProvider;
import com.ralvavan.dp.cache.PdfRepositoryFactory;
import com.ralvavan.dp.cache.RepositoryFactory;
import com.ralvavan.dp.reader.engine.search.PageSearchIndex;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionHost;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.sync.Synchronizer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.IOException;
import java.io.Serializable;

/**
 * The player: opens the document of the "documentPath" extra (a .pdf file or a document folder),
 * shows it in a ReaderView at the "readerLocation" extra (a ReaderLocation or its encoded string)
 * and builds its page search index off the main thread. "userId" and "issueId" become the reader
 * settings' user and issue data; off the main thread, that user's annotations of that issue are
 * synchronized between the device's store and DynamoDB. The quiz connection data come from the
 * quizz_* settings, and the requests that quiz elements relay are logged. It hosts the markup
 * action mode of the pages' text selections; its action bar starts a selection, and opens and
 * closes the annotation bar over the pages.
 */
public class ReaderActivity extends AppCompatActivity implements SelectionHost
{
    private PageSearchIndex _searchIndex;
    private ReaderView _readerView;
    private Glasspane _glasspane;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // PDFBox's resource loader must be initialized before any PDF is read.
        PDFBoxResourceLoader.init(this);
        Intent intent = getIntent();
        String userId = intent.getStringExtra("userId");
        String issueId = intent.getStringExtra("issueId");
        AVEDocument document;
        try
        {
            // A missing userId or issueId extra gives null user or issue data, not an error.
            ReaderSettings settings = new ReaderSettings(userId == null ? null : new UserData(userId), issueId == null ? null : new IssueData(issueId),
                    new QuizzConnectionData(getString(R.string.quizz_end_point), getString(R.string.quizz_user_name),
                            getString(R.string.quizz_password), getString(R.string.quizz_connection_params)));
            settings.setWebServerControllerListener(new ReaderSettings.WebServerControllerListener()
            {
                @Override
                public void onRequestRelayed(String uri, int status)
                {
                    // Relayed quiz requests are only logged, with their URI and status.
                    Log.i("ReaderActivity", "Quiz request " + uri + ": " + status);
                }
            });
            // Opening runs on the main thread, before any view exists.
            document = AVEDocument.open(intent.getStringExtra("documentPath"), settings);
        }
        catch (Exception e)
        {
            Log.e("ReaderActivity", "Cannot open " + intent.getStringExtra("documentPath"), e);
            finish();
            return;
        }

        // Started before the pages load their annotations: this user's annotations of this issue are
        // synchronized between the device's store and DynamoDB.
        final Synchronizer synchronizer = new Synchronizer(new RepositoryFactory(new DynamoDbClientProvider(this)),
                new PdfRepositoryFactory(AnnotationStoreProvider.getInstance(this)));
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on its own thread so its work stays off the main thread; a
                    // RuntimeException is only logged, and the reader opens either way.
                    synchronizer.synchronize(userId, issueId);
                }
                catch (RuntimeException e)
                {
                    Log.e("ReaderActivity", "Cannot synchronize the annotations", e);
                }
            }
        }).start();

        // The glasspane and its bars join this root, over the reader view.
        FrameLayout root = new FrameLayout(this);
        ReaderView readerView = new ReaderView(this);
        // Added before the glasspane, so the glasspane draws above it and gets touches first.
        root.addView(readerView);
        _readerView = readerView;
        _glasspane = new Glasspane(this, document, readerView);
        new AnnotationBar(_glasspane);
        root.addView(_glasspane);
        setContentView(root);
        readerView.setDocument(document);
        // The extra may be a ReaderLocation or an encoded String. When it is missing, the cast
        // yields null and goToLocation gets null; any other type throws ClassCastException.
        Serializable location = intent.getSerializableExtra("readerLocation");
        readerView.goToLocation(location instanceof String ? ReaderLocation.decode((String) location) : (ReaderLocation) location, false);

        // Created here but opened and indexed on a background thread, so getSearchIndex may return
        // an index that is still being built.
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
        // Null only when onCreate ended early.
        return _searchIndex;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.reader_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items are matched by id; any other item falls through to the default handling.
        if (item.getItemId() == R.id.reader_menu_select_text)
        {
            _readerView.startTextSelection();
            return true;
        }
        if (item.getItemId() == R.id.reader_menu_annotations)
        {
            // The annotation bar's feature.
            _glasspane.toggleFeature(4);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both SelectionHost methods return this activity.
     */
    @Override
    public AppCompatActivity getActivity()
    {
        return this;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null when the document failed to open.
        if (_searchIndex != null)
        {
            _searchIndex.close();
        }
        // An IOException while closing the PDF files is logged, not rethrown, so destruction
        // completes.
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
