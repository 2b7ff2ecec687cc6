/*
 * Runs FileStorageAccessor over a JUnit temporary folder. The tests write UTF-8 text with a byte
 * order mark and read it back line by line, store JSON built with JSONObjectTool and read it back,
 * and expect putJSON to fail on a target that refuses writes. They also check which relative paths
 * are refused and that removing a directory removes its contents. Files are reopened by directory,
 * name and extension to be read, rather than read through the accessor that wrote them.
 */
package jp.co.altenor.lib.io.storage;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.altenor.lib.io.LineReader;
import jp.co.altenor.lib.io.TextWriter;
import jp.co.altenor.lib.io.stream.InputStreamAccessor;
import jp.co.altenor.lib.io.stream.OutputStreamAccessor;
import jp.co.altenor.lib.org.json.JSONObjectTool;

@RunWith(RobolectricTestRunner.class)
public class FileStorageAccessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textWrittenWithBomReadsBackTheSame() throws Exception {
        StorageAccessor root = FileStorageAccessor.create(tmp.getRoot());
        StorageAccessor file = root.createFile("bu01/export", "run", "csv");
        OutputStreamAccessor out = file.createOutputStreamAccessor(false);
        // The first argument true is expected to write a byte order mark, since the first three
        // bytes read back are EF BB BF.
        TextWriter writer = out.getTextWriter(true, null, null);
        // The non-ASCII characters at the end make the round trip exercise UTF-8 encoding, not
        // only ASCII.
        String longLine = "time,rpm,torque,watt,heart rate,pedal,calorie,distance,event,あいう";
        writer.appendString(longLine + "\n");
        writer.appendInt(42);
        // The caller never flushes: close() must write what the writer still holds.
        out.close();
        assertTrue(writer.isSucceed());

        InputStreamAccessor in = root.openFile("bu01/export", "run", "csv").createInputStreamAccessor();
        InputStream is = in.getInputStream();
        byte[] head = new byte[3];
        assertEquals(3, is.read(head));
        // EF BB BF is the UTF-8 encoding of U+FEFF, the byte order mark.
        assertArrayEquals(new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF }, head);
        in.close();

        List<String> lines = new ArrayList<>();
        // InputStreamReader does not drop a UTF-8 byte order mark, yet the first line is expected
        // to equal longLine exactly, so the mark must be removed before the line reaches the
        // callback.
        LineReader.loadLines(new InputStreamReader(root.openFile("bu01/export", "run", "csv")
                .createInputStreamAccessor().getInputStream(), StandardCharsets.UTF_8),
                (line, pos) -> { lines.add(line); return LineReader.RESULT_SUCCEED; });
        // The last line has no trailing newline and is still expected as "42".
        assertEquals(List.of(longLine, "42"), lines);
    }

    @Test
    public void jsonPutAndReadBack() throws Exception {
        StorageAccessor root = FileStorageAccessor.create(tmp.getRoot());
        JSONObject json = new JSONObject();
        JSONObject inner = new JSONObject();
        assertTrue(JSONObjectTool.put(inner, "weight", 62.5f));
        assertTrue(JSONObjectTool.put(json, "sleepTime", 300));
        assertTrue(JSONObjectTool.put(json, "model", "TVE1001I"));
        assertTrue(JSONObjectTool.put(json, "body", inner));
        // JSON has no NaN, so put is expected to refuse it and return false.
        assertFalse(JSONObjectTool.put(json, "bad", Float.NaN));

        assertTrue(root.createFile("bu01", "Prefs", "json").putJSON(json));
        JSONObject read = root.openFile("bu01", "Prefs", "json").getJSON(null, null);
        assertEquals(300, read.getInt("sleepTime"));
        assertEquals("TVE1001I", read.getString("model"));
        // 62.5 is exact in both float and double, so a delta of 0 holds.
        assertEquals(62.5f, (float)JSONObjectTool.getJSONObject(read, "body").getDouble("weight"), 0f);
        // getJSONObject is expected to return null for a key holding a string, and getJSONArray
        // for a key that is absent.
        assertNull(JSONObjectTool.getJSONObject(read, "model"));
        assertNull(JSONObjectTool.getJSONArray(read, "missing"));
    }

    @Test
    public void jsonPutOnAFullMediumFails() {
        // /dev/full opens but fails every write, as a full SD card does.
        assertFalse(FileStorageAccessor.create(new File("/dev/full")).putJSON(new JSONObject()));
    }

    @Test
    public void pathRulesAndRecursiveRemove() throws Exception {
        StorageAccessor root = FileStorageAccessor.create(tmp.getRoot());
        // A ".." segment, an empty segment from "//", and a slash inside a file name are each
        // expected to be refused with null.
        assertNull(root.createDirectory("../outside"));
        assertNull(root.createDirectory("a//b"));
        assertNull(root.createFile("bu01", "a/b", "json"));

        StorageAccessor dir = root.createDirectory("bu01/Result");
        assertTrue(root.createFile("bu01/Result", "r1", "json").putJSON(new JSONObject()));
        StorageAccessor bu01 = root.openDirectory("bu01");
        // remove on a non-empty directory is expected to succeed and take its subdirectory and
        // file with it.
        assertTrue(bu01.remove());
        assertFalse(dir.exists());
        assertNull(root.openDirectory("bu01"));
    }
}
