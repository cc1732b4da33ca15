/*
 * Stand-in for the Android host (not part of the app): drives the app for the start command (see
 * StartApp). Like Android, it starts the launcher Activity, shows each Activity the app starts, lets
 * the user grant the permissions the app asks for, and taps the given texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Standins;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = standin.ShadowTcpBluetoothSocket.class)
public class StartRun {

    private Activity current;
    private ActivityController<? extends Activity> controller;
    private Object grantedRequest;
    private int step;

    @Test
    public void run() throws Exception {
        Standins.startAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        show();
        String taps = System.getProperty("start.taps", "");
        for (String text : taps.split("\n")) {
            if (text.isEmpty()) continue;
            View view = find(text);
            if (view == null) {
                System.out.println("== no visible \"" + text + "\" to tap");
                break;
            }
            System.out.println("== tap \"" + text + "\"");
            Rect drawn = drawnLabels(view).get(text);
            if (drawn != null) {
                touch(view, MotionEvent.ACTION_DOWN, drawn);
                touch(view, MotionEvent.ACTION_UP, drawn);
            } else {
                view.performClick();
            }
            settle();
            show();
        }
    }

    private void open(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // like Android, shows the screen in the orientation that its manifest entry asks for
        int orientation = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
        // Only SCREEN_ORIENTATION_LANDSCAPE turns the screen to landscape here. Android also turns
        // it for the other landscape values, such as sensorLandscape, but this host shows those in
        // portrait.
        RuntimeEnvironment.setQualifiers(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "land" : "port");
        // The activity shown before is dropped without being paused or stopped. Android would
        // pause and stop it and keep it on the back stack.
        controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        current = controller.get();
        settle();
    }

    /** Runs the main looper past the app's delays, grants what it asked for, follows new screens. */
    private void settle() throws Exception {
        // Each settle moves the main looper on by at most ten half-second steps, five seconds in
        // all. App delays longer than that are not reached, whereas on a device time keeps
        // running.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Object request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != grantedRequest) {
                grantedRequest = request;
                String[] asked = shadowOf(current).getLastRequestedPermission().requestedPermissions;
                System.out.println("== the user grants " + String.join(", ", asked));
                // Every request is granted without a dialog. On Android the user is asked and may
                // refuse.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                // Android hands the result to onRequestPermissionsResult. This host never calls it
                // and only pauses and resumes the activity.
                controller.pause().resume();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                return;
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(current.getWindow().getDecorView());
        return roots;
    }

    private View find(String text) {
        for (View root : roots()) {
            View v = find(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String text) {
        if (!v.isShown()) return null;
        if (drawnLabels(v).containsKey(text)) return v;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            return target;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Labels a view draws itself (the main menu's panel of items), with where they are drawn. */
    private static java.util.Map<String, Rect> drawnLabels(View v) {
        java.util.Map<String, Rect> labels = new java.util.LinkedHashMap<>();
        try {
            Field itemsField = v.getClass().getDeclaredField("items");
            itemsField.setAccessible(true);
            Object[] items = (Object[]) itemsField.get(v);
            for (Object item : items == null ? new Object[0] : items) {
                Field label = item.getClass().getDeclaredField("label");
                Field bounds = item.getClass().getDeclaredField("bounds");
                label.setAccessible(true);
                bounds.setAccessible(true);
                labels.put(String.valueOf(label.get(item)), (Rect) bounds.get(item));
            }
        } catch (ReflectiveOperationException | ClassCastException notSuchAView) {
            // a plain view
        }
        return labels;
    }

    private static void touch(View v, int action, Rect where) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, where.exactCenterX(), where.exactCenterY(), 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    private void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        out.addAll(drawnLabels(v).keySet());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void show() throws Exception {
        System.out.println("== screen " + step + ": " + current.getClass().getName());
        List<View> roots = roots();
        for (View root : roots) {
            List<String> out = new ArrayList<>();
            texts(root, out);
            for (String s : out) System.out.println("   " + s.replace('\n', ' '));
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View root = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (roots.size() > 1) {
            View dialog = roots.get(0);
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File png = new File(dir, "screen-" + step++ + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screenshot " + png.getPath() + ")");
    }
}
