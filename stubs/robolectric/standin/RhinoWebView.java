// Stand-in for the device's WebView JavaScript engine (a renderer: Robolectric's WebView runs no JavaScript).
// A Robolectric shadow of android.webkit.WebView, registered in robolectric.properties, that runs the inline
// scripts of asset pages on Rhino with every addJavascriptInterface object bound under its name.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RhinoWebView extends ShadowWebView {
    private static final String ASSET = "file:///android_asset/";
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

    @RealObject private WebView realWebView;
    private final Map<String, Object> bridges = new HashMap<>();
    private ScriptableObject scope;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()));
        } else if (url.startsWith(ASSET)) {
            super.loadUrl(url);
            String path = url.substring(ASSET.length()).replaceFirst("#.*$", "");
            Context cx = enter();
            try {
                scope = cx.initStandardObjects();
                for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
                    // Every public method of each bound object is callable from the scripts here,
                    // whereas Android's WebView from API 17 exposes only methods annotated with
                    // @JavascriptInterface.
                    ScriptableObject.putProperty(scope, bridge.getKey(), Context.javaToJS(bridge.getValue(), scope));
                }
                // Only inline script bodies run, with no document or window; a real WebView also
                // loads src scripts and gives pages a DOM.
                Matcher script = SCRIPT.matcher(readAsset(path));
                while (script.find()) {
                    cx.evaluateString(scope, script.group(1), path, 1, null);
                }
            } finally {
                Context.exit();
            }
            final WebViewClient client = getWebViewClient();
            if (client != null) {
                new Handler(Looper.getMainLooper()).post(() -> client.onPageFinished(realWebView, url));
            }
        } else {
            super.loadUrl(url);
        }
    }

    @Implementation
    protected void evaluateJavascript(String code, ValueCallback<String> callback) {
        super.evaluateJavascript(code, callback);
        Object result = run(code);
        if (callback != null) {
            String json = result == null || result instanceof Undefined ? "null"
                    : result instanceof CharSequence ? JSONObject.quote(result.toString())
                    : Context.toString(result);
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(json));
        }
    }

    private Object run(String code) {
        if (scope == null) {
            return null;
        }
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, code, "javascript", 1, null);
            // Object results reach callers as Rhino's string form, such as [object Object], where
            // WebView hands back their JSON serialization.
            return result instanceof Scriptable ? Context.toString(result) : result;
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private static String readAsset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException("missing asset " + path, e);
        }
    }
}
