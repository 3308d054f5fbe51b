/*
 * The app's start in its host. Robolectric stands in for the device: this is a launcher, not a test.
 * Like a tap on the app's icon, it resolves the manifest's MAIN/LAUNCHER intent through the package
 * manager, creates that activity from it and prints what the screen shows (title, the texts of the
 * visible views and the pixel size of each picture they show, dialogs included). Each argument is a
 * text to tap next, in order, on the screen or dialog shown then, or in its options menu (or
 * -Dtaps="A|B"; "wait" lets 3 s pass; "back" is the Back key; "id:NAME" taps the view of that
 * resource id name, "id:NAME=TEXT" types TEXT into it; "#N" taps the item at position N of the list
 * or grid shown, or selects page N of the gallery, or taps it when shown; "long#N" long-presses
 * item N). Each intent the app starts is resolved through the package manager: an activity of this
 * app becomes the screen (a finished screen is not kept), and when it finishes, the screen it was
 * started from comes back, with its result if it asked for one; any other app's is printed as
 * "-> other app".
 * -Dshare=SEND|SEND_MULTIPLE|VIEW starts the app with the device's photos, as a gallery's share.
 * The stand-in devices (stubs/) run beside the app on 127.0.0.1, and the device has a few photos.
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        ScannerStub scanner = new ScannerStub();
        scanner.feederSheets = 3;
        scanner.start();
        PhotoPrinterStub.start();
        if (args.length > 0) {
            System.setProperty("taps", String.join("|", args));
        }
        Result result = new JUnitCore().run(Device.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        @Test
        public void tapIcon() throws Exception {
            Host.setUp();
            Host.installShareApp();
            Context context = RuntimeEnvironment.getApplication();
            Uri[] photos = MediaStoreProvider.takePhotos(context, 3);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            String share = System.getProperty("share", "");
            if (share.equals("VIEW")) {
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(photos[0], "image/jpeg");
            } else if (share.equals("SEND")) {
                intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photos[0]);
            } else if (share.equals("SEND_MULTIPLE")) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(photos)));
            }
            Activity screen = start(intent.setPackage(context.getPackageName()));
            if (screen == null) {
                throw new IllegalStateException("no activity of the manifest takes " + intent);
            }
            screen = settle(screen);
            String taps = System.getProperty("taps", "");
            for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
                System.out.println("> " + ("wait".equals(text) ? "wait 3 s" : "tap \"" + text + "\""));
                if ("wait".equals(text)) {
                    for (int i = 0; i < 30; i++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                } else if ("back".equals(text)) {
                    pressBack(screen);
                } else if (text.startsWith("#")) {
                    tapItem(topView(screen), Integer.parseInt(text.substring(1)));
                } else if (text.startsWith("id:") && text.contains("=")) {
                    String[] field = text.substring(3).split("=", 2);
                    ((TextView) first(topView(screen), v -> field[0].equals(idName(v)))).setText(field[1]);
                } else if (text.startsWith("long#")) {
                    longPress(topView(screen), Integer.parseInt(text.substring(5)));
                } else {
                    View view = text.startsWith("id:") ? first(topView(screen), v -> text.substring(3).equals(idName(v)))
                            : first(topView(screen), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
                    if (view != null) {
                        tap(view);
                    } else if (!tapMenu(screen, text)) {
                        throw new IllegalStateException("nothing shows \"" + text + "\"");
                    }
                }
                Host.runStartedServices();
                screen = settle(screen);
            }
        }

        /** The screens left behind, newest first, each screen's controller, and the request that started it. */
        private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
        private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
        private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

        /**
         * Follows what the screen did: each activity it started becomes the screen (the one left
         * behind is kept unless it finished), and a finished screen gives way to the one it was
         * started from, which gets its result if it asked for one. Shows the screen it ends on.
         */
        private Activity settle(Activity screen) {
            while (true) {
                ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
                if (next != null) {
                    Activity started = start(next.intent);
                    if (started != null) {
                        if (screen.isFinishing()) {
                            screens.remove(screen).pause().stop().destroy();
                        } else {
                            back.push(screens.get(screen).pause().stop());
                        }
                        requests.put(started, next);
                        screen = started;
                    }
                } else if (screen.isFinishing() && !back.isEmpty()) {
                    Activity done = screen;
                    screens.remove(done).pause().stop().destroy();
                    screen = back.pop().restart().start().get();
                    ShadowActivity.IntentForResult request = requests.remove(done);
                    if (request != null && request.requestCode >= 0) {
                        shadowOf(screen).receiveResult(request.intent, shadowOf(done).getResultCode(),
                                shadowOf(done).getResultIntent());
                    }
                    screens.get(screen).resume();
                } else {
                    show(screen);
                    return screen;
                }
            }
        }

        /**
         * Resolves the intent through the package manager and creates the activity of this app it
         * names; another app's intent is printed as what the device would open, and gives null.
         */
        private Activity start(Intent intent) {
            Context context = RuntimeEnvironment.getApplication();
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(context.getPackageName())) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(context.getPackageName())) {
                    throw new IllegalStateException("not in the manifest: " + intent.getComponent().getClassName());
                }
                StringBuilder line = new StringBuilder("-> other app: " + intent.getAction() + ", "
                        + intent.getData() + ", " + intent.getType());
                Bundle extras = intent.getExtras();
                for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
                    line.append(", ").append(key).append('=').append(extras.get(key));
                }
                System.out.println(line);
                return null;
            }
            try {
                Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls,
                        new Intent(intent).setClassName(context, cls.getName())).setup();
                screens.put(controller.get(), controller);
                idle();
                return controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The Back key, as the device sends it to the dialog shown, else to the screen. */
        private static void pressBack(Activity activity) {
            Dialog dialog = dialog(activity);
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(key);
                } else {
                    activity.dispatchKeyEvent(key);
                }
            }
            idle();
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void tap(View view) {
            View v = view;
            while (v != null) {
                if (v.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    idle();
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    idle();
                    return;
                }
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            view.performClick();
            idle();
        }

        /**
         * Taps the item at that position of the first list or grid on the screen; else selects that
         * page of its gallery as a swipe would, or taps it when it is the page shown.
         */
        private static void tapItem(View view, int position) {
            AdapterView<?> list = (AdapterView<?>) first(view, v -> v instanceof AbsListView);
            if (list == null) {
                list = (AdapterView<?>) first(view, v -> v instanceof Gallery);
                if (list.getSelectedItemPosition() != position) {
                    list.setSelection(position);
                    idle();
                    return;
                }
            }
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                    list.getItemIdAtPosition(position));
            idle();
        }

        /** Long-presses the item at that position of the first list, grid or gallery that takes long presses. */
        private static void longPress(View view, int position) {
            AdapterView<?> list = (AdapterView<?>) first(view,
                    v -> v instanceof AdapterView && ((AdapterView<?>) v).getOnItemLongClickListener() != null);
            list.getOnItemLongClickListener().onItemLongClick(list,
                    list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            idle();
        }

        /** The options menu's item of that title, as the menu key and a tap on the item would. */
        private static boolean tapMenu(Activity activity, String text) {
            Menu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (text.contentEquals(menu.getItem(i).getTitle())) {
                    activity.onOptionsItemSelected(menu.getItem(i));
                    idle();
                    return true;
                }
            }
            return false;
        }

        /** The newest dialog that the screen shows, or null. */
        private static Dialog dialog(Activity activity) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Context owner = shown.get(i).getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (owner == activity && shown.get(i).isShowing()) {
                    return shown.get(i);
                }
            }
            return null;
        }

        private static View topView(Activity activity) {
            Dialog dialog = dialog(activity);
            if (dialog != null) {
                return dialog.getWindow().getDecorView();
            }
            return activity.getWindow().getDecorView();
        }

        /** The first visible view, depth first, that passes the test. */
        private static View first(View view, Predicate<View> test) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (test.test(view)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = first(group.getChildAt(i), test);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** The view's resource id name (the app's or Android's own), or null. */
        private static String idName(View view) {
            try {
                return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
        }

        private static void show(Activity activity) {
            idle();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = dialog(activity);
            if (dialog != null) {
                System.out.println("  [dialog]" + (dialog instanceof AlertDialog
                        ? " " + shadowOf((AlertDialog) dialog).getTitle() : ""));
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    String s = text.toString();
                    System.out.println(indent + (s.length() > 200 ? s.substring(0, 200) + "..." : s));
                }
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable shown = (BitmapDrawable) ((ImageView) view).getDrawable();
                Bitmap picture = shown.getBitmap();
                if (picture != null && shadowOf(shown).getCreatedFromResId() == -1) {
                    System.out.println(indent + "[picture " + picture.getWidth() + "x" + picture.getHeight() + "]");
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent);
                }
                if (group instanceof AbsListView && group.getChildCount() == 0) {
                    Adapter adapter = ((AbsListView) group).getAdapter();
                    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                        print(adapter.getView(i, null, group), indent + "- ");
                    }
                }
            }
        }
    }
}
