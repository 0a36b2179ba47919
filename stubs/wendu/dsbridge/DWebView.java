// Stand-in for the DSBridge library's DWebView (no registry here serves it), written from its callers.
package wendu.dsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class DWebView extends WebView {

    private Object object;

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        // This stub keeps only the last object and ignores the namespace, unlike DSBridge, which
        // registers each object under its namespace.
        this.object = object;
    }

    @JavascriptInterface
    public String call(String methodName, String argStr) {
        try {
            JSONObject args = new JSONObject(argStr);
            String callback = args.optString("_dscbstub", null);
            for (Method method : object.getClass().getMethods()) {
                if (!method.getName().equals(methodName)
                        || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
                if (method.getParameterCount() == 1) {
                    return new JSONObject().put("code", 0).put("data", method.invoke(object, args.opt("data"))).toString();
                }
                method.invoke(object, args.opt("data"), (CompletionHandler<Object>) value -> {
                    if (callback == null) return;
                    String arg = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
                    post(() -> evaluateJavascript(callback + "(" + arg + ")", null));
                });
                return new JSONObject().put("code", 0).toString();
            }
        } catch (Exception e) {
            Log.e("DWebView", methodName, e);
        }
        return "{\"code\":-1}";
    }
}
