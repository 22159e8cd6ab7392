/*
 * Saves base64-encoded data to a document location the user picks. save opens the system
 * create-document picker with the caller's mime type and filename, and Capacitor routes the result
 * to finishSave. finishSave decodes the same call's base64 string and writes it through the
 * content resolver. Every failure rejects with a message, and a cancelled picker rejects with
 * CANCELLED.
 */
package com.seldevex.timetable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;

@CapacitorPlugin(name = "DocumentExport")
public class DocumentExport extends Plugin {

    @PluginMethod
    public void save(PluginCall call) {
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(call.getString("mime"));
            intent.putExtra(Intent.EXTRA_TITLE, call.getString("filename"));
            // This string must match the name of the @ActivityCallback method below, or the picker
            // result never reaches it.
            startActivityForResult(call, intent, "finishSave");
        } catch (Exception err) {
            call.reject("无法打开系统保存窗口");
        }
    }

    @ActivityCallback
    private void finishSave(PluginCall call, ActivityResult result) {
        if (call == null) {
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            call.reject("CANCELLED");
            return;
        }
        try {
            Intent data = result.getData();
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                call.reject("写入文件失败，请更换保存位置后重试");
                return;
            }
            // Decoding runs only after a location is chosen, so malformed base64 ends in the
            // generic write-failure rejection.
            byte[] bytes = Base64.decode(call.getString("base64"), Base64.DEFAULT);
            OutputStream stream = getContext().getContentResolver().openOutputStream(uri);
            if (stream == null) {
                call.reject("写入文件失败，请更换保存位置后重试");
                return;
            }
            try {
                stream.write(bytes);
            } finally {
                stream.close();
            }
            call.resolve();
        } catch (Exception err) {
            call.reject("写入文件失败，请更换保存位置后重试");
        }
    }
}
