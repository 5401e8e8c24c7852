/*
 * Shows a page from a local file, folder or URL inside a reader layout element, stacking a WebView
 * subclass, a placeholder image and an indeterminate progress bar in one container. Loading starts
 * in startLoading or activate, which create the WebView on the UI handler, register the JavaScript
 * bridges and defer loadUrl to onLayout until the element has a nonzero size. Touches are split
 * between the WebView and the shared EventWellLayout using the description's scroll, scale and
 * scrollable-zone settings, and zone geometry is read from the page through a short blocking
 * JavaScript round trip. Actions flow both ways: the page sends action XML and dictionary values
 * through the bridges, and native actions are passed into the page's afdp object.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderDebug;
import com.ralvavan.dp.reader.engine.ScoreSaver;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription.ScrollableZone;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription.ScrollableZone.Dir;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layout element that hosts the web content; it is also the animation listener for its own
 * fade-in, the ScoreSaver callback target and the listener for actions parsed from page-supplied
 * XML.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LEWebView extends LayoutElement<LEWebViewDescription> implements Animation.AnimationListener, ScoreSaver.Listener, GenActionListener<AveActionDescription> {

    /**
     * Callback for one getDictValue request; passDictValue invokes it on the UI handler with the
     * raw value the page returned.
     */
    public interface DictRequestListener {
        @JavascriptInterface
        public void onValueRetreived(String value);
    }

    /**
     * Latest page scale reported by onScaleChanged; zone hit tests and the debug overlay multiply
     * by it to turn page units into view pixels.
     */
    private float scale = 1.0f;
    /**
     * First scale the WebView reported, with -1 meaning none yet; scale / initialScale gives the
     * zoom relative to the starting layout, so at the initial zoom the ratio is 1.
     */
    private float initialScale = -1.0f;

    private Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Scroll direction chosen for the current gesture, found once on the first qualifying move and
     * reset to null on every ACTION_DOWN.
     */
    private LEWebViewDescription.ScrollableZone.Dir scrollDir = null;
    /**
     * Scroll metrics per element id, filled by getScrollInfo and cleared on every ACTION_DOWN, so
     * each gesture reads fresh offsets but asks the page at most once per id.
     */
    private Map<String, ScrollInfo> scrollInfoCache = new HashMap<>();

    /**
     * Next request id for getDictValue; each call takes the current value and increments it, so
     * replies from the page can be matched to their listener.
     */
    protected Integer dictRequestId = 0;
    /**
     * Starts true and becomes false in activate; onPageFinished plays the fade-in only when this
     * is false.
     */
    protected AtomicBoolean paused = new AtomicBoolean(true);
    /**
     * Pending dictionary callbacks keyed by request id; written on the caller's thread and read on
     * the UI handler, so every access is synchronized on the map.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, DictRequestListener> dictListeners = new HashMap<>();

    protected ProgressBar progressBar;

    /**
     * Shows the alternate image while loading or after an error, and a bitmap snapshot of the page
     * while zooming.
     */
    private LEImage placeholderImage;
    /**
     * Set when the first fade-in ends; renderSnapshot takes no snapshot before then, so a
     * half-faded page is never captured.
     */
    private boolean fadeDone;

    // For snapshot optimisations
    private Runnable reshowRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs one second after the last zoom step: gives the WebView back its frame size and
            // shows it again, then fades the snapshot out over 200 ms.
            if (webView != null) {
                webView.setLayoutParams(new FrameLayout.LayoutParams((int) frame.size.width, (int) frame.size.height));
                webView.setVisibility(VISIBLE);
                webView.requestLayout();
            }
            placeholderImage.setVisibilityWithAnimation(INVISIBLE, 200);
            // Clearing this lets the next zoom take a new snapshot; until then renderSnapshot
            // ignores further zoom steps.
            rendering = false;
        }
    };

    /**
     * Set when the WebView has been created and configured but loadUrl still waits for a nonzero
     * layout; onLayout consumes it.
     */
    private boolean pendingLoad = false;

    ///
    /// LE Commons
    ///

    public LEWebView(final Context context) {
        super(context);
        // The 375 ms fade runs from alpha 0 to 1; fill-before applies alpha 0 before the animation
        // starts, so the page does not flash fully opaque for a frame.
        fadeIn.setDuration(375);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setAnimationListener(this);
        fadeIn.setFillBefore(true);
        fadeIn.setFillEnabled(true);

        // Stays false until loadContent sets it, so only a real page load triggers the fade.
        animateOnLoad = false;
        scaleEnabled = true;

        rendering = false;
        webView = null;

        // The event well listener gets this element so the shared EventWellLayout can route
        // gestures the WebView passes on.
        eventListener = new WebViewEventWellListener(this);
        uiHandler = SafeHandler.getInstance().createHandler();

        initViews();
    }

    /**
     * Creates the placeholder and progress bar but adds only the progress bar; the placeholder
     * joins the view tree later, from detachWebView or updatePlaceholderVisibility.
     */
    public void initViews() {
        placeholderImage = new LEImage(getContext());
        placeholderImage.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        placeholderImage.setBackgroundColor(Color.TRANSPARENT);
        placeholderImage.setVisibility(VISIBLE);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ));
        // Adding the progress bar is posted, so it happens after the constructor returns; it
        // starts as GONE and loadContent makes it visible.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(GONE);
                addView(progressBar);
            }
        });
    }


    /**
     * Bridge object exposed to the page as afdp_android_touch; the injected
     * afdp_android_get_scroll reports an element's metrics through cb_string, which stores the
     * text and releases scrollLock so getScrollInfo can stop waiting.
     */
    private class ScrollResponse {
        public String json;

        // Answer of afdp_android_get_scroll, which getScrollInfo waits for
        @JavascriptInterface
        public void cb_string(String json) {
            this.json = json;
            scrollLock.unlock();
        }
    }

    /**
     * Scroll metrics of one page element as reported by the injected script, in CSS pixels; Gson
     * fills it from the cb_string text.
     */
    public static class ScrollInfo {
        public String id;
        public int scrollLeft, scrollTop, clientWidth, clientHeight, scrollWidth, scrollHeight;
    }

    ///
    /// CUSTOM WEBVIEW
    ///

    public class CustomWebView extends WebView {

        /**
         * Touch position at ACTION_DOWN and at the last handled move, in view coordinates; the
         * drag distances and the tap test are measured from downPoint.
         */
        protected PointF downPoint = new PointF();
        protected PointF lastPoint = new PointF();
        /**
         * Screen position of the first touch, used to replay the gesture start into the
         * EventWellLayout.
         */
        protected PointF rawDownPoint = new PointF();
        protected Paint paint = new Paint();

        /**
         * Reads description, so a description must already be set when createWebView builds this
         * view.
         */
        public CustomWebView(final Context context) {
            super(context);
            if (ReaderDebug.ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // File pages read no other local file; a quiz page reaches its local quiz server
                getSettings().setAllowFileAccessFromFileURLs(false);
                getSettings().setAllowUniversalAccessFromFileURLs("com.ralvavan.quizz2".equals(description.getTypeID()));
            }
            getSettings().setDisplayZoomControls(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            // Starts at 100 percent so the first scale reported to onScaleChanged is the baseline
            // stored in initialScale.
            setInitialScale(100);
            getSettings().setSupportZoom(false);
            getSettings().setAppCacheEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);
            getSettings().setDatabaseEnabled(true);
        }

        /**
         * Linear search by elementId; returns null when no zone has that id, and callers must
         * check for it.
         */
        ScrollableZone findZoneById(String id) {
            ScrollableZone zone = null;
            for (ScrollableZone z : description.getScrollableZones()) {
                if (z.elementId.equals(id)) {
                    zone = z;
                    break;
                }
            }
            return zone;
        }

        /**
         * Finds the scroll direction configured for the zone under a touch point, testing nested
         * zones before top-level ones so an inner zone overrides its parent; with no match the
         * answer is NONE.
         */
        Dir getDirectionAt(float x, float y) {
            // Zoom relative to the first layout; with scale 2.0 and initialScale 1.0, s is 2 and
            // zone coordinates are stretched twice as far.
            float s = scale / initialScale;
            // Zones use fractions of the view, so a point becomes a fraction of the zoomed
            // content: width 800, s 1, scrollX 0 and x 200 give relx 0.25.
            float relx = (getScrollX() + x) / (webView.getWidth() * s);
            float rely = (getScrollY() + y) / (webView.getHeight() * s);

            // A nested zone is tested only while the point lies strictly inside its parent zone,
            // and its own bounds are fractions of the parent's scrollable content.
            for (ScrollableZone z : description.getScrollableZones()) {
                if (!TextUtils.isEmpty(z.parentId)) {
                    ScrollableZone parent = findZoneById(z.parentId);
                    if (parent != null && relx > parent.x1 && relx < parent.x2 && rely > parent.y1 && rely < parent.y2) {
                        ScrollInfo scrollInfo = getScrollInfo(z.parentId);
                        if (scrollInfo == null || !z.parentId.equals(scrollInfo.id)) {
                            // retry once, the first query may not have been answered yet
                            scrollInfo = getScrollInfo(z.parentId);
                        }
                        if (scrollInfo != null && z.parentId.equals(scrollInfo.id)) {
                            // Screen origin of the parent's content: the parent's view-fraction
                            // origin, less how far the parent is scrolled.
                            float sx = (parent.x1 * getWidth() * s) * getScaleX();
                            float sy = (parent.y1 * getHeight() * s) * getScaleY();
                            // The ratio and the multiplier cancel, so the offset is scrollLeft
                            // times scale and view scale; scrollLeft 100 at scale 1 moves the
                            // origin 100 px left. Vertical scroll counts only when the parent has
                            // no horizontal overflow.
                            if (scrollInfo.scrollWidth - scrollInfo.clientWidth > 0) {
                                sx -= (scrollInfo.scrollLeft / (float) (scrollInfo.scrollWidth - scrollInfo.clientWidth)) * (scrollInfo.scrollWidth - scrollInfo.clientWidth) * scale * getScaleX();
                            } else if (scrollInfo.scrollHeight - scrollInfo.clientHeight > 0) {
                                sy -= (scrollInfo.scrollTop / (float) (scrollInfo.scrollHeight - scrollInfo.clientHeight)) * (scrollInfo.scrollHeight - scrollInfo.clientHeight) * scale * getScaleY();
                            }
                            // Position inside the parent's full scroll extent as a fraction: 300
                            // px past the origin in a 1200 px wide scroll area at scale 1 gives
                            // 0.25.
                            float innerRelx = (getScrollX() + x - sx) / (scrollInfo.scrollWidth * scale * getScaleX());
                            float innerRely = (getScrollY() + y - sy) / (scrollInfo.scrollHeight * scale * getScaleY());
                            if (innerRelx > z.x1 && innerRelx < z.x2 && innerRely > z.y1 && innerRely < z.y2) {
                                return z.dir;
                            }
                        }
                    }
                }
            }

            // Top-level zones use plain view fractions with strict bounds, so a point on an edge
            // matches no zone.
            for (ScrollableZone zone : description.getScrollableZones()) {
                if (TextUtils.isEmpty(zone.parentId) && relx > zone.x1 && relx < zone.x2 && rely > zone.y1 && rely < zone.y2) {
                    return zone.dir;
                }
            }

            return Dir.NONE;
        }

        /**
         * Hands the gesture to the EventWellLayout by resetting it and replaying an ACTION_DOWN at
         * the first touch's screen position and down time, so it sees the drag from its start and
         * not from the point where the WebView gave it up.
         */
        void dispatchToEventWell(MotionEvent event) {
            EventWellLayout.getInstance(getContext()).reset();
            MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getDownTime(),
                    MotionEvent.ACTION_DOWN, rawDownPoint.x, rawDownPoint.y, event.getMetaState());
            EventWellLayout.getInstance(getContext()).onTouchEvent(newEvent);
            newEvent.recycle();
        }

        /**
         * Chooses per event whether the WebView scrolls or zooms or the gesture goes to the shared
         * event well; returning false without calling super leaves the event unused by the
         * WebView.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = false;
            // With interaction disabled in the description, every event is refused and the page
            // gets no touches.
            if (!description.isUserInteractionEnable()) {
                return handled;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getX(), event.getY());
                    rawDownPoint.set(event.getRawX(), event.getRawY());
                    lastPoint.set(downPoint);
                    scrollDir = null;
                    // A new gesture may start over a different zone and the page may have scrolled
                    // since, so both the direction and the cached metrics are cleared.
                    scrollInfoCache.clear();
                    break;
            }

            // check if we've scrolled enough, if not, we consider it a tap.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            float totalXdist = Math.abs(event.getX() - downPoint.x);
            float totalYdist = Math.abs(event.getY() - downPoint.y);

            // A move shorter than the system touch slop in both axes counts as a tap; with slop
            // 16, a 10 px drag is a tap and a 20 px drag is not.
            boolean isTap = Math.max(totalXdist, totalYdist) < slop;

            if (description != null) {
                // If the event well knows this element but another listener sits under the finger,
                // down and up events are left to that listener; moves still go through the checks
                // below.
                if (EventWellLayout.getInstance(getContext()).hasListener(getEventWellListener()) &&
                        EventWellLayout.getInstance(getContext()).getListenerAt(event.getRawX(), event.getRawY()) != getEventWellListener()
                        && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    return handled;
                } else if (!description.canScroll() && description.canScale() && event.getPointerCount() == 1 && !isTap) {
                    return super.onTouchEvent(event); // dont pass to event welllistener in this case
                } else if (!description.canScale() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && !isTap) {
                    dispatchToEventWell(event);
                    return handled;
                } else if (!description.canScroll() && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !isTap) {
                    dispatchToEventWell(event);
                    return handled;
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !isTap) {
                    if (description.getScrollableZones().size() > 0) {
                        // The direction is looked up once per gesture and reused, so the slower
                        // script round trip in getDirectionAt runs on the first move only.
                        Dir d = scrollDir == null ? (scrollDir = getDirectionAt(event.getX(), event.getY())) : scrollDir;
                        switch (d) {
                            case NONE:
                                dispatchToEventWell(event);
                                return handled;
                            case BOTH:
                                break;
                            case VERTICAL:
                                // A vertical zone gives the drag away only when the horizontal
                                // drift exceeds the vertical by more than the slop: with slop 16,
                                // dx 40 and dy 10 the gap is 30 and the event well takes over.
                                if (totalXdist - totalYdist > slop) {
                                    dispatchToEventWell(event);
                                    return handled;
                                }
                                break;
                            case HORIZONTAL:
                                if (totalYdist - totalXdist > slop) {
                                    dispatchToEventWell(event);
                                    return handled;
                                }
                                break;
                        }
                        // lastPoint advances only on this path.
                        lastPoint.set(event.getX(), event.getY());
                    } else {
                        // Without zones, a drag that the page cannot follow in its main axis goes
                        // to the event well; lastPoint still holds the down point here, so the
                        // delta is the whole drag from the first touch.
                        if ((totalXdist > totalYdist && !canScrollHorizontally((int) (lastPoint.x - event.getX())))
                                || (totalYdist > totalXdist && !canScrollVertically((int) (lastPoint.y - event.getY())))) {
                            dispatchToEventWell(event);
                            return handled;
                        }
                    }
                }
            }

            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Debug overlay: the scroll and scale flags, the view size and each zone drawn with
            // its id, parent and direction; with no zones the whole view gets a red cross.
            if (ReaderDebug.ENABLED) {
                paint.setColor(0xff00ff00);
                canvas.drawText("canScroll: " + description.canScroll(), 0, 24, paint);
                canvas.drawText("canScale: " + description.canScale(), 0, 36, paint);
                canvas.drawText("Dim: " + getWidth() + " " + getHeight(), 0, 48, paint);
                canvas.drawText("Zones: " + description.getScrollableZones().size(), 0, 60, paint);
                if (description.getScrollableZones().size() > 0) {
                    for (ScrollableZone zone : description.getScrollableZones()) {
                        // The same geometry as getDirectionAt, applied to corners so the drawn
                        // boxes line up with what the hit test uses.
                        float s = scale / initialScale;
                        float x1, x2, y1, y2;
                        if (TextUtils.isEmpty(zone.parentId)) {
                            x1 = (zone.x1 * getWidth() * s) * getScaleX();
                            x2 = (zone.x2 * getWidth() * s) * getScaleX();
                            y1 = (zone.y1 * getHeight() * s) * getScaleY();
                            y2 = (zone.y2 * getHeight() * s) * getScaleY();

                        } else {
                            ScrollableZone parent = findZoneById(zone.parentId);
                            ScrollInfo scrollInfo = getScrollInfo(zone.parentId);
                            if (scrollInfo == null || !zone.parentId.equals(scrollInfo.id)) {
                                // retry once, the first query may not have been answered yet
                                scrollInfo = getScrollInfo(zone.parentId);
                            }
                            // A nested zone whose parent metrics could not be read is skipped for
                            // this frame; parent is used without a null check, so the parentId
                            // must name an existing zone.
                            if (scrollInfo != null && zone.parentId.equals(scrollInfo.id)) {
                                float sx = (parent.x1 * getWidth() * s) * getScaleX();
                                float sy = (parent.y1 * getHeight() * s) * getScaleY();
                                if (scrollInfo.scrollWidth - scrollInfo.clientWidth > 0) {
                                    sx -= (scrollInfo.scrollLeft / (float) (scrollInfo.scrollWidth - scrollInfo.clientWidth)) * (scrollInfo.scrollWidth - scrollInfo.clientWidth) * scale * getScaleX();
                                } else if (scrollInfo.scrollHeight - scrollInfo.clientHeight > 0) {
                                    sy -= (scrollInfo.scrollTop / (float) (scrollInfo.scrollHeight - scrollInfo.clientHeight)) * (scrollInfo.scrollHeight - scrollInfo.clientHeight) * scale * getScaleY();
                                }

                                x1 = sx + (zone.x1 * scrollInfo.scrollWidth * scale * getScaleX());
                                x2 = sx + (zone.x2 * scrollInfo.scrollWidth * scale * getScaleX());
                                y1 = sy + (zone.y1 * scrollInfo.scrollHeight * scale * getScaleY());
                                y2 = sy + (zone.y2 * scrollInfo.scrollHeight * scale * getScaleY());

                            } else {
                                continue;
                            }
                        }

                        // Fill colour by direction: red for NONE, green for BOTH and blue for a
                        // single axis, all at low alpha so the page shows through.
                        switch (zone.dir) {
                            case NONE:
                                paint.setColor(0x33ff0000);
                                break;
                            case BOTH:
                                paint.setColor(0x3300ff00);
                                break;
                            case HORIZONTAL:
                            case VERTICAL:
                                paint.setColor(0x330000ff);
                                break;
                        }
                        // Outline plus both diagonals mark the zone bounds.
                        canvas.drawRect(x1, y1, x2, y2, paint);
                        paint.setColor(0x33000000);
                        canvas.drawLine(x1, y1, x2, y1, paint);
                        canvas.drawLine(x2 - 1, y1, x2 - 1, y2, paint);
                        canvas.drawLine(x2, y2 - 1, x1, y2 - 1, paint);
                        canvas.drawLine(x1, y2, x1, y1, paint);
                        canvas.drawLine(x1, y1, x2, y2, paint);
                        canvas.drawLine(x2, y1, x1, y2, paint);

                        // The label is drawn four times in dark, offset one pixel diagonally, then
                        // once in white on top, giving outlined text that reads on any background.
                        int y = 15;
                        paint.setColor(0x90000000);
                        canvas.drawText("ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), x1 + 1, y1 + (y - 1), paint);
                        canvas.drawText("ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), x1 - 1, y1 + (y - 1), paint);
                        canvas.drawText("ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), x1 + 1, y1 + (y + 1), paint);
                        canvas.drawText("ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), x1 - 1, y1 + (y + 1), paint);
                        paint.setColor(0xffffffff);
                        canvas.drawText("ID: " + zone.elementId + ", P:" + zone.parentId + ", D:" + zone.dir.toString(), x1, y1 + y, paint);
                    }
                } else {
                    paint.setColor(0x66FF0000);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                    canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
                    canvas.drawLine(getWidth(), 0, 0, getHeight(), paint);
                }
            }
        }

    }

    /**
     * Pass your one of this to your {@link com.ralvavan.dp.reader.layoutelements.webview.LEWebView.CustomWebView}to
     * manage some web view and some AWO features
     */
    public class AfdpWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link by itself: http and https URLs
         * load in this same view, tel links open the dialer and any other scheme is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {

            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else if (url.startsWith("tel:")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }

            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (ReaderDebug.ENABLED) Log.d("LEWebView", "SSL Error: " + error.toString());
            // Cancelling refuses the page load whenever the certificate check fails; the error is
            // logged only in debug builds.
            handler.cancel();
        }

        /**
         * Records the first reported scale as the baseline and every later one as current, then
         * redraws so the debug zones follow the zoom.
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            if (initialScale == -1.0f)
                initialScale = newScale;
            scale = newScale;
            webView.invalidate();
        }

        /**
         * Runs the subclass hook, then defines the helper scripts before anything calls
         * afdp_android_get_scroll, then shows the page, probes the page for protocol support and
         * primes the scroll cache.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            onPageFinishedHook(view, url);
            injectScrollTestScript();

            webView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            // The fade plays once per load and only while the element is active; a page that
            // finishes while paused appears without animation.
            if (animateOnLoad && !paused.get()) {
                webView.startAnimation(fadeIn);
                animateOnLoad = false;
            }

            // check if the webview contains a variable named "AFDPProtocolCompliant"
            // if so, call afdp.AFDPProtocolCompliant()
            ViewUtils.evaluateJavascript(webView, "if(window.hasOwnProperty('afdp') && afdp.AFDPProtocolCompliant() == 1)" +
                    " WebViewJsInterface.hasAFDP(true);" +
                    " else WebViewJsInterface.hasAFDP(false);");

            // this will populate the scroll cache.
            for (ScrollableZone zone : description.getScrollableZones()) {
                // Queries only the first nested zone's parent and then stops, so later parents are
                // fetched on demand during touches.
                if (!TextUtils.isEmpty(zone.parentId)) {
                    getScrollInfo(zone.parentId);
                    break;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.d("LEWebView", "onReceivedError " + description);

            // On a load error the WebView leaves the hierarchy and the placeholder takes its
            // place; the WebView object itself is kept.
            detachWebView();
        }
    }

    /**
     * Use it to get JS callback
     */
    public class WebViewJavascriptInterface {

        WebViewJavascriptInterface() {
        }

        /**
         * Entry point for the page to run a native action described as XML; parsing and running
         * happen on the UI handler.
         */
        @JavascriptInterface
        public void JsActionToAndroid(String actionXml) {
            executeAveActionFromJavascript(actionXml);
        }

        /**
         * Answer to a getDictValue request; JavaScript bridge calls arrive off the UI thread, so
         * delivery is posted to uiHandler.
         */
        @JavascriptInterface
        public void passDictValue(final String id, final String value) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // The id arrives as text and must parse as an integer; a non-numeric id makes
                    // Integer.valueOf throw inside the posted task.
                    Integer keyId = Integer.valueOf(id);
                    DictRequestListener listener = null;
                    synchronized (dictListeners) {
                        listener = dictListeners.get(keyId);
                    }

                    if (listener != null) {
                        listener.onValueRetreived(value);
                    }

                    // The entry is removed after delivery, so each request id is answered at most
                    // once; a second reply with the same id finds no listener.
                    synchronized (dictListeners) {
                        dictListeners.remove(keyId);
                    }
                }
            };

            uiHandler.post(runnable);
        }

        /**
         * Answer to the probe in onPageFinished; a true answer changes nothing here.
         */
        @JavascriptInterface
        public void hasAFDP(boolean hasAFDP) {
            if (!hasAFDP) {
                setLoadContentState(Status.LoadState.Loaded);
            }
        }
    }

    /**
     * Lets JS toggle the scale feature and the scroll bars
     */
    protected class WebViewOptionsJavascriptInterface {

        WebViewOptionsJavascriptInterface() {
        }

        /**
         * Lets the page switch snapshot zooming on or off; the WebView is also resized to fill
         * this element, replacing its fixed frame size.
         */
        @JavascriptInterface
        public void setScaleFeatureEnabled(final boolean enabled) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    scaleEnabled = enabled;
                    webView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    webView.requestLayout();
                }
            };

            uiHandler.post(runnable);
        }

        /**
         * Toggles both scroll bars together, on the UI handler because bridge calls arrive on
         * another thread.
         */
        @JavascriptInterface
        public void setScrollBarEnabled(final boolean enabled) {

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    webView.setVerticalScrollBarEnabled(enabled);
                    webView.setHorizontalScrollBarEnabled(enabled);
                }
            };

            uiHandler.post(runnable);
        }
    }

    ///
    /// Web view
    ///

    //  true == activate scale feature
    // false == deactivate scale feature
    private boolean scaleEnabled;

    /**
     * Local server for quiz pages; started by configureQuizzServer at most once per element and
     * stopped in unload.
     */
    protected QuizzWebServer quizzWebServer;
    protected CustomWebView webView;

    /**
     * True from a snapshot capture until reshowRunnable runs; it keeps repeated zoom steps from
     * capturing again.
     */
    private boolean rendering;
    /**
     * Single shared response holder, so only one scroll query can be answered at a time.
     */
    private final ScrollResponse touchBridge = new ScrollResponse();
    /**
     * Held by getScrollInfo while waiting and released by the script's callback or by the timeout
     * path.
     */
    private LEDraw.DrawLock scrollLock = new LEDraw.DrawLock(false);

    // Animations
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    /**
     * Set by loadContent and cleared after the fade starts, so each load fades in at most once.
     */
    protected boolean animateOnLoad;

    protected WebViewEventWellListener eventListener;

    // UI-thread-bound Handler
    protected Handler uiHandler;

    // If we use a snapshot instead of a webView
    protected Bitmap snapshot;

    /**
     * Builds the WebView on first use and reuses it afterwards; a reused view is removed first so
     * the add at the end never meets a view that already has a parent.
     */
    public void createWebView() {
        if (webView == null) {
            webView = new CustomWebView(getContext());
        } else {
            removeView(webView);
        }

        // Sized to the element's frame in pixels, not to the parent; setBounds and reshowRunnable
        // keep this size in step.
        webView.setLayoutParams(new FrameLayout.LayoutParams((int) frame.size.width, (int) frame.size.height));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setPadding(0, 0, 0, 0);
        webView.setFocusable(true);
        webView.setWebViewClient(new AfdpWebViewClient());
        if (ReaderDebug.ENABLED) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("LEWebView", "Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " : " + consoleMessage.message());
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Log.d("LEWebView", "Webview alert from " + url + " " + message);
                    return super.onJsAlert(view, url, message, result);
                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient());
        }
        // Index 0 keeps the WebView beneath the progress bar and the placeholder, so both can
        // cover it.
        addView(webView, 0);
    }

    /**
     * Tears the WebView down for unload; the order removes the pending reshow task first so it
     * cannot touch a destroyed view, and any exception during teardown is ignored.
     */
    @SuppressLint("NewApi")
    protected void destroyWebView() {
        try {
            if (webView != null) {
                uiHandler.removeCallbacks(reshowRunnable);
                this.removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
                this.removeView(placeholderImage);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps the WebView's fixed pixel size in line with the new frame; without a WebView only the
     * base bounds change.
     */
    @Override
    public void setBounds(Constants.Rect bounds) {
        super.setBounds(bounds);
        if (webView != null)
            webView.setLayoutParams(new FrameLayout.LayoutParams((int) frame.size.width, (int) frame.size.height));
    }

    /**
     * Each zoom step shows a snapshot and pushes the reshow back by one second, so the live
     * WebView returns one second after the last step; when scaling is disabled only the base class
     * reacts.
     */
    @Override
    public void setFactorScale(double zoom) {
        super.setFactorScale(zoom);
        if (scaleEnabled) {
            uiHandler.removeCallbacks(reshowRunnable);
            renderSnapshot();
            uiHandler.postDelayed(reshowRunnable, 1000);
        }
    }

    /**
     * Copies the description's interaction, zoom, background and scroll-bar options onto the
     * WebView; needs a WebView, so it runs after createWebView.
     */
    @SuppressLint("NewApi")
    public void applySettings() {
        // Interaction also stays off while the element's interaction is locked.
        webView.setEnabled(description.isUserInteractionEnable() && !isInteractionLocked());

        webView.getSettings().setSupportZoom(description.canScale());
        webView.getSettings().setBuiltInZoomControls(description.canScale());
        webView.setBackgroundColor(description.isBackgroundTransparent() ?
                Color.TRANSPARENT : description.getBackgroundColor());

        webView.setHorizontalScrollBarEnabled(description.canScroll());
        webView.setVerticalScrollBarEnabled(description.canScroll());
    }

    /**
     * Resolves the final URL and starts loading it, hiding the WebView behind the progress bar
     * until onPageFinished shows it.
     */
    @SuppressLint("NewApi")
    public void loadContent() {
        // A copy: the index and quiz parameters added here stay out of the description, so that a
        // later load of it still finds the quiz page and starts its server
        FileSource source = description.getFileSource();
        FileSource fileSource = new FileSource(source.getType(), source.getRelativePath(), source.getAbsoluteFilePath());
        // Must come first: configureQuizzServer only accepts a path that names index.html, which a
        // folder source gains here.
        resolveIndexHtml(fileSource);
        configureQuizzServer(fileSource);

        String url = fileSource.getAbsoluteFilePath();
        if (fileSource.getType() == Constants.FileSourceType.File ||
                fileSource.getType() == Constants.FileSourceType.Folder) {
            url = "file://" + url;
        }

        // Remote pdf, doc and ppt files are opened through an online document viewer, since the
        // WebView does not render them itself.
        if ((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt")) && fileSource.getType() == Constants.FileSourceType.URL) {
            url = "https://docs.google.com/viewer?embedded=true&url=" + url;
        }

        animateOnLoad = true;
        webView.loadUrl(url);
        webView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    ///
    /// Layout Element Lifecycle
    ///

    @Override
    public void startLoading() {
        // Marks the element as loading before anything else, so the state is set even when
        // preloading is not requested.
        setLoadContentState(Status.LoadState.Loading);

        // The alternate image fills the element and is shown until the page replaces it.
        if (description.isAlternativeImageEnabled()) {
            placeholderImage.setLayoutElementDescription(description.getAlternateImageDescription());
            placeholderImage.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            placeholderImage.refresh();
        }

        // With preload requested, the WebView is built now but loadUrl waits for onLayout, because
        // the view may not have a size yet.
        if (description.hasRequestedPreload()) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    createWebView();
                    registerJsInterfaces();
                    applySettings();
                    pendingLoad = true;
                }
            };
            uiHandler.post(runnable);
        }
    }

    /**
     * Starts a deferred load once the element is laid out with positive width and height, and only
     * once, since pendingLoad is cleared.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (pendingLoad && webView != null && (right - left) > 0 && (bottom - top) > 0) {
            loadContent();
            pendingLoad = false;
        }
    }

    @Override
    public void onPrepared() {
        //nop
    }

    /**
     * Marks the element active; a WebView is created only if none exists, and the load again waits
     * for onLayout.
     */
    @Override
    public void activate() {
        paused.set(false);

        if (webView == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    createWebView();
                    registerJsInterfaces();
                    applySettings();
                    pendingLoad = true;
                    // Resumes a view that may have been paused by deactivate on an earlier cycle.
                    webView.onResume();
                }
            };
            uiHandler.post(runnable);
        }
    }

    /**
     * Pauses the WebView without destroying it, so activate and resume can continue the same page.
     */
    @Override
    public void deactivate() {
        if (webView != null) {
            try {
                webView.onPause();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeactivated() {
        //nop
    }

    /**
     * Releases the WebView, the snapshot bitmap and the quiz server; the placeholder stays
     * attached to this element.
     */
    @Override
    public void unload() {
        destroyWebView();
        if (snapshot != null)
            snapshot.recycle();
        if (quizzWebServer != null) {
            NanoHTTPD.ServerRunner.stopInstance(quizzWebServer);
            quizzWebServer = null;
        }
    }

    /**
     * Pausing the element also pauses its WebView.
     */
    @Override
    public void pause() {
        super.pause();
        deactivate();
    }

    /**
     * A NullPointerException from onResume is logged and ignored, and resuming carries on.
     */
    @Override
    public void resume() {
        super.resume();

        if (webView != null) {
            try {
                webView.onResume();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    ///
    /// Utils
    ///

    protected void detachWebView() {
        // Removes the WebView from whatever parent holds it and makes sure the placeholder is a
        // child of this element.
        if (webView.getParent() != null)
            ((ViewGroup) webView.getParent()).removeView(webView);
        if (placeholderImage.getParent() != this)
            addView(placeholderImage);
    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        return eventListener;
    }

    /**
     * Captures the page into a bitmap and shows it in the placeholder; runs only after the first
     * fade and only once until reshowRunnable clears rendering. Running out of memory skips the
     * image but leaves rendering set.
     */
    public void renderSnapshot() {
        if (!rendering && fadeDone) {
            rendering = true;
            try {
                snapshot = captureSnapshot(snapshot);
                placeholderImage.setImageBitmap(snapshot);
                updatePlaceholderVisibility();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings the placeholder in front of the WebView for each placeholder state and always hides
     * the WebView.
     */
    public void updatePlaceholderVisibility() {
        if (placeholderImage != null && placeholderImage.getParent() == null) {
            placeholderImage.setVisibility(VISIBLE);
            webView.setVisibility(INVISIBLE);
            addView(placeholderImage);
        } else if (placeholderImage != null && placeholderImage.getParent() != null && placeholderImage.getVisibility() == INVISIBLE) {
            placeholderImage.setVisibilityWithAnimation(VISIBLE, 0);
            webView.setVisibility(INVISIBLE);
        } else if (placeholderImage == null) {
            initViews();
            addView(placeholderImage);
            webView.setVisibility(INVISIBLE);
        } else if (placeholderImage != null && placeholderImage.getParent() != null && placeholderImage.getVisibility() == VISIBLE && webView.getVisibility() == VISIBLE) {
            placeholderImage.cancelAnimations();
            placeholderImage.setVisibility(INVISIBLE);
            placeholderImage.setVisibilityWithAnimation(VISIBLE, 0);
            webView.setVisibility(INVISIBLE);
        }
    }

    // Fixed estimate of the web view weight in memory
    @Override
    protected long getEstimatedMemorySize() {
        // 1024 * 1024 = 1048576 bytes, whatever the page holds.
        return 1024 * 1024;
    }

    /**
     * For a folder that contains index.html, points both paths at that file: folder quiz with
     * relative path pages/quiz becomes quiz/index.html and pages/quiz/index.html. Other sources
     * are unchanged.
     */
    private void resolveIndexHtml(FileSource fileSource) {
        File file = new File(fileSource.getAbsoluteFilePath());
        if (file.isDirectory()) {
            String absoluteFilePath = fileSource.getAbsoluteFilePath();
            String relativeFilePath = fileSource.getRelativePath();
            if (!absoluteFilePath.endsWith("/"))
                absoluteFilePath += "/";
            if (!relativeFilePath.endsWith("/"))
                relativeFilePath += "/";

            File indexHtml = new File(absoluteFilePath + "index.html");
            if (indexHtml.exists()) {
                absoluteFilePath = absoluteFilePath + "index.html";
                relativeFilePath = relativeFilePath + "index.html";
                fileSource.setRelativePath(relativeFilePath);
                fileSource.setAbsoluteFilePath(absoluteFilePath);
            }
        }
    }

    /**
     * Must run before loadUrl, since an interface added with addJavascriptInterface is visible to
     * the page only from its next load.
     */
    protected void registerJsInterfaces() {
        // Register Afdp android callback = > webview
        webView.addJavascriptInterface(new WebViewJavascriptInterface(), "WebViewJsInterface");

        // Register AWO variables = webview
        webView.addJavascriptInterface(new WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");

        // Register JS => android scroll bridge
        webView.addJavascriptInterface(touchBridge, "afdp_android_touch");
    }

    /*
     * Execute a javascript method invoking the method to execute as native
	 * action.
	 * @param aveXmlAction: the xml describing the action
	 */
    public void launchAveGenActionInJavascript(final String aveXmlAction) {
        // Calls afdp.callInAction with the XML inside a double-quoted JavaScript string, so the
        // XML must contain no double quotes or line breaks.
        if (ReaderDebug.ENABLED) Log.d("LEWebView", "launchAveGenActionInJavascript: " + aveXmlAction);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing once the WebView is destroyed or detached, for example after a load
                // error.
                if (webView == null || webView.getParent() == null) {
                    return;
                }
                ViewUtils.evaluateJavascript(webView, "afdp.callInAction(\""
                        + aveXmlAction + "\");");
            }
        });
    }

    /**
     * Hands the page's XML to an ActionXmlTask with this element as its listener; it runs on the
     * UI handler because the call comes from the bridge thread.
     */
    public void executeAveActionFromJavascript(final String actionXml) {
        if (ReaderDebug.ENABLED) Log.d("LEWebView", "executeAveActionFromJavascript: " + actionXml);
        Runnable runnable = new Runnable() {
            public void run() {
                ActionXmlTask task = new ActionXmlTask(actionXml);
                task.setListener(LEWebView.this);
                task.execute();
            }
        };
        uiHandler.post(runnable);
    }

    /**
     * Handles actions for this element: saveScore, webAction and readyToDisplay run natively, and
     * every other action is forwarded into the page.
     */
    public void handleGenAction(final AveGenAction action) {
        if (action.getActionName().equals("saveScore")) {
            // Reads afdp.afDict['score'] without JSON.stringify, so a number arrives as its plain
            // text.
            getDictValue("score", false, new DictRequestListener() {
                @Override
                public void onValueRetreived(String value) {
                    try {
                        long score = Long.valueOf(value);
                        // Only a positive score is saved; "0" or a negative value skips saving but
                        // still tells the page through onScoreSaved. Non-numeric text, null
                        // included, is logged and the page gets no reply.
                        if (score > 0) {
                            ScoreSaver saver = new ScoreSaver(getContext(), action.getContentID(), LEWebView.this, score);
                            saver.save();
                        } else {
                            onScoreSaved();
                        }
                    } catch (NumberFormatException ex) {
                        Log.e("SaveScore", "Incompatible score value, expected a long, got " + value);
                        ex.printStackTrace();
                    }
                }
            });
        } else if (action.getActionName().equals("webAction") && action.getActionKey() != null) {
            List<AveActionDescription> actions = description.getAveActionsList(action.getActionKey());
            if (actions != null && !actions.isEmpty()) {
                for (AveActionDescription actionDescription : actions) {
                    if (actionDescription != null && actionDescription instanceof AveActionDescription) {
                        performAction(actionDescription);
                    }
                }
            }
        } else if(action.getActionName().equals("readyToDisplay")) {
            setLoadContentState(Status.LoadState.Loaded);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String sanitizedActionXml = action.getActionXml();

                    // Sanitize string
                    sanitizedActionXml = sanitizedActionXml.replace("\"", "\'");
                    sanitizedActionXml = sanitizedActionXml.replace("\n", "");
                    sanitizedActionXml = sanitizedActionXml.replace("\t", "");

                    launchAveGenActionInJavascript(sanitizedActionXml);
                }
            };

            uiHandler.post(runnable);
        }
    }

    /**
     * Actions from parsed XML arrive here and take the same path as any other action.
     */
    @Override
    public void onViewAction(View v, final AveGenAction action) {
        handleGenAction(action);
    }

    @Override
    public void onActionList(AveGenAction actionView, List<AveActionDescription> actions) {

    }

    /**
     * Asks the page for afdp.afDict[key] and delivers the answer to listener through
     * passDictValue; nothing is returned, and the listener stays registered until the page
     * answers.
     */
    @SuppressLint("UseSparseArrays")
    public void getDictValue(String key, boolean useJSONStringify, DictRequestListener listener) {
        Integer reqId = 0;
        synchronized (dictRequestId) {
            reqId = dictRequestId;
            dictRequestId = dictRequestId + 1;
        }
        StringBuilder builder = new StringBuilder();
        // For key score, request 3 and no stringify the script is
        // WebViewJsInterface.passDictValue(3, afdp.afDict['score']); the key is placed inside
        // single quotes, so it must not contain one.
        builder.append("WebViewJsInterface.passDictValue(").append(reqId).append(", ");
        if (useJSONStringify)
            builder.append("JSON.stringify(");
        builder.append("afdp.afDict['").append(key).append("']");
        if (useJSONStringify)
            builder.append(")");
        builder.append(");");

        // Registered before the script runs, so a quick answer cannot arrive before its listener.
        synchronized (dictListeners) {
            dictListeners.put(reqId, listener);
        }

        ViewUtils.evaluateJavascript(webView, builder.toString());
    }

    /**
     * Tells the page the score step is done, whether or not a score was stored.
     */
    @Override
    public void onScoreSaved() {
        launchAveGenActionInJavascript("<action targetId='self' name='didSaveScore' />");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);
    }

    /**
     * Only the load fade-in enables snapshots; other animations on this element do not.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        if (animation.equals(fadeIn)) {
            fadeDone = true;
        }
    }

    // Hook for subclasses, called when a page has finished loading
    protected void onPageFinishedHook(final WebView view, final String url) {
    }

    /**
     * Defines two page functions: afdp_android_get_scroll walks from an element down its first
     * children to the first one with more than 16 px of overflow in either axis and reports its
     * metrics through cb_string, or null when none is found; afdp_android_scroll_test checks
     * scrollability at a point by walking up ancestors. Both are redefined after every page load.
     */
    private void injectScrollTestScript() {
        ViewUtils.evaluateJavascript(webView, "" +
                "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" +
                "   var el = document.elementFromPoint(touch_x, touch_y);" +
                "   var result;" +
                "   while(el && !(el instanceof Document)) {" +
                "       result = false;" +
                "       var scrollX = el.scrollLeft;" +
                "       var scrollY = el.scrollTop;" +
                "       var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "       var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "       if(dir_x > 0)" +
                "            result = scrollX < 0;" +
                "       else if(dir_x < 0)" +
                "            result = (scrollX + dir_x) > maxScrollX;" +
                "       else if(dir_y < 0)" +
                "            result = scrollY > 0;" +
                "       else if(dir_y > 0)" +
                "            result = (scrollY + dir_y) < maxScrollY;" +
                "       if(result) {" +
                "           el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" +
                "           el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);" +
                "           if(el.scrollLeft != 0 || el.scrollTop != 0) {" +
                "               el.scrollLeft = scrollX;" +
                "               el.scrollTop = scrollY;" +
                "               break;" +
                "           }" +
                "       }" +
                "       el = el.parentNode;" +
                "   }" +
                "   afdp_android_touch.cb_bool(result);" +
                "   return result;" +
                "};" +
                "function afdp_android_get_scroll(elem_id) {" +
                "    var el = document.getElementById(elem_id);" +
                "    while (el && !(el instanceof Document)) {" +
                "        result = false;" +
                "        var scrollX = el.scrollLeft;" +
                "        var scrollY = el.scrollTop;" +
                "        var maxScrollX = (el.scrollWidth - el.clientWidth);" +
                "        var maxScrollY = (el.scrollHeight - el.clientHeight);" +
                "        if (maxScrollX > 16 || maxScrollY > 16) {" +
                "           break;" +
                "        }" +
                "        el = el.childNodes[0];" +
                "    }" +
                "    if (el && !(el instanceof Document)) {" +
                "        afdp_android_touch.cb_string(" +
                "            \"{'id': \" + elem_id + \", 'scrollLeft': \" + el.scrollLeft + \", 'scrollTop': \" + el.scrollTop +" +
                "            \", 'clientWidth': \" + el.clientWidth + \", 'clientHeight': \" + el.clientHeight +" +
                "            \", 'scrollWidth': \" + el.scrollWidth + \", 'scrollHeight': \" + el.scrollHeight + \"}\");" +
                "    } else {" +
                "        afdp_android_touch.cb_string(null);" +
                "    }" +
                "};");
    }

    /**
     * Returns an element's scroll metrics from the cache or by asking the page, waiting at most 8
     * ms; callers compare the returned id with the requested one because a late or missing reply
     * can leave an older answer in touchBridge.
     */
    ScrollInfo getScrollInfo(String id) {
        ScrollInfo info = scrollInfoCache.get(id);
        if (info == null) {
            // Taken before the query so that tryLock below has to wait for cb_string to release
            // it.
            scrollLock.lock();
            ViewUtils.evaluateJavascript(webView, "afdp_android_get_scroll(\"" + id + "\");");
            // Gives other threads a chance to run, so the bridge call can be served before the
            // wait begins.
            Thread.yield();
            try {
                scrollLock.tryLock(8, TimeUnit.MILLISECONDS);
                // The reply uses single quotes and an unquoted id, which Gson's lenient reading
                // accepts; a null reply gives a null result.
                info = new Gson().fromJson(touchBridge.json, ScrollInfo.class);
                if (info != null) {
                    // Cached under the id the page reported, which may differ from the requested
                    // id if the reply belongs to an earlier query.
                    scrollInfoCache.put(info.id, info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                scrollLock.unlock();
            }
        }
        return info;
    }

    /**
     * For quiz pages, adds the connection parameters to the URL and starts the local quiz server
     * if the reader settings supply a controller listener.
     */
    private void configureQuizzServer(FileSource fileSource) {
        String absoluteFilePath = fileSource.getAbsoluteFilePath();
        // Applies only to the quiz type, to a path naming index.html, and to a file that exists,
        // so resolveIndexHtml must run first.
        if ("com.ralvavan.quizz2".equals(description.getTypeID()) && absoluteFilePath.contains("index.html") && new File(absoluteFilePath).exists()) {
            QuizzConnectionData quizzConnectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
            // Parameters are added to the copied source only; the description keeps the plain
            // path, so a later load passes this check again.
            fileSource.setAbsoluteFilePath(absoluteFilePath + quizzConnectionData.getQuizzConnectionParams());
            // One server per element: later loads reuse it, and without a controller listener no
            // server starts at all.
            if (quizzWebServer == null && getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
                quizzWebServer = new QuizzWebServer(getContext());
                quizzWebServer.setWebServerControllerListener(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());
                quizzWebServer.setEndPoint(quizzConnectionData.getEndPoint());
                quizzWebServer.setUserName(quizzConnectionData.getUserName());
                quizzWebServer.setPassword(quizzConnectionData.getPassword());
                NanoHTTPD.ServerRunner.run(quizzWebServer);
            }
        }
    }
}
