/*
 * Runs the whole flow once from a command line. main stores the arguments as system properties,
 * JUnit runs the single test under Robolectric, and that test reads them back. Every query goes
 * through call, which keeps spinning the main looper until the callback has fired, so results
 * posted from other threads still reach the printout.
 */
package uni.aegn.tj_quickfile;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridavio.app.wxapi.WXEntryActivity;
import com.pridavio.app.wxapi.WXPayEntryActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import mediastore.MediaProvider;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the uni-app host under Robolectric. It creates QuickFile with its SDK instance,
 * indexes the folder given on the command line, calls each method, prints the JSON that each callback
 * received, and opens the two WeChat pages as WeChat would.
 * Arguments: FOLDER [JSON for quickByTerm].
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // System properties carry the arguments into the test because JUnitCore creates the test
        // instance itself and passes it nothing; with no arguments, args[0] throws before any test
        // runs.
        System.setProperty("example.folder", args[0]);
        // A missing second argument becomes the JSON object {}, so quickByTerm then receives no
        // keys.
        System.setProperty("example.term", args.length > 1 ? args[1] : "{}");
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric's looper and AsyncTask threads are not daemons.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Sets up the MediaStore stand-in, then creates QuickFile and hands it its SDK instance. */
    static QuickFile start() {
        // The provider has to exist before any scan broadcast or query, because its onCreate
        // registers the receiver that fills the index.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        QuickFile quickFile = new QuickFile();
        // The public field from UniModule is filled here, where the host would fill it.
        quickFile.mWXSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        return quickFile;
    }

    /** Delivers what the main looper holds, such as a scan broadcast. */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Calls a JS method and returns what its callback received once the queries end. */
    static Object call(Consumer<UniJSCallback> method) {
        // A one-slot array lets the lambda store the result, since locals captured by a lambda
        // must be effectively final.
        Object[] received = new Object[1];
        method.accept(data -> received[0] = data);
        // The loop ends only once the callback holds a non-null value; idling between checks
        // delivers work posted to the main looper, and yield lets other threads progress.
        while (received[0] == null) {
            idle();
            Thread.yield();
        }
        return received[0];
    }

    /** Opens a page as WeChat does: an explicit intent to the app's component. */
    static Activity open(Class<? extends Activity> page) {
        // Only the component is set, with the app's package and the page's class, so the page
        // starts from an explicit intent with no action or extras.
        Intent intent = new Intent().setClassName("com.pridavio.app", page.getName());
        // setup takes the activity through create, start and resume, so work in those callbacks
        // has run before get returns it.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    static void print(String method, Object data) {
        System.out.println(method + ": " + JSON.toJSONString(data));
    }

    @Test
    public void run() {
        QuickFile quickFile = start();
        try {
            // The folder from the command line is scanned first; a folder that does not exist
            // makes doScannerCast throw NullPointerException, which is printed here rather than
            // failing the run.
            quickFile.doScannerCast(new JSONObject().fluentPut("path", System.getProperty("example.folder")));
        } catch (NullPointerException e) {
            System.out.println("doScannerCast: " + e.getMessage());
        }
        // The no-argument form scans the external storage root, and idle then delivers both
        // pending scan broadcasts before any query runs.
        quickFile.doScannerCast();
        idle();
        print("quickAllFile", call(quickFile::quickAllFile));
        print("quickTextFile", call(quickFile::quickTextFile));
        print("quickVideoFile", call(quickFile::quickVideoFile));
        print("quickAudioFile", call(quickFile::quickAudioFile));
        print("quickImageFile", call(quickFile::quickImageFile));
        // An argument that is not valid JSON makes parseObject throw here, failing the test after
        // the five list queries have printed.
        JSONObject term = JSON.parseObject(System.getProperty("example.term"));
        print("quickByTerm " + term, call(callback -> quickFile.quickByTerm(term, callback)));
        // getLocalClassName gives the activity's name relative to the app package, which shows
        // that each page was created.
        System.out.println("opened " + open(WXEntryActivity.class).getLocalClassName());
        System.out.println("opened " + open(WXPayEntryActivity.class).getLocalClassName());
    }
}
