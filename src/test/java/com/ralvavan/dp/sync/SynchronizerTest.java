package com.ralvavan.dp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;

import com.amazonaws.internal.keyvaluestore.AWSKeyValueStore;
import com.ralvavan.dp.cache.AnnotationRepository.AnnotationItem;
import com.ralvavan.dp.cache.DynamoDbClientProvider;
import com.ralvavan.dp.cache.PdfRepositoryFactory;
import com.ralvavan.dp.cache.RepositoryFactory;
import com.ralvavan.dp.cache.SignInServer;
import com.ralvavan.dp.reader.engine.ReaderActivity;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.TextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationSaver;
import com.ralvavan.dp.reader.layoutelements.pdf.annotationstore.AnnotationStoreProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.Selection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionModel;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;
import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Annotation sync through the Synchronizer as the player joins it, against the stand-ins: dynalite
 * with the app's tables (stubs/servers/dynamodb.js) and the sign-in service. In the Synchronizer's
 * words DynamoDB is "local" and the device's store "remote". Each test has its own user, so the
 * tests share one DynamoDB.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerTest
{
    private static final String ISSUE = "issue-7";

    private static Process dynamoDb;
    private static HttpServer signIn;

    private Context context;
    private String user;
    private Synchronizer synchronizer;
    private RepositoryFactory dynamo;
    private PdfRepositoryFactory device;

    @BeforeClass
    public static void startStandIns() throws IOException
    {
        dynamoDb = new ProcessBuilder("node", "stubs/servers/dynamodb.js").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String ready = new BufferedReader(new InputStreamReader(dynamoDb.getInputStream())).readLine();
        System.setProperty("dynamodb.endpoint", ready.substring(ready.indexOf("http")));
        signIn = SignInServer.start(0);
        System.setProperty("signin.endpoint", "http://127.0.0.1:" + signIn.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopStandIns()
    {
        dynamoDb.destroy();
        signIn.stop(0);
    }

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        new AWSKeyValueStore(context, "com.amazonaws.android.auth", true).clear();
        AnnotationStoreProvider.instance = null;
        user = "user-" + UUID.randomUUID();
        synchronizer = new Synchronizer(new RepositoryFactory(new DynamoDbClientProvider(context)),
                new PdfRepositoryFactory(AnnotationStoreProvider.getInstance(context)));
        dynamo = new RepositoryFactory(new DynamoDbClientProvider(context));
        device = new PdfRepositoryFactory(AnnotationStoreProvider.getInstance(context));
    }

    @Test
    public void annotationsOfTheDeviceAndOfDynamoDbReachEachOther()
    {
        save(annotation(null, "A", 1000));
        save(annotation(null, "B", 2000));
        inDynamoDb("in-dynamodb", "C", 1500);
        long start = System.currentTimeMillis();

        synchronizer.synchronize(user, ISSUE);

        assertEquals(Arrays.asList("A", "B", "C"), notes(synchronizer.fetchAnnotations(user, ISSUE, 0)));
        List<MarkupAnnotation> onDevice = onDevice();
        assertEquals(Arrays.asList("A", "B", "C"), notes(onDevice));
        for (MarkupAnnotation annotation : onDevice)
        {
            assertEquals("title " + annotation.getNote(), annotation.getTitle());
        }
        // DynamoDB keeps one state a user, found as synchronize asks for it; the device's row is "user#issue".
        assertTrue(dynamo.getSyncStateRepository().findOneById(ISSUE + "#" + user).getModificationDate() >= start);
        assertTrue(device.getSyncStateRepository().findOneById(user + "#" + ISSUE).getModificationDate() >= start);
    }

    @Test
    public void thePlayerSynchronizesTheAnnotationsOfItsUserAndIssue() throws Exception
    {
        save(annotation(null, "A", 1000));
        PDFBoxResourceLoader.init(context);
        File pdf = new File(context.getFilesDir(), "issue.pdf");
        try (PDDocument document = new PDDocument())
        {
            document.addPage(new PDPage());
            document.save(pdf);
        }

        Robolectric.buildActivity(ReaderActivity.class, new Intent(context, ReaderActivity.class).putExtra("documentPath", pdf.getPath())
                .putExtra("readerLocation", "readerLocation://0/0/0/0").putExtra("userId", user).putExtra("issueId", ISSUE)).setup();

        for (int i = 0; i < 200 && device.getSyncStateRepository().getAll().isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("A"), notes(synchronizer.fetchAnnotations(user, ISSUE, 0)));
    }

    @Test
    public void theNewerSideWinsForARecordAndForAnAnnotationWithTheSameKey()
    {
        TextAnnotation a = annotation(null, "A", 1000);
        TextAnnotation b = annotation(null, "B", 1000);
        save(a);
        save(b);
        synchronizer.synchronize(user, ISSUE);

        // Changed on both sides after the first sync.
        long now = System.currentTimeMillis();
        save(annotation(a.getId(), "A changed on the device", now + 5000));
        for (Annotation item : synchronizer.fetchAnnotations(user, ISSUE, 0))
        {
            if (item.getKey().equals(b.getId()))
            {
                ((AnnotationItem) item).setNote("B changed in DynamoDB");
                ((AnnotationItem) item).setModificationDate(now + 5000);
                dynamo.getAnnotationRepository().save(item);
            }
        }
        Record record = synchronizer.fetchLocalRecords(ISSUE, user, 0).get(0);
        record.setModificationDate(now + 9000);
        dynamo.getRecordRepository().save(record);

        synchronizer.synchronize(user, ISSUE);

        List<String> expected = Arrays.asList("A changed on the device", "B changed in DynamoDB");
        assertEquals(expected, notes(synchronizer.fetchAnnotations(user, ISSUE, 0)));
        List<MarkupAnnotation> onDevice = onDevice();
        assertEquals(expected, notes(onDevice));
        for (MarkupAnnotation annotation : onDevice)
        {
            assertEquals(0.4f, annotation.getRatios()[1].x, 0f);
        }
        assertEquals(now + 9000, (long) device.getRecordRepository().findOneById(context.getPackageName() + "#" + user).getModificationDate());
    }

    @Test
    public void aDeletedAnnotationIsRemovedRemotely()
    {
        TextAnnotation deleted = annotation(null, "A", 1000);
        save(deleted);
        deleted.setDeleted(true);
        deleted.setModificationDate(2000L);
        save(deleted);

        synchronizer.synchronize(user, ISSUE);

        assertNull(device.getAnnotationRepository().findOneById(deleted.getId()));
        assertTrue(synchronizer.fetchAnnotations(user, ISSUE, 0).isEmpty());
    }

    @Test
    public void aFirstSyncFetchesEveryRemoteRecord()
    {
        save(annotation(null, "A", 1000));
        // A device state later than the record, under the id that synchronize reads.
        SyncState state = device.getSyncStateRepository().create();
        state.setId(user);
        state.setUserId(ISSUE);
        state.setModificationDate(5000L);
        device.getSyncStateRepository().save(state);

        synchronizer.synchronize(user, ISSUE);

        assertEquals(ISSUE, synchronizer.fetchLocalRecords(ISSUE, user, 0).get(0).getKey());
    }

    @Test
    public void aSecondSyncStartsWhereTheFirstEnded()
    {
        save(annotation(null, "A", 1000));
        synchronizer.synchronize(user, ISSUE);
        for (Annotation item : synchronizer.fetchAnnotations(user, ISSUE, 0))
        {
            dynamo.getAnnotationRepository().delete(item);
        }

        synchronizer.synchronize(user, ISSUE);

        // The device's annotation is older than the first sync, so it is not sent again.
        assertTrue(synchronizer.fetchAnnotations(user, ISSUE, 0).isEmpty());
    }

    @Test
    public void dynamoDbKeepsAnyAnnotationWholeAndFindsItemsById()
    {
        final AnnotationItem item = new AnnotationItem();
        item.setParent(user + "#" + ISSUE);
        item.setId(user + "/a");
        item.setReference("page 3");
        item.setSelectedText("text");
        item.setMetadata("metadata");
        // Another Annotation class, which the repository copies into its own item.
        dynamo.getAnnotationRepository().save((Annotation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Annotation.class}, (proxy, method, args) -> method.invoke(item, args)));
        Record record = dynamo.getRecordRepository().create();
        record.setUserId("app");
        record.setId(user);
        record.setKey(ISSUE);
        dynamo.getRecordRepository().save(record);

        Annotation found = dynamo.getAnnotationRepository().findOneById(user + "/a");
        assertEquals(Arrays.asList(user + "/a", ISSUE, "page 3", "text", "metadata"),
                Arrays.asList(found.getKey(), found.getRefId(), found.getReference(), found.getSelectedText(), found.getMetadata()));
        assertEquals(ISSUE, dynamo.getRecordRepository().findOneById("app#" + user).getKey());
    }

    @Test
    public void emptyIdsDoNothing()
    {
        save(annotation(null, "A", 1000));

        synchronizer.synchronize("", ISSUE);
        synchronizer.synchronize(user, null);

        assertTrue(synchronizer.fetchAnnotations(user, ISSUE, 0).isEmpty());
        assertTrue(device.getSyncStateRepository().getAll().isEmpty());
    }

    private TextAnnotation annotation(String id, String note, long date)
    {
        TextAnnotation annotation = new TextAnnotation(new Selection(note, new RectF[0],
                new PointF[] {new PointF(0.1f, 0.2f), new PointF(0.4f, 0.2f)}), null, new SelectionModel(context, "issue.pdf", 0));
        annotation.setId(id);
        annotation.setUserId(user);
        annotation.setRefId(ISSUE);
        annotation.setNote(note);
        annotation.setTitle("title " + note);
        annotation.setModificationDate(date);
        return annotation;
    }

    private void save(MarkupAnnotation annotation)
    {
        assertTrue(new AnnotationSaver(context).save(annotation));
    }

    private void inDynamoDb(String id, String note, long date)
    {
        AnnotationItem item = new AnnotationItem();
        item.setParent(user + "#" + ISSUE);
        item.setId(id);
        item.setNote(note);
        item.setTitle("title " + note);
        item.setModificationDate(date);
        dynamo.getAnnotationRepository().save(item);
    }

    /**
     * The user's annotations of the issue as the player's store reads them.
     */
    @SuppressWarnings("unchecked")
    private List<MarkupAnnotation> onDevice()
    {
        return AnnotationStoreProvider.getInstance(context).createAnnotationRepository().find(new ObjectCriteria()
        {{
            add(new QueryCondition("user_id", "EQ", user));
            add(new QueryCondition("ref_id", "EQ", ISSUE));
        }});
    }

    private static List<String> notes(List<?> annotations)
    {
        List<String> notes = new ArrayList<>();
        for (Object annotation : annotations)
        {
            notes.add(annotation instanceof Annotation ? ((Annotation) annotation).getNote() : ((MarkupAnnotation) annotation).getNote());
        }
        Collections.sort(notes);
        return notes;
    }
}
