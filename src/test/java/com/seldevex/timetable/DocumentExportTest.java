/*
 * Drives the DocumentExport plugin's save method through the JavaScript interface the page uses,
 * while Robolectric fakes the system file picker and the content resolver. Each call posts a
 * message, runs queued work, answers the picker if one was started, and returns the last evaluated
 * script, which carries the plugin's reply.
 */
package com.seldevex.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.getcapacitor.MessageHandler;
import com.jalbelio.kebiao.MainActivity;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DocumentExportTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final Uri chosen = Uri.parse("content://documents/1");
    private final ByteArrayOutputStream document = new ByteArrayOutputStream();
    /**
     * Holds the intent started by the latest save call, or null when nothing was started.
     */
    private Intent picker;

    /** Calls save as the page does; returns its reply. */
    private String save(String base64, int resultCode) {
        ((MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge")).postMessage(
            "{type:'message',callbackId:'1',pluginId:'DocumentExport',methodName:'save'," +
            "options:{filename:'课表.csv',mime:'text/csv',base64:'" + base64 + "'}}"
        );
        // Registered before the loopers run, so that a write to the chosen URI ends up in the
        // document buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(chosen, document);
        ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        picker = shadowOf(activity).getNextStartedActivity();
        // When no activity was started, no result is delivered, and the reply can only come from
        // the failed launch.
        if (picker != null) {
            shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(chosen));
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void savesTheDecodedBytesWhereThePickerPoints() throws Exception {
        assertTrue(save("5L2g5aW9", Activity.RESULT_OK).contains("\"success\":true"));
        assertEquals("你好", document.toString("UTF-8"));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("text/csv", picker.getType());
        assertEquals("课表.csv", picker.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void rejectsAClosedPickerMalformedBase64AndAMissingPicker() {
        assertTrue(save("5L2g5aW9", Activity.RESULT_CANCELED).contains("CANCELLED"));
        assertTrue(save("5L2g5", Activity.RESULT_OK).contains("写入文件失败，请更换保存位置后重试"));
        // From here on, Robolectric rejects any intent that has no matching activity, so the
        // picker cannot be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(save("5L2g5aW9", Activity.RESULT_OK).contains("无法打开系统保存窗口"));
    }
}
