package com.valrorio.apinstallersapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app in Robolectric as a device would (MainActivity
 * created, started and resumed, with the permissions a user grants), prints what the screen shows
 * and writes it to target/start-screen.png. It asserts nothing; the test run leaves it out. With
 * -Dserver=HOST:PORT -Duser=U -Dpassword=P it first enters those in Settings, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.requiredPermissions);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (System.getProperty("server") != null) enterServerSettings(activity);
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen written to target/start-screen.png");
    }

    /**
     * Types -Dserver, -Duser and -Dpassword into the Settings dialog and presses OK; answers the
     * certificate dialog with -Dtrust (ok or cancel), then prints the app's log and site list.
     */
    static void enterServerSettings(MainActivity activity) {
        String[] values = {System.getProperty("server"), System.getProperty("user"), System.getProperty("password")};
        for (int row = 0; row < values.length; row++) {
            activity.settingsButton.performClick();
            AppHarness.pick(AppHarness.dialog("current settings"), row);
            AlertDialog edit = AppHarness.dialog("change");
            ((EditText) shadowOf(edit).getView()).setText(values[row]);
            AppHarness.press(edit, DialogInterface.BUTTON_POSITIVE);
        }
        AppHarness.press(AppHarness.dialog("current settings"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog trust = AppHarness.dialog("trust this server");
        if (trust.isShowing()) {
            System.out.println("dialog: " + shadowOf(trust).getTitle() + " " + shadowOf(trust).getMessage() + " -> " + System.getProperty("trust", "cancel"));
            AppHarness.press(trust, "ok".equals(System.getProperty("trust")) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        AppHarness.waitFor(() -> MainActivity.fensavanApList != null && !MainActivity.fensavanApList.isEmpty());
        System.out.println("log:" + MainActivity.logBuilder + "\nsite list: " + MainActivity.fensavanApList);
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                print(((ViewGroup) view).getChildAt(index), indent + "  ");
            }
        }
    }
}
