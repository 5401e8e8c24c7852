package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.engine.ReaderActivity;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzEndPointServer;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription.ScrollableZone.Dir;
import com.ralvavan.utils.web.server.NanoHTTPD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewElementTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Shows the spread of a document whose spreads hold a web view on a folder, then one on a PDF URL. */
    private LEWebView showWebView(int spread) throws IOException
    {
        File dir = folder.getRoot();
        new File(dir, "web").mkdir();
        Files.write(new File(dir, "web/index.html").toPath(), "<html><body>quiz</body></html>".getBytes());
        Files.write(new File(dir, "document.xml").toPath(), ("<document><article><layout><spread width='600' height='400'>"
                + "<webview file='web' source='Folder' x='0' y='0' width='600' height='400' scroll='false' scale='false' transparent='false' background='#336699'>"
                + "<scrollzone id='left' x='0' y='0' width='0.5' height='1' scrollable='VERTICAL'/>"
                + "<scrollzone id='list' x='0.5' y='0' width='0.5' height='1' scrollable='BOTH'/>"
                + "<scrollzone id='item' idparent='list' x='0' y='0' width='1' height='0.5' scrollable='HORIZONTAL'/>"
                + "<actions ref='next'><action name='showAnswer' targetId='self'/></actions></webview></spread>"
                + "<spread width='600' height='400'><webview file='https://example.org/guide.pdf' source='URL' x='0' y='0' width='600' height='400'/>"
                + "</spread><spread width='600' height='400'><webview type='com.ralvavan.quizz2' file='web' source='Folder' x='0' y='0' width='600' height='400'/>"
                + "</spread></layout></article></document>").getBytes());
        Intent intent = new Intent(context, ReaderActivity.class).putExtra("documentPath", dir.getPath())
                .putExtra("readerLocation", "readerLocation://0/0/" + spread + "/0");
        View root = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        return find(root);
    }

    private static LEWebView find(View view)
    {
        for (int i = 0; !(view instanceof LEWebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            LEWebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return view instanceof LEWebView ? (LEWebView) view : null;
    }

    /** The last script the web view ran, once it holds part and is not stale (background tasks may still run). */
    private static String script(WebView webView, String part, String stale) throws InterruptedException
    {
        for (int i = 0; i < 100 && (!String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(part)
                || shadowOf(webView).getLastEvaluatedJavascript().equals(stale)); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The id of the page's answer that the last script, once not stale, asks for. */
    private static String requestId(WebView webView, String key, String stale) throws InterruptedException
    {
        Matcher request = Pattern.compile("passDictValue\\((\\d+), afdp.afDict\\['" + key + "'\\]\\);").matcher(script(webView, key, stale));
        assertTrue(request.find());
        return request.group(1);
    }

    @Test
    public void playerShowsTheWebViewFolderIndexWithTheElementSettings() throws Exception
    {
        WebView webView = showWebView(0).webView;
        assertEquals("file://" + folder.getRoot() + "/web/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(webView.getSettings().supportZoom());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertEquals(0xff336699, shadowOf(webView).getBackgroundColor());
    }

    @Test
    public void pdfUrlGoesThroughTheDocumentViewer() throws Exception
    {
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https://example.org/guide.pdf",
                shadowOf(showWebView(1).webView).getLastLoadedUrl());
    }

    @Test
    public void javascriptRunsActionListsPassesDictValuesAndSavesPositiveScores() throws Exception
    {
        LEWebView element = showWebView(0);
        WebView webView = element.webView;
        LEWebView.WebViewJavascriptInterface js = (LEWebView.WebViewJavascriptInterface) shadowOf(webView).getJavascriptInterface("WebViewJsInterface");

        js.JsActionToAndroid("<action name='webAction' key='next'/>");
        assertEquals("afdp.callInAction(\"<action targetId='self' name='showAnswer' />\");", script(webView, "showAnswer", null));
        js.JsActionToAndroid("<action name='flip'\n targetId='self'/>");
        assertEquals("afdp.callInAction(\"<action name='flip' targetId='self'/>\");", script(webView, "flip", null));

        final List<String> values = new ArrayList<>();
        element.getDictValue("answer", false, values::add);
        js.passDictValue(requestId(webView, "answer", null), "B");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[B]", values.toString());

        js.JsActionToAndroid("<action name='saveScore' contentId='quiz-1'/>");
        js.passDictValue(requestId(webView, "score", null), "many");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(context.getSharedPreferences("scores", 0).contains("quiz-1"));
        js.JsActionToAndroid("<action name='saveScore' contentId='quiz-1'/>");
        js.passDictValue(requestId(webView, "score", shadowOf(webView).getLastEvaluatedJavascript()), "7");
        assertEquals("afdp.callInAction(\"<action targetId='self' name='didSaveScore' />\");", script(webView, "didSaveScore", null));
        assertEquals(7, context.getSharedPreferences("scores", 0).getLong("quiz-1", 0));
    }

    @Test
    public void directionAtPicksTheZoneDirectionNestedZonesIncluded() throws Exception
    {
        LEWebView.CustomWebView webView = showWebView(0).webView;
        // the web view's report of the page's scale, and the size its parent gave it (Robolectric's web views keep none)
        shadowOf(webView).getWebViewClient().onScaleChanged(webView, 1, 1);
        webView.setRight(webView.getMeasuredWidth());
        webView.setBottom(webView.getMeasuredHeight());
        int w = webView.getWidth(), h = webView.getHeight();
        // the page's answer for the nested zones' parent: scrolled by half its height
        Object touchBridge = shadowOf(webView).getJavascriptInterface("afdp_android_touch");
        Method answer = touchBridge.getClass().getMethod("cb_string", String.class);
        answer.setAccessible(true);
        answer.invoke(touchBridge, "{'id': list, 'scrollLeft': 0, 'scrollTop': " + h / 2 + ", 'clientWidth': " + w / 2
                + ", 'clientHeight': " + h + ", 'scrollWidth': " + w / 2 + ", 'scrollHeight': " + 2 * h + "}");

        assertEquals(Dir.VERTICAL, webView.getDirectionAt(w * 0.25f, h * 0.5f));
        assertEquals(Dir.HORIZONTAL, webView.getDirectionAt(w * 0.75f, h * 0.2f));
        assertEquals(Dir.BOTH, webView.getDirectionAt(w * 0.75f, h * 0.8f));
    }

    @Test
    public void quizzElementLoadedAgainAfterUnloadGetsANewWebViewAndServer() throws Exception
    {
        LEWebView element = showWebView(2);
        WebView first = element.webView;
        assertTrue(first.getSettings().getAllowUniversalAccessFromFileURLs());
        element.unload();
        element.activate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, element.webView);
        assertTrue(element.quizzWebServer.isAlive());
        element.unload();
    }

    @Test
    public void quizzServerRelaysRequestsWithTheCredentials() throws Exception
    {
        QuizzEndPointServer endPoint = new QuizzEndPointServer(0, "reader", "secret");
        QuizzWebServer server = new QuizzWebServer(context);
        final List<String> relayed = new CopyOnWriteArrayList<>();
        server.setWebServerControllerListener((uri, status) -> relayed.add(uri + " " + status));
        server.setEndPoint("http://127.0.0.1:" + endPoint.getPort() + "/");
        server.setUserName("reader");
        server.setPassword("secret");
        NanoHTTPD.ServerRunner.run(server);
        try
        {
            String relay = "http://127.0.0.1:" + context.getResources().getInteger(R.integer.quizz_web_server_port) + "/answers/q1?try=2";
            HttpURLConnection post = (HttpURLConnection) new URL(relay).openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/json");
            post.getOutputStream().write("{\"q1\":\"B\"}".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, post.getResponseCode());

            HttpURLConnection get = (HttpURLConnection) new URL(relay).openConnection();
            try (InputStream in = get.getInputStream())
            {
                assertEquals("{\"q1\":\"B\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            assertEquals("application/json", get.getContentType());

            server.setPassword("wrong");
            assertEquals(401, ((HttpURLConnection) new URL(relay).openConnection()).getResponseCode());
            assertEquals("[/answers/q1 200, /answers/q1 200, /answers/q1 401]", relayed.toString());
        }
        finally
        {
            NanoHTTPD.ServerRunner.stopInstance(server);
            endPoint.stop();
        }
    }
}
