package com.zennetra.picamera;

import static com.zennetra.picamera.login.AccountKit.next;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import com.zennetra.picamera.login.AccountKit;
import com.zennetra.picamera.login.CaptchaObtainActivity;
import com.zennetra.picamera.login.RegionSelectActivity;

import standin.mqtt.Broker;

/**
 * The program's start in its host: starts the cloud and MQTT stand-ins, then the launcher intent as Android
 * does, and follows every screen the app opens by itself (as a new user: picking the first region,
 * then leaving sign-up for the sign-in screen), printing each screen's texts and saving
 * a picture of it under target/screens/. Not a test of the default run (its name doesn't match
 * surefire's includes): mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @BeforeClass
    public static void startStandIns() throws Exception {
        AccountKit.startCloud();
        Broker.launch();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            Intent next = next();
            show(screen, activity, dir);
            if (next == null && activity instanceof RegionSelectActivity) {
                // a new user's first choice: the first region of the list the cloud sent
                ListView regions = activity.findViewById(R.id.view_region_list);
                regions.performItemClick(regions.getChildAt(0), 0, 0);
                next = next();
            } else if (next == null && activity instanceof CaptchaObtainActivity) {
                // a user who has an account leaves sign-up for the sign-in screen
                activity.findViewById(R.id.view_login_by_account).performClick();
                next = next();
            }
            intent = next;
        }
    }

    private static void show(int screen, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, screen + "_" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
