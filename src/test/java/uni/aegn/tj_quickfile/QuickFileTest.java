/*
 * Checks QuickFile against MediaProvider. Before each test, eight empty files with distinct
 * suffixes go into a temporary folder, which is then scanned, and each test compares the bare file
 * names its callback returns. The files divide into three documents, one video, one audio file and
 * two images, plus a .csv that only type 5 with arg .csv finds. The last two tests check that both
 * WeChat pages are exported and start.
 */
package uni.aegn.tj_quickfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uni.aegn.tj_quickfile.Example.call;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridavio.app.wxapi.WXEntryActivity;
import com.pridavio.app.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private QuickFile quickFile;
    private String dir;

    @Before
    public void scanFolder() throws IOException {
        // Each name stands for a group: pdf, docx and txt are text, mp4 is video, mp3 is audio,
        // jpg and png are images, and csv belongs to none of the fixed queries.
        for (String name : new String[]{"a.pdf", "b.docx", "c.txt", "d.mp4", "e.mp3", "f.jpg", "g.png", "h.csv"}) {
            folder.newFile(name);
        }
        dir = folder.getRoot().getPath();
        // Example.start gives each test a fresh provider and QuickFile, so the index holds only
        // what this setup scans.
        quickFile = Example.start();
        quickFile.doScannerCast(new JSONObject().fluentPut("path", dir));
        // idle delivers the scan broadcast; without this step the index would still be empty when
        // the tests query it.
        Example.idle();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> names(Object documents) {
        // Results become bare file names in a set, so comparisons ignore order, ids and the
        // temporary folder's path.
        return ((List<Document>) documents).stream().map(d -> new File(d.getPath()).getName()).collect(Collectors.toSet());
    }

    private Object byTerm(String json) {
        // Each DIR in the JSON becomes the temporary folder's path, so path prefixes can be
        // written directly in the test strings.
        return call(callback -> quickFile.quickByTerm(JSON.parseObject(json.replace("DIR", dir)), callback));
    }

    private static void rootFile(String name) throws IOException {
        // Files created here lie outside the temporary folder, so only a scan of the storage root
        // can index them.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new File(root, name).createNewFile();
    }

    @Test
    public void doScannerCastIndexesTheRoot() throws IOException {
        rootFile("root.pdf");
        quickFile.doScannerCast();
        Example.idle();
        assertTrue(names(call(quickFile::quickTextFile)).contains("root.pdf"));
    }

    @Test
    public void doScannerCastIndexesTheFolderOrTheRootForNoPath() throws IOException {
        new File(folder.newFolder("sub"), "new.txt").createNewFile();
        rootFile("root.txt");
        quickFile.doScannerCast(new JSONObject().fluentPut("path", dir + "/sub"));
        // An empty path acts like no path and scans the root, so root.txt is found while the first
        // call finds sub/new.txt.
        quickFile.doScannerCast(new JSONObject().fluentPut("path", ""));
        Example.idle();
        assertTrue(names(call(quickFile::quickTextFile)).containsAll(Set.of("new.txt", "root.txt")));
    }

    @Test
    public void doScannerCastThrowsForAMissingFolder() {
        // The missing folder makes the call itself throw, before any broadcast or idle.
        assertThrows(NullPointerException.class, () -> quickFile.doScannerCast(new JSONObject().fluentPut("path", dir + "/none")));
    }

    @Test
    public void quickAllFileListsEveryListedSuffix() {
        // h.csv is absent, since the all-file query covers only a fixed list of suffixes.
        assertEquals(Set.of("a.pdf", "b.docx", "c.txt", "d.mp4", "e.mp3", "f.jpg", "g.png"), names(call(quickFile::quickAllFile)));
    }

    @Test
    public void quickTextFileListsDocumentsByMimeTypeAndExtension() {
        assertEquals(Set.of("a.pdf", "b.docx", "c.txt"), names(call(quickFile::quickTextFile)));
    }

    @Test
    public void quickVideoFileListsVideos() {
        assertEquals(Set.of("d.mp4"), names(call(quickFile::quickVideoFile)));
    }

    @Test
    public void quickAudioFileListsAudio() {
        assertEquals(Set.of("e.mp3"), names(call(quickFile::quickAudioFile)));
    }

    @Test
    public void quickImageFileListsImages() {
        assertEquals(Set.of("f.jpg", "g.png"), names(call(quickFile::quickImageFile)));
    }

    @Test
    public void quickByTermFindsTheCustomSuffix() {
        assertEquals(Set.of("h.csv"), names(byTerm("{\"type\":5,\"arg\":\".csv\"}")));
    }

    @Test
    public void unknownTypesDropUnlistedSuffixes() {
        // Type 9 is not a known type, yet it returns the same set as quickAllFile, so unknown
        // types fall back to the listed suffixes.
        assertEquals(names(call(quickFile::quickAllFile)), names(byTerm("{\"type\":9}")));
    }

    @Test
    public void pathPrefixRestrictsQueriesWithAndWithoutArguments() {
        // Within the folder, type 1 returns only b.docx, so type 1 is narrower than the three
        // files quickTextFile returns.
        assertEquals(Set.of("b.docx"), names(byTerm("{\"type\":1,\"path\":\"DIR\"}")));
        // With DIR/f as the prefix only f.jpg is left, because g.png's path starts with DIR/g;
        // type 4 therefore selects images.
        assertEquals(Set.of("f.jpg"), names(byTerm("{\"type\":4,\"path\":\"DIR/f\"}")));
    }

    @Test
    public void quickByTermDefaultsAndCutsToSize() {
        // An empty term matches quickAllFile, so a missing type and size give the all-file query
        // with no cut.
        assertEquals(names(call(quickFile::quickAllFile)), names(byTerm("{}")));
        // Type 5 with no arg finds nothing, not even h.csv.
        assertEquals(Set.of(), names(byTerm("{\"type\":5}")));
        // A size of 2 returns exactly 2 of the 7 listed files.
        assertEquals(2, ((List<?>) byTerm("{\"size\":2}")).size());
        // A size of 5 with only one video still gives just d.mp4, so size is an upper bound and
        // not a count to fill.
        assertEquals(Set.of("d.mp4"), names(byTerm("{\"type\":2,\"size\":5}")));
    }

    private static void opensAsWeChatWould(Class<? extends Activity> page) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest entry under com.pridavio.app must mark the page exported, because another
        // app can only start it if it is exported.
        assertTrue(packageManager.getActivityInfo(new ComponentName("com.pridavio.app", page.getName()), 0).exported);
        // Starting the page from the explicit intent must produce an instance of exactly that
        // class.
        assertEquals(page, Example.open(page).getClass());
    }

    @Test
    public void wxEntryActivityOpens() throws Exception {
        opensAsWeChatWould(WXEntryActivity.class);
    }

    @Test
    public void wxPayEntryActivityOpens() throws Exception {
        opensAsWeChatWould(WXPayEntryActivity.class);
    }
}
