/*
 * The app's start in its host. Robolectric stands in for the device: this is a launcher, not a test.
 * Like a tap on the app's icon, it resolves the manifest's MAIN/LAUNCHER intent through the package
 * manager, creates that activity from it and prints what the screen shows (title, the texts of the
 * visible views, dialogs included). Each argument is a text to tap next, in order, on the screen or
 * dialog shown then, or in its options menu (or -Dtaps="A|B"; "wait" lets 3 s pass; "#N" taps the
 * item at position N of the list or grid shown); an activity that the tap starts becomes the screen,
 * and when it finishes, the screen it was started from comes back with its result.
 * The stand-in devices (stubs/) run beside the app on 127.0.0.1, and the device has a few photos.
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AppLauncher {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        new ScannerStub().start();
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
            Context context = RuntimeEnvironment.getApplication();
            MediaStoreProvider.takePhotos(context, 3);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            intent.setClassName(context, found.get(0).activityInfo.name);
            Activity screen = start(intent);
            String taps = System.getProperty("taps", "");
            for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
                System.out.println("> " + ("wait".equals(text) ? "wait 3 s" : "tap \"" + text + "\""));
                if ("wait".equals(text)) {
                    for (int i = 0; i < 30; i++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                } else if (text.startsWith("#")) {
                    tapItem(topView(screen), Integer.parseInt(text.substring(1)));
                } else {
                    View view = find(topView(screen), text);
                    if (view != null) {
                        tap(view);
                    } else if (!tapMenu(screen, text)) {
                        throw new IllegalStateException("nothing shows \"" + text + "\"");
                    }
                }
                Host.runStartedServices();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    back.push(screens.get(screen).pause().stop());
                    screen = start(next);
                } else if (screen.isFinishing() && !back.isEmpty()) {
                    Activity done = screen;
                    screens.get(done).pause().stop().destroy();
                    screen = back.pop().restart().start().get();
                    shadowOf(screen).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                            shadowOf(done).getResultIntent());
                    screens.get(screen).resume();
                    show(screen);
                } else {
                    show(screen);
                }
            }
        }

        /** The screens left behind, newest first, and each screen's controller. */
        private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
        private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

        private Activity start(Intent intent) {
            Activity activity;
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                activity = controller.get();
                screens.put(activity, controller);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            show(activity);
            return activity;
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

        /** Taps the item at that position of the first list or grid on the screen. */
        private static void tapItem(View view, int position) {
            if (view instanceof AbsListView) {
                AbsListView list = (AbsListView) view;
                View item = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                idle();
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    tapItem(((ViewGroup) view).getChildAt(i), position);
                }
            }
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

        private static View topView(Activity activity) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog.getWindow().getDecorView();
            }
            return activity.getWindow().getDecorView();
        }

        private static View find(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static void show(Activity activity) {
            idle();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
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
