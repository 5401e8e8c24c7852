package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ReaderModelTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodedLocationsDecodeToTheirTypeAndLocation()
    {
        String[] locations = { "0/2/1", "intro", "3", "quiz-1" };
        for (int type = 0; type < locations.length; type++)
        {
            ReaderLocation location = ReaderLocation.createReaderLocation(type);
            location.setLocation(locations[type]);
            ReaderLocation decoded = ReaderLocation.decode(location.encode());
            assertEquals(location.getClass(), decoded.getClass());
            assertEquals(locations[type], decoded.getLocation());
        }
    }

    @Test
    public void documentDescriptionReachesTheModel() throws Exception
    {
        File dir = folder.getRoot();
        Files.write(new File(dir, "document.xml").toPath(), ("<document id='issue-7' searchIndex='search.db'><article><layout>"
                + "<spread width='800' height='600' thumbnail='t/1.jpg;t/2.jpg'>"
                + "<pdf file='issue.pdf' page='1' x='0' y='0' width='400' height='600'/>"
                + "<webview file='web/quiz' source='Folder' type='quiz' x='10' y='20' width='300' height='200' scroll='false'>"
                + "<scrollzone id='z1' x='10' y='0' width='30' height='50' scrollable='VERTICAL'/>"
                + "<actions ref='next'><action name='goToPage' targetId='self'/></actions>"
                + "<image file='web/quiz.png'/></webview></spread></layout></article></document>").getBytes());
        ReaderSettings settings = new ReaderSettings(null, null, null);
        AVEDocument document = AVEDocument.open(dir.getPath(), settings);

        assertEquals("issue-7", document.getIssueId());
        assertEquals(dir + "/search.db", document.getSearchDBPath());
        Spread spread = (Spread) document.getPage(RuntimeEnvironment.getApplication(), 0, 0);
        assertEquals(dir + "/t/1.jpg;" + dir + "/t/2.jpg", spread.getThumbnailFilePath());
        LEBackgroundPDFDescription pdf = (LEBackgroundPDFDescription) spread.getBackgroundElements().get(0);
        assertEquals(dir + "/issue.pdf", pdf.getFileSource().getAbsoluteFilePath());
        assertEquals(1, pdf.getPageIndex());

        LEWebViewDescription webView = (LEWebViewDescription) spread.getLayoutElements().get(0);
        assertEquals(Constants.FileSourceType.Folder, webView.getFileSource().getType());
        assertEquals(dir + "/web/quiz", webView.getFileSource().getAbsoluteFilePath());
        assertEquals("quiz", webView.getTypeID());
        assertEquals(300f, webView.getFrame().size.width, 0);
        assertFalse(webView.canScroll());
        assertSame(settings, webView.getReaderSettings());
        LEWebViewDescription.ScrollableZone zone = webView.getScrollableZones().get(0);
        assertEquals(LEWebViewDescription.ScrollableZone.Dir.VERTICAL, zone.dir);
        assertEquals(40f, zone.x2, 0);
        assertEquals("goToPage", webView.getAveActionsList("next").get(0).getName());
        assertEquals(dir + "/web/quiz.png", webView.getAlternateImageDescription().getFileSource().getAbsoluteFilePath());
    }
}
