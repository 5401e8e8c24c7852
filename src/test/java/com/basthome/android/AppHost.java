package com.basthome.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the launcher activity, or the one named by -Dactivity with the extras
 * of -Dextras ("name=value;name=int:1;name=long:2;name=bool:true"), on the screen of -Dqualifiers,
 * lets the main looper run for -Dwait milliseconds, writes target/&lt;-Dshot or activity&gt;.png
 * and prints the view hierarchy. Run: mvn -B test -Dtest=AppHost -Dactivity=... (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
    @Test
    public void start() throws Exception
    {
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty())
        {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Intent intent;
        String activityName = System.getProperty("activity");
        if (activityName == null || activityName.isEmpty())
        {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        else
        {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activityName));
        }
        putExtras(intent, System.getProperty("extras", ""));

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Activity activity = controller.get();
        long end = System.currentTimeMillis() + Long.getLong("wait", 2000);
        do
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target", System.getProperty("shot", activityClass.getSimpleName()) + ".png");
        try (FileOutputStream out = new FileOutputStream(shot))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activityClass.getName() + "; screenshot " + shot.getAbsolutePath());
        print(root, "");
    }

    private static void putExtras(Intent intent, String extras)
    {
        for (String extra : extras.split(";"))
        {
            int equals = extra.indexOf('=');
            if (equals <= 0)
            {
                continue;
            }
            String name = extra.substring(0, equals);
            String value = extra.substring(equals + 1);
            if (value.startsWith("int:"))
            {
                intent.putExtra(name, Integer.parseInt(value.substring(4)));
            }
            else if (value.startsWith("long:"))
            {
                intent.putExtra(name, Long.parseLong(value.substring(5)));
            }
            else if (value.startsWith("bool:"))
            {
                intent.putExtra(name, Boolean.parseBoolean(value.substring(5)));
            }
            else
            {
                intent.putExtra(name, value);
            }
        }
    }

    private static void print(View view, String indent)
    {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID)
        {
            try
            {
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            }
            catch (RuntimeException e)
            {
                line.append(" id/").append(view.getId());
            }
        }
        if (view instanceof TextView)
        {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
