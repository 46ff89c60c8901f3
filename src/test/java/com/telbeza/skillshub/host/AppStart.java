package com.telbeza.skillshub.host;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start command: runs the steps given in the "start" property, separated by ";", then after
 * each one prints the texts on screen and writes a screenshot to target/screens/.
 * A step is an activity name with its extras (name=text, name:int=1, name:bool=true,
 * name:ints=1,2, name:strings=a,b), or: click ID, tap TEXT, item ID POSITION, select ID POSITION,
 * type ID TEXT, scroll ID DY, drag ID FROM TO, menu ITEM (the elastic menu), pick FILE, offline, online, rotate, back, wait SECONDS,
 * publish FILE TEXT (writes a file of the server's modules). With no steps, the manifest's launcher starts. The "sml" property
 * (CUSTOMERID,USERNAME) installs the SML app with that account signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true) {
            @Override
            public PrintStream format(String format, Object... args) {
                // Robolectric reports every broadcast on stderr; the screen's texts are the output.
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        Host host = new Host();
        String sml = System.getProperty("sml");
        if (sml != null) host.installSml(sml.split(",")[0], sml.split(",")[1]);
        String steps = System.getProperty("start", "").trim();
        if (steps.isEmpty()) {
            Intent launcher = host.app().getPackageManager().getLaunchIntentForPackage(host.app().getPackageName());
            if (launcher == null) throw new IllegalStateException("the manifest names no launcher: name an activity in -Dstart");
            steps = launcher.getComponent().getShortClassName().replaceFirst("^\\.activities\\.", "");
        }
        int n = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            System.out.println("== " + step);
            run(host, step.split("\\s+"));
            System.out.print(host.screenText());
            if (host.top() != null) host.screenshot(new File(String.format("target/screens/%02d.png", ++n)));
        }
    }

    private static void run(Host host, String[] words) throws Exception {
        String arg = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "click": host.click(arg); break;
            case "tap": host.tap(String.join(" ", Arrays.copyOfRange(words, 1, words.length))); break;
            case "back": host.back(); break;
            case "offline": host.online(false); break;
            case "rotate": host.rotate(); break;
            case "menu": host.menu(String.join(" ", Arrays.copyOfRange(words, 1, words.length))); break;
            case "online": host.online(true); break;
            case "pick": host.pick(new File(arg)); break;
            case "drag": host.drag((android.widget.ListView) host.find(arg), Integer.parseInt(words[2]), Integer.parseInt(words[3])); break;
            case "publish": java.nio.file.Files.write(new File(Host.server().modules(), arg).toPath(),
                    String.join(" ", Arrays.copyOfRange(words, 2, words.length)).getBytes("UTF-8")); break;
            case "wait": host.pass(Duration.ofSeconds(Long.parseLong(arg))); break;
            case "type": ((EditText) host.find(arg)).setText(String.join(" ", Arrays.copyOfRange(words, 2, words.length))); host.idle(); break;
            case "select": ((AdapterView<?>) host.find(arg)).setSelection(Integer.parseInt(words[2])); host.idle(); break;
            case "item": {
                AdapterView<?> list = host.find(arg);
                int position = Integer.parseInt(words[2]);
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                host.idle();
                break;
            }
            case "scroll": {
                android.view.View view = host.find(arg);
                if (view instanceof AbsListView) ((AbsListView) view).scrollListBy(Integer.parseInt(words[2]));
                else view.scrollBy(0, Integer.parseInt(words[2]));
                host.idle();
                break;
            }
            default: host.start(intent(host, words));
        }
    }

    /** The activity named by the first word, with the extras that follow it. */
    private static Intent intent(Host host, String[] words) throws ClassNotFoundException {
        String name = words[0].contains(".") ? words[0] : "com.telbeza.skillshub.activities." + words[0];
        Intent intent = new Intent(host.app(), Class.forName(name).asSubclass(Activity.class));
        for (int i = 1; i < words.length; i++) {
            String key = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(words[i].indexOf('=') + 1).replace('+', ' ');
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "";
            key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            switch (type) {
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "bool": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "ints": {
                    ArrayList<Integer> list = new ArrayList<>();
                    for (String item : value.split(",")) list.add(Integer.parseInt(item));
                    intent.putIntegerArrayListExtra(key, list);
                    break;
                }
                case "strings": intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(",")))); break;
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }
}
