// Stand-in for the Android device: runs the app in Robolectric against StubServer, follows the
// screens it starts, and prints what the screen shows. Tests drive the app through it too.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnevel.craftsman.modules.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.DeviceCamera.class, AppHost.DeviceSurface.class})
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other programs (camera, album, crop, installer), in the order they were sent. */
    public final List<Intent> external = new ArrayList<>();
    private int toastsSeen;

    /**
     * A freshly started app: drops what Glide and FileProvider keep statically from an earlier test's
     * app (loads whose replies were lost with its main thread, roots under its files).
     */
    public AppHost() {
        try {
            Method glide = Glide.class.getDeclaredMethod("tearDown");
            glide.setAccessible(true);
            glide.invoke(null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The README's start: SplashActivity, then the steps of -Dapp.steps, the screen after each. */
    @Test
    public void run() {
        StubServer.start();
        start(SplashActivity.class);
        advance(2100);
        System.out.println(screen());
        String steps = System.getProperty("app.steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            String[] kv = step.trim().split(":", 2);
            String arg = kv.length > 1 ? kv[1] : "";
            System.out.println("> " + step);
            switch (kv[0]) {
                case "click": click(arg); break;
                case "type": type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "item": item(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1))); break;
                case "text": clickText(arg); break;
                case "back": back(); break;
                case "launch": start(SplashActivity.class); advance(2100); break;
                case "wait": advance(Long.parseLong(arg)); break;
                case "grant": grant(); break;
                case "result": answer(jpeg(Integer.parseInt(arg))); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            settle(1500);
            System.out.println(screen());
        }
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread and follows started screens and services. */
    public void follow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                external.add(next);
                Uri out = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                System.out.println("sent: " + next.getAction() + (next.getType() == null ? "" : " " + next.getType())
                        + (next.getData() == null ? "" : " " + next.getData()) + (out == null ? "" : " output " + out));
            } else {
                start(next);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                close(stack.remove(i));
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!stack.isEmpty()) {
            for (View w : windows()) {
                endPageScrolls(w);
            }
        }
    }

    /** Brings each ViewPager's page scroll to its end, as a phone's drawing does (nothing draws here). */
    private static void endPageScrolls(View v) {
        if (v instanceof ViewPager) {
            try {
                Method complete = ViewPager.class.getDeclaredMethod("completeScroll", boolean.class);
                complete.setAccessible(true);
                complete.invoke(v, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                endPageScrolls(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Destroys a finishing screen and, as the system does, removes the dialogs (under the screen's
     * token) and popups (under its window's, which it loses when destroyed) that it left open.
     */
    private static void close(ActivityController<? extends Activity> screen) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View decor = screen.get().getWindow().getDecorView();
        List<Object> tokens = Arrays.asList(decor.getWindowToken(), ((WindowManager.LayoutParams) decor.getLayoutParams()).token);
        screen.pause().stop().destroy();
        for (View v : new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())) {
            Object token = ((WindowManager.LayoutParams) v.getLayoutParams()).token;
            if (v != decor && v.isAttachedToWindow() && token != null && tokens.contains(token)) {
                wm.removeViewImmediate(v);
            }
        }
    }

    /** Lets requests answer for up to ms of real time, returning as soon as done holds. */
    public boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            follow();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Moves the app's clock on by ms, running the timers that fall due, then settles. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle(800);
    }

    /** Windows over the top screen: its own, then its dialogs and popups, topmost last. */
    public List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        int from = Math.max(0, all.indexOf(top().getWindow().getDecorView()));
        List<View> shown = new ArrayList<>();
        for (View v : all.subList(from, all.size())) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    public <T extends View> T view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.ralnevel.craftsman");
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = find(w.get(i), id);
            if (v != null) {
                return (T) v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
    }

    /**
     * Whether child is not a ViewPager page, or is the page it shows (follow ends its scroll), or a page
     * not laid out yet.
     */
    private static boolean onPage(ViewGroup parent, View child) {
        return !(parent instanceof ViewPager) || child.getWidth() == 0
                || child.getLeft() == ((ViewPager) parent).getCurrentItem() * parent.getWidth();
    }

    /** The view with id, looking only at the page a ViewPager shows, as a user sees it. */
    private View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                View f = onPage((ViewGroup) v, child) ? find(child, id) : null;
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The back key: goes to the topmost window that takes focus. A cancelable dialog or a focusable
     * popup closes; the screen's own window calls its onBackPressed.
     */
    public void back() {
        if (stack.isEmpty()) {
            return;
        }
        View target = null;
        for (View w : windows()) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                target = w;
            }
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public void click(String idName) {
        view(idName).performClick();
    }

    public void clickText(String text) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            View v = findText(w.get(i), text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no text " + text);
    }

    private View findText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                View f = onPage((ViewGroup) v, child) ? findText(child, text) : null;
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        EditText e = view(idName);
        e.requestFocus();
        e.setText(text);
    }

    public void item(String listIdName, int position) {
        AdapterView<?> list = view(listIdName);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The user allows the permissions the top screen asked for last. */
    public void grant() {
        ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        follow();
    }

    /**
     * The program of the latest external intent but permission requests (camera, album, crop)
     * finishes with RESULT_OK: its output file, or for the album the picked file, then holds picture.
     */
    public void answer(byte[] picture) {
        follow();
        Intent asked = null;
        for (int i = external.size() - 1; asked == null; i--) {
            asked = external.get(i).getAction().endsWith("REQUEST_PERMISSIONS") ? null : external.get(i);
        }
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (out == null) {
            out = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + external.size() + ".jpg"));
            data.setData(out);
        }
        try {
            Files.write(new File(out.getPath()).toPath(), picture);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
        follow();
    }

    /** A small JPEG picture whose colour comes from seed. */
    public static byte[] jpeg(int seed) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, seed * 0x10305 + i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The device's camera: a picture taken reaches the JPEG callback as a JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(7), camera);
        }
    }

    /** The device makes a SurfaceView's surface when the view is shown, telling its holder's callbacks. */
    @Implements(SurfaceView.class)
    public static class DeviceSurface extends ShadowSurfaceView {
        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(getFakeSurfaceHolder());
            }
        }
    }

    /** The latest toast not yet read, or null. */
    public String toast() {
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return null;
        }
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    public String screen() {
        if (stack.isEmpty()) {
            return "[the app has closed]\n";
        }
        StringBuilder out = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
        if (top().getActionBar() != null && top().getActionBar().isShowing()) {
            out.append(" ").append(top().getActionBar().getTitle());
        }
        out.append('\n');
        for (View w : windows()) {
            dump(w, out, false);
        }
        String toast = toast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    /**
     * Whether v has a size and lies in its window, or inside a ScrollView (scrolled) within its parent,
     * and so within the content that a scroll brings into the window.
     */
    private static boolean reached(View v, boolean scrolled) {
        if (!scrolled) {
            return v.getGlobalVisibleRect(new Rect());
        }
        View p = (View) v.getParent();
        return v.getWidth() > 0 && v.getHeight() > 0 && Rect.intersects(new Rect(0, 0, p.getWidth(), p.getHeight()),
                new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
    }

    /** Leaves out what the screen does not show: hidden views, and those of no size or that no scroll reaches. */
    private void dump(View v, StringBuilder out, boolean scrolled) {
        if (v.getVisibility() != View.VISIBLE || !reached(v, scrolled)) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof EditText) {
            out.append("  [").append(id).append("] ").append(((EditText) v).getText().length() > 0
                    ? ((EditText) v).getText() : ((EditText) v).getHint()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(id == null ? "" : id + ": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ImageView && id != null) {
            out.append("  (").append(id).append(v.isSelected() ? ", selected" : "").append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (onPage((ViewGroup) v, child)) {
                    dump(child, out, scrolled || v instanceof ScrollView);
                }
            }
        }
    }
}
