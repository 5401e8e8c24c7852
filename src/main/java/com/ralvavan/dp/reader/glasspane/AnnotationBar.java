/*
 * Adds a glasspane bar whose sliding panel lists the reader's annotations for the current issue;
 * the list can be filtered, and rows can be opened or swiped away. The view and its implementation
 * are built once, in initView(), and only for documents that report a search index database. Each
 * time the panel is shown, a background task loads this issue's and user's non-deleted
 * annotations, sorts them by section, spread and page, pairs each with a page thumbnail, and
 * installs a list adapter on the UI thread. Swiping a row deletes its annotation on a separate
 * thread and sends a deletion event; tapping one moves the reader view to it.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationDeletedListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationEntry;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationListAdapter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PdfTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnotationBar extends Glasspane.GlasspaneBar
{

    /**
     * Callbacks the annotation view makes: search() with the filter text and process() with a
     * tapped annotation.
     */
    public static interface AnnotationBarImplementation
    {
        public void search(String query);

        public void process(PdfTextAnnotation result);
    }

    /**
     * Loads and shows the annotations of one document; subclasses supply onGoToLocation() for
     * navigation. _adapter is replaced on each load that finds annotations, and search() filters
     * whichever adapter is current at that moment.
     */
    public static abstract class AnnotationBarImpl implements AnnotationBarImplementation
    {

        protected AnnotationView _annotationView;
        protected AnnotationListAdapter _adapter;
        protected AVEDocument _doc;
        
        public AnnotationBarImpl(
                final AnnotationView annotationView, final AVEDocument doc)
        {
            _annotationView = annotationView;

            // One repository is made per implementation and shared by the loading task, the
            // dismiss handler and its delete thread.
            AnnotationStoreProvider pdfTextAnnotationStore = AnnotationStoreProvider.getInstance(_annotationView
                    .getContext());

            final AnnotationRepository pdfTextAnnotationRepository = pdfTextAnnotationStore
                    .createAnnotationRepository();
            
            _doc = doc;
            
            _annotationView.addStateChangedListener(new SlidingView.Listener()
            {

                @Override
                public void onSlidingViewStateChanged(boolean isShown)
                {
                    // The list reloads on every show, not only the first, so annotations added
                    // since the last show appear; hiding does nothing here.
                    if (isShown)
                    {
                        // AsyncTask runs doInBackground off the UI thread and onPostExecute on it,
                        // so the repository query and page lookups happen in the background and
                        // the adapter is set on the UI thread.
                        AsyncTask<Object, Object, List<AnnotationEntry>> task = new AsyncTask<Object, Object, List<AnnotationEntry>>()
                        {

                            @Override
                            protected List<AnnotationEntry> doInBackground(
                                    Object... arg0)
                            {
                                // Finds the stored records that match the given conditions, with
                                // the "?" placeholders filled from getParams().
                                List<PdfTextAnnotation> annotations = pdfTextAnnotationRepository
                                        .find(new ObjectCriteria()
                                        {

                                            @Override
                                            public String getStringConditions()
                                            {
                                                return "ref_id=? AND user_id=? AND deleted=0";
                                            }

                                            @Override
                                            public String[] getParams()
                                            {
                                                // Missing user data leaves the login as "", and
                                                // missing issue data falls back to the document's
                                                // own issue id.
                                                UserData user = doc.getReaderSettings().getUserData();
                                                IssueData issueData = doc.getReaderSettings().getIssueData();
                                                String login = "";
                                                String docIssueId = "";
                                                if (user != null)
                                                {
                                                    login = user.getCryptedLogin();
                                                }
                                                if (issueData != null)
                                                {
                                                    docIssueId = issueData.getIssueId();
                                                } else {
                                                    docIssueId = doc.getIssueId();
                                                }
                                                
                                                Log.e("Debug", docIssueId);
                                                
                                                // Order must follow the placeholders: ref_id takes
                                                // the issue id, user_id the login.
                                                return new String[] {
                                                        docIssueId, login
                                                };
                                            }
                                        });

                                // Sorted by section, then spread, then page within the spread,
                                // before thumbnails are attached.
                                Collections.sort(annotations,
                                        new Comparator<PdfTextAnnotation>()
                                        {

                                            @Override
                                            public int compare(
                                                    PdfTextAnnotation left,
                                                    PdfTextAnnotation right)
                                            {
                                                // Each comparison parses both stored locations into
                                                // new page-position objects and subtracts field by
                                                // field. E.g. (1,2,0) against (1,3,5): the sections
                                                // give 0, the spreads 2-3 = -1, so the left one
                                                // comes first.
                                                PagePositionLocation pp1 = (PagePositionLocation) ReaderLocation
                                                        .createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
                                                pp1.setLocation(left
                                                        .getLocation());

                                                PagePositionLocation pp2 = (PagePositionLocation) ReaderLocation
                                                        .createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
                                                pp2.setLocation(right
                                                        .getLocation());

                                                int ret = pp1.getNumSection()
                                                        - pp2.getNumSection();
                                                if (ret == 0)
                                                {
                                                    ret = pp1.getNumSpread()
                                                            - pp2.getNumSpread();
                                                    if (ret == 0)
                                                    {
                                                        ret = pp1
                                                                .getNumPage()
                                                                - pp2.getNumPage();
                                                    }
                                                }

                                                return ret;
                                            }
                                        });

                                // Annotations whose section and spread lead to no page are left
                                // out.
                                List<AnnotationEntry> annotationEntries = new ArrayList<AnnotationEntry>();
                                for (PdfTextAnnotation annotation : annotations)
                                {
                                    PagePositionLocation pp2 = (PagePositionLocation) ReaderLocation
                                            .createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
                                    pp2.setLocation(annotation
                                            .getLocation());

                                    Page page = doc
                                            .getPage(_annotationView.getContext(), pp2.getNumSection(),
                                                    pp2.getNumSpread());
                                    if (page != null)
                                    {
                                        String thumbnailPath = page
                                                .getThumbnailFilePath();
                                        // For a ";"-separated thumbnail list, the entry at the
                                        // annotation's page number is used. E.g. page 1 of
                                        // "l.png;r.png" gives "r.png"; a page number past the end
                                        // keeps the whole string.
                                        if (!TextUtils.isEmpty(thumbnailPath)
                                                && thumbnailPath.contains(";"))
                                        {
                                            String[] thumbnails = thumbnailPath
                                                    .split(";");
                                            if (pp2.getNumPage() < thumbnails.length)
                                            {
                                                thumbnailPath = thumbnails[pp2
                                                        .getNumPage()];
                                            }
                                        }

                                        annotationEntries
                                                .add(new AnnotationEntry(
                                                        thumbnailPath,
                                                        annotation));
                                    }
                                }
                                return annotationEntries;
                            }

                            @Override
                            protected void onPostExecute(
                                    final List<AnnotationEntry> annotations)
                            {
                                super.onPostExecute(annotations);

                                // A null or empty result installs nothing, so the list and
                                // _adapter keep what they had before.
                                if (annotations != null && annotations.size() > 0)
                                {
                                    _adapter = new AnnotationListAdapter(_annotationView.getContext(), annotations,
                                            AnnotationItemView.class);
                                    _annotationView._listView.setAdapter(_adapter);

                                    // Each load that finds annotations sets a new swipe listener,
                                    // replacing the earlier one.
                                    _annotationView._listView.setOnTouchListener(new SwipeDismissListViewTouchListener(
                                            _annotationView._listView, new SwipeDismissListViewTouchListener.DismissCallbacks()
                                            {
                                                @Override
                                                public void onDismiss(ListView listView, int[] reverseSortedPositions)
                                                {
                                                    // Only the entry shown at the first dismissed position
                                                    // is removed, from the list given to the adapter.
                                                    // notifyDataSetChanged below redraws it.
                                                    final AnnotationEntry item = (AnnotationEntry) _adapter.getItem(reverseSortedPositions[0]);
                                                    annotations.remove(item);

                                                    // The delete runs off the UI thread and any failure
                                                    // is ignored, so the row stays removed and the event
                                                    // below is still sent even if the stored annotation
                                                    // was not deleted.
                                                    Runnable runnable = new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                pdfTextAnnotationRepository.delete(item.getAnnotation());
                                                            } catch (Exception e)
                                                            {
                                                                // Do nothing
                                                            }
                                                        }
                                                    };
                                                    Thread t = new Thread(runnable);
                                                    t.start();

                                                    // Dispatch deletion event
                                                    DispatchListenersManager.getInstance().perform(
                                                            new DispatchEvent<AnnotationDeletedListener>(
                                                                    AnnotationDeletedListener.class)
                                                            {

                                                                // Listeners learn of the deletion right away,
                                                                // without waiting for the delete thread.
                                                                @Override
                                                                public void dispatch(AnnotationDeletedListener listener)
                                                                {
                                                                    listener.onAnnotationDeleted(item.getAnnotation());
                                                                }

                                                            });

                                                    _adapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public boolean canDismiss(int position)
                                                {
                                                    // Any row can be swiped away.
                                                    return true;
                                                }
                                            }));
                                }
                            }
                        };
                        
                        task.execute();
                    }
                }
            });
        }

        @Override
        public void search(String query)
        {
            
            // Filters the current adapter's entries by the typed text; an empty bar has none.
            if (_adapter != null)
                _adapter.getFilter().filter(query);
        }

        /**
         * A null annotation is ignored; otherwise its stored location string becomes a
         * page-position location and goes to onGoToLocation().
         */
        @Override
        public void process(PdfTextAnnotation result)
        {
            if (result != null)
            {
                ReaderLocation location = ReaderLocation
                        .createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
                location.setLocation(result.getLocation());
                onGoToLocation(location);
            }
        }

        /**
         * Called from process() when a row is tapped in the view's list.
         */
        public abstract void onGoToLocation(ReaderLocation location);

    }

    /**
     * Stays null when the document has no search index database; initView() and getView() then
     * return null.
     */
    private AnnotationView _annotationView;

    /**
     * Navigation goes through the reader view with its second argument set to true.
     */
    private AnnotationBarImpl buildImpl(Context context,
            final String configPath, final AVEDocument document,
            final ReaderView readerView)
    {
        return new AnnotationBarImpl(_annotationView, document)
        {
            @Override
            public void onGoToLocation(final ReaderLocation location)
            {
                readerView.goToLocation(location, true);
            }
        };
    }

    public AnnotationBar(Glasspane glasspane)
    {
        super(glasspane, 4, 0);

    }

    @Override
    public View initView(final Context context, final String configPath,
            final AVEDocument document, ReaderView readerView)
    {
        // Only the first call builds the view; later calls return the same view, whatever document
        // or reader view they pass.
        if (_annotationView == null)
        {
            if (document.hasSearchIndexDB())
            {
                _annotationView = new AnnotationView(context);
                _annotationView.setAnnotationImpl(buildImpl(
                        context, configPath, document, readerView));
            }
        }
        return _annotationView;
    }

    @Override
    public View getView()
    {
        return _annotationView;
    }

    /**
     * Closing the panel also detaches the list's adapter; the next show loads the annotations
     * again.
     */
    @Override
    public void onFadeOut(boolean animated)
    {
        if (_annotationView != null)
        {
            _annotationView.setState(false);
            _annotationView._listView.setAdapter(null);
        }
    }

    @Override
    public void onFadeIn(boolean animated)
    {
    }

    /**
     * Assumes initView() built the view; after the base class handles the call, the panel is shown
     * or hidden with the requested animation.
     */
    @Override
    public void setFeatureState(boolean show, boolean animated, Object userData)
    {
        super.setFeatureState(show, animated, userData);
        _annotationView.setState(show, animated);
    }

    /**
     * Reports whether the panel view is shown; this also assumes initView() built it.
     */
    @Override
    public boolean getBarState()
    {
        return _annotationView.isShown();
    }

}
