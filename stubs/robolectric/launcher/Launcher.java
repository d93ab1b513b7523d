/*
 * The host's part: starts the app under Robolectric with the stand-in server and prints what the
 * screen shows. Run with: mvn -B -q test -Dtest=Launcher [-Dscript="cmd; cmd; ..."]
 * Commands: show | click <id> | text <id> <text> | code <id> <phone> (puts the SMS code in) |
 * tab <text> | item <recycler id> <position> [<child id>] | dialog <positive|negative|n-th item> | back |
 * contact <name> <number> (answers a pick from the phone's contacts) | location <lat> <lng> | admin <path?query> | wait <ms>
 * An id is looked up in a showing dialog, then among the views on screen, then in the whole page.
 */
package launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kmsj.sjdj.client.activity.IndexActivity;

import contacts.PhoneContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Scanner;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private String host;
    private String lastToast;
    private Intent pick;

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        host = app.getString(app.getResources().getIdentifier("api_host", "string", app.getPackageName()));
        StubServer server = StubServer.start(new URL(host).getPort());
        try {
            shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS");
            location(30.6574, 104.0658);
            open(new Intent(app, IndexActivity.class));
            settle(1500);
            for (String command : System.getProperty("script", "show").split(";")) {
                if (command.trim().isEmpty()) continue;
                System.out.println("> " + command.trim());
                run(command.trim().split("\\s+", 3));
            }
        } finally {
            server.stop();
        }
    }

    private void run(String[] c) throws Exception {
        Activity top = stack.peek();
        switch (c[0]) {
            case "show": show(); return;
            case "click": view(c[1]).performClick(); break;
            case "text": ((EditText) view(c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "code":
                String json = get(host + "admin/code?phone=" + c[2]);
                ((EditText) view(c[1])).setText(json.replaceAll(".*\"sms_code\":\"?(\\d+).*", "$1"));
                break;
            case "tab": tab(top.getWindow().getDecorView(), c[1]); break;
            case "item":
                RecyclerView list = (RecyclerView) view(c[1]);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                String[] at = c[2].split("\\s+");
                View row = list.findViewHolderForAdapterPosition(Integer.parseInt(at[0])).itemView;
                (at.length > 1 ? row.findViewById(id(at[1])) : row).performClick();
                break;
            case "contact":
                shadowOf(top).receiveResult(pick, Activity.RESULT_OK, PhoneContacts.pick(c[1], c[2]));
                break;
            case "dialog": dialog(c[1]); break;
            case "back": top.onBackPressed(); break;
            case "location": location(Double.parseDouble(c[1]), Double.parseDouble(c[2])); break;
            case "admin": System.out.println(get(host + c[1])); break;
            case "wait": settle(Long.parseLong(c[1])); break;
            default: System.out.println("unknown command " + c[0]);
        }
        settle(800);
    }

    /** Runs the main looper while the requests on other threads come back, then follows activities started or finished. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Activity top = stack.peek();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) open(next);
            else if (Intent.ACTION_PICK.equals(next == null ? null : next.getAction())) pick = next;
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("started " + type.getSimpleName());
            }
            for (Activity a : new ArrayList<>(stack)) {
                if (a.isFinishing()) close(a);
            }
            Thread.sleep(20);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) System.out.println("toast: " + (lastToast = toast.toString()));
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The new activity is taken up to resumed, but the one beneath it is never paused or
        // stopped, unlike Android, which pauses the previous activity before the next one resumes.
        stack.push(Robolectric.buildActivity(type, intent).setup().get());
        intents.push(intent);
        System.out.println("started " + type.getSimpleName());
    }

    private void close(Activity done) {
        boolean wasTop = stack.peek() == done;
        Intent intent = new ArrayList<>(intents).get(new ArrayList<>(stack).indexOf(done));
        stack.remove(done);
        intents.remove(intent);
        System.out.println("finished " + done.getClass().getSimpleName());
        // Only a finished top activity hands back its result, and always to the activity now on
        // top, which is not resumed again; Android gives the result to the activity that started
        // this one for a result and resumes the activity beneath.
        if (wasTop && !stack.isEmpty()) {
            try {
                shadowOf(stack.peek()).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to hand back
            }
        }
    }

    private int id(String name) {
        return stack.peek().getResources().getIdentifier(name, "id", stack.peek().getPackageName());
    }

    private View view(String id) {
        Activity top = stack.peek();
        int res = id(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        if (view == null) view = onScreen(top.getWindow().getDecorView(), res);
        return view != null ? view : top.findViewById(res);
    }

    private View onScreen(View view, int res) {
        if (!view.isShown()) return null;
        if (view.getId() == res) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), res);
            if (found != null) return found;
        }
        return null;
    }

    private void dialog(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            if (which.equals("positive")) alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            else if (which.equals("negative")) alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            else {
                ListView list = alert.getListView();
                list.performItemClick(list, Integer.parseInt(which), Integer.parseInt(which));
            }
        }
    }

    private boolean tab(View view, String text) {
        if (view instanceof TabLayout && view.isShown()) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (text.contentEquals(tabs.getTabAt(i).getText())) {
                    tabs.getTabAt(i).select();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tab(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    private String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Prints the top activity, its visible fragments, texts, tabs and lists, and a showing dialog. */
    private void show() {
        Activity top = stack.peek();
        System.out.println("== " + top.getClass().getSimpleName());
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("fragment " + f.getClass().getName());
            }
        }
        print(top.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder line = new StringBuilder(indent + id + " tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                line.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText()).append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            System.out.println(line);
            return;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + id + " list of " + ((RecyclerView) view).getAdapter().getItemCount() + ":");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
