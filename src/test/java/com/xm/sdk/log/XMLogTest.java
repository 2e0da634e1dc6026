/*
 * Exercises the static XMLog. The first test checks what reaches logcat at the set level. The
 * second checks the kept-line path turned on by readDebug: lines go into the logGrade and
 * logDescription lists (capped at 1000, oldest out first), into a file under xmitech/logcat on
 * external storage, and to the LogStreamListener with the current lists. quiet puts every static
 * switch, the listener, the level, the lists and the file stream field back after each test.
 */
package com.xm.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.xm.sdk.interfaces.LogStreamListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XMLogTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @After
    public void quiet() {
        XMLog.DEBUG = false;
        XMLog.readDebug = false;
        XMLog.setLogOutSteamListener(null);
        XMLog.setLogLevel(4);
        XMLog.cleanList();
        XMLog.fos = null;
    }

    @Test
    public void logReachesLogcatAtTheSetLevel() {
        XMLog.DEBUG = true;
        // At level 2 the tag form comes out as INFO, and log(4, ...) comes out as WARN.
        XMLog.setLogLevel(2);
        XMLog.log("XMLogTest", "at info");
        XMLog.log(4, "a warning");

        assertEquals(Log.INFO, ShadowLog.getLogsForTag("XMLogTest").get(0).type);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN && l.msg.startsWith("a warning")));
    }

    @Test
    public void keptLinesGoToTheListsTheFileAndTheListener() throws Exception {
        // Mounting external storage lets XMLog create its file under
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        XMLog.readDebug = true;
        XMLog.setLogOutSteamListener(new LogStreamListener() {
            @Override
            public void onLogOutStream(List logGrade, List logHead, List logDescription) {
                heard.add(logGrade.size() + " " + (logDescription.isEmpty() ? "" : logDescription.get(logDescription.size() - 1)));
            }

            @Override
            public void onWiFiListResult(List wifiList, int status) {
            }
        });

        XMLog.log(3, "first line");
        // The 1000 added lines push "first line" out of the lists. The listener saw it earlier,
        // and the file still holds it.
        for (int i = 0; i < 1000; i++) {
            XMLog.wirteDebug("Debug", "head", "line " + i);
        }

        // other threads may log too: the oldest lines go first, at most 1000 stay
        assertEquals(1000, XMLog.logGrade.size());
        assertTrue(XMLog.logDescription.contains("line 999"));
        assertFalse(XMLog.logDescription.stream().anyMatch(d -> d.toString().startsWith("first line")));
        assertTrue(heard.stream().anyMatch(h -> h.contains(" first line")));
        assertTrue(heard.contains("1000 line 999"));
        File logFile = new File(XMLog.LogcatFilePath);
        assertTrue(logFile.getPath().startsWith(Environment.getExternalStorageDirectory() + "/xmitech/logcat/"));
        String written = new String(Files.readAllBytes(logFile.toPath()));
        assertTrue(written.contains("Info|") && written.contains("first line") && written.contains("line 999"));

        // cleanList empties the lists and calls the listener with them, hence "0 " with an empty
        // description.
        XMLog.cleanList();
        assertTrue(heard.contains("0 "));

        File folder = new File(Environment.getExternalStorageDirectory(), "xmitech");
        // deleteLogcatDir removes the folder together with the file inside and reports true.
        assertTrue(XMLog.deleteLogcatDir(folder));
        assertFalse(folder.exists());
    }
}
