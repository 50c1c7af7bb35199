/*
 * Turns each call on a declared API interface into a fresh Rest plus its parts. The arguments are
 * split into the first ResultInterface callback and a map of the annotated parameters, and
 * bindComplete uses these with the method's own annotations to set up the Rest. The caller then
 * gets that Rest back.
 */
package cyrato.lib.oracle;

import android.content.Context;

import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.ResultInterface;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Builds a dynamic proxy for an ApiAttributes interface. Every call of an interface method on it
 * creates a new Rest, hands it with the call's annotations to bindComplete, and returns it.
 * Object's methods (equals, hashCode, toString) run on the handler.
 */
public class Binder {

    public static <T extends ApiAttributes> T createInstance(final Class<T> classApi, final Context context, final BindComplete bindComplete) {
        return (T) Proxy.newProxyInstance(classApi.getClassLoader(), new Class[]{classApi}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Methods such as toString are invoked on the handler itself, so they never reach
                // bindComplete.
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                Rest rest = null;
                try {
                    rest = new Rest(context);
                    if (method != null) {
                        ResultInterface result = Binder.lookUp(args);
                        // Only annotated parameters are kept, each keyed by a BinderObject that
                        // stores its argument and index.
                        HashMap<BinderObject, Annotation[]> params = Binder.lookUp(args, method.getParameterAnnotations());
                        Annotation[] callback = method.getDeclaredAnnotations();

                        // getDeclaredAnnotations returns an empty array, not null, when there are
                        // none, so bindComplete still runs for a method without annotations.
                        if (callback != null) {
                            bindComplete.onCall(result, rest, callback, params);
                        }
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
                // Errors are only logged. The caller still gets this Rest, which is null if its
                // constructor threw.
                return rest;
            }
        });
    }

    private static HashMap<BinderObject, Annotation[]> lookUp(Object[] args, Annotation[][] parameterAnnotations) {
        // BinderObject is a non-static inner class, so an enclosing Binder is needed to create it.
        Binder binder = new Binder();
        HashMap<BinderObject, Annotation[]> params = new HashMap<>();
        // A method with no arguments yields an empty map.
        if (args == null || args.length <= 0) return params;
        if (parameterAnnotations == null || parameterAnnotations.length <= 0) return params;

        int i = 0;
        for (Annotation[] annotations : parameterAnnotations) {
            if (annotations != null && annotations.length > 0) {
                // BinderObject does not override equals or hashCode, so each key is distinct. For
                // parameters (@A a, cb, @B n) the map holds two entries, at positions 0 and 2.
                params.put(binder.new BinderObject(args[i], i), annotations);
            }
            i++;
        }
        return params;
    }

    /**
     * Returns the first non-null argument that implements ResultInterface, or null if there is
     * none.
     */
    private static ResultInterface lookUp(Object[] args) {
        if (args == null) return null;
        for (Object obj : args) {
            if (obj == null) continue;
            if (obj instanceof ResultInterface) {
                return (ResultInterface) obj;
            }
        }
        return null;
    }

    /**
     * Bind Complete
     */
    public interface BindComplete {
        void onCall(ResultInterface result_interface, Rest rest, Annotation[] callback, HashMap<BinderObject, Annotation[]> params);
    }

    /**
     * Pairs an argument value with its parameter index, so bindComplete knows where each annotated
     * value came from.
     */
    public class BinderObject {
        Object object;
        int position;

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public BinderObject(Object object, int position) {
            this.object = object;
            this.position = position;
        }

    }

}
