package com.ralvavan.dp.reader.engine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.cache.DynamoDbClientProvider;
import com.ralvavan.dp.cache.PdfRepositoryFactory;
import com.ralvavan.dp.cache.RepositoryFactory;
import com.ralvavan.dp.reader.engine.search.PageSearchIndex;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfTileManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.UserData;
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
 * synchronized between the device's store and DynamoDB.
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
            document = AVEDocument.open(intent.getStringExtra("documentPath"), new ReaderSettings(
                    userId == null ? null : new UserData(userId), issueId == null ? null : new IssueData(issueId), null));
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
