/*
 * Starts other activities for a result, with an optional action, extras and shared-element
 * transition. Every redirect and redirectTransition overload fills in defaults (null action, null
 * extras, REQUEST_CODE) and ends in the six-argument redirectTransition. Results come back through
 * onActivityResult, which passes them on to ImageTool after the superclass has handled them.
 */
package cyrato.lib.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import cyrato.activity.DataListActivity;
import cyrato.activity.MagazineActivity;
import cyrato.lib.util.ImageTool;

import java.io.Serializable;
import java.util.HashMap;

class RedirectManager extends PermissionManager {

    /**
     * Used by the overloads that take no request code.
     */
    public static final int REQUEST_CODE = 2033;

    public final void redirect(Class<? extends Activity> activity) {
        redirect(activity, (String) null);
    }

    public final void redirect(Class<? extends Activity> activity, String action) {
        redirect(activity, action, REQUEST_CODE);
    }

    public final void redirect(Class<? extends Activity> activity, int requestCode) {
        redirect(activity, null, null, requestCode);
    }

    public final void redirect(Class<? extends Activity> activity, String action, int requestCode) {
        redirect(activity, action, null, requestCode);
    }

    public final void redirect(Class<? extends Activity> activity, HashMap<String, Object> hashMap) {
        redirect(activity, null, hashMap, REQUEST_CODE);
    }

    public final void redirect(Class<? extends Activity> activity, HashMap<String, Object> hashMap, int requestCode) {
        redirect(activity, null, hashMap, requestCode);
    }

    public final void redirectTransition(Class<? extends Activity> activity, View view, String key) {
        redirectTransition(activity, view, key, (String) null);
    }

    public final void redirectTransition(Class<? extends Activity> activity, View view, String key, String action) {
        redirectTransition(activity, view, key, action, REQUEST_CODE);
    }

    public final void redirectTransition(Class<? extends Activity> activity, View view, String key, HashMap<String, Object> hashMap) {
        redirectTransition(activity, view, key, null, hashMap, REQUEST_CODE);
    }

    public final void redirectTransition(Class<? extends Activity> activity, View view, String key, String action, int requestCode) {
        redirectTransition(activity, view, key, action, null, requestCode);
    }

    public final void redirectTransition(Class<? extends Activity> activity, View view, String key, HashMap<String, Object> hashMap, int requestCode) {
        redirectTransition(activity, view, key, null, hashMap, requestCode);
    }

    /**
     * Redirects without a view or key, so the transition branch is always skipped.
     */
    public final void redirect(Class<? extends Activity> activity, String action, HashMap<String, Object> hashMap, int requestCode) {
        redirectTransition(activity, null, null, action, hashMap, requestCode);
    }

    /**
     * Activities are compared by simple class name: the target case-insensitively and the current
     * class exactly. REORDER_TO_FRONT is set unless the target matches the current activity or the
     * pair is MagazineActivity and DataListActivity in either direction. Example: going from
     * DataListActivity to MagazineActivity sets no flag, while going to any other differently
     * named activity does.
     */
    public final void redirectTransition(Class<? extends Activity> activity, View view, String key, String action, HashMap<String, Object> hashMap, int requestCode) {
        Intent intent = new Intent(this, activity);

        if (!((activity.getSimpleName().equalsIgnoreCase(MagazineActivity.class.getSimpleName()) &&
                getClass().getSimpleName().equals(DataListActivity.class.getSimpleName())) ||
                (activity.getSimpleName().equalsIgnoreCase(DataListActivity.class.getSimpleName()) &&
                        getClass().getSimpleName().equals(MagazineActivity.class.getSimpleName()))) &&
                !activity.getSimpleName().equalsIgnoreCase(getClass().getSimpleName())) {
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // A null action is passed through as is, so the intent then has no action.
        intent.setAction(action);

        // Only Enum, String, Double, Integer and Boolean values become extras. Values of any other
        // type, and null values, are skipped without notice. Enums are passed as Serializable.
        if(hashMap != null && hashMap.size() > 0) {
            for(String k : hashMap.keySet()) {

                Object object = hashMap.get(k);

                if(object instanceof Enum) {
                    intent.putExtra(k, (Serializable) object);
                } else if(object instanceof String) {
                    intent.putExtra(k, (String) object);
                } else if(object instanceof Double) {
                    intent.putExtra(k, (double) object);
                } else if(object instanceof Integer) {
                    intent.putExtra(k, (int) object);
                } else if(object instanceof Boolean) {
                    intent.putExtra(k, (boolean) object);
                }

            }
        }

        try {
            // The scene transition needs a view, a key and isMaterial. If building or starting it
            // throws, the plain start below runs instead.
            if (view != null && key != null && isMaterial) {
                startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(this, view, key).toBundle());
                return;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // After the superclass has handled the result, it is also passed to ImageTool with the
        // same request code, result code and intent.
        ImageTool.onActivityResult(this, requestCode, resultCode, intent);
    }
}
