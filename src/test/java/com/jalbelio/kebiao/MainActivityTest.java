package com.jalbelio.kebiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheAppPageWithTheBridge() throws Exception {
        var bridge = Robolectric.setupActivity(MainActivity.class).getBridge();
        assertEquals("http://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());

        // WebResourceRequest is an interface, so a dynamic proxy implements it: getUrl answers the
        // root URL, and every other call returns an empty map.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) ->
            method.getName().equals("getUrl") ? Uri.parse("http://localhost/") : Map.of());
        String page = new String(bridge.getLocalServer().shouldInterceptRequest(request).getData().readAllBytes(), "UTF-8");
        assertTrue(page.contains("<title>课表</title>") && page.contains("androidBridge"));
    }
}
