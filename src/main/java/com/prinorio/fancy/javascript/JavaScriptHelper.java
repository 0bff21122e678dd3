/*
 * Runs JavaScript with the Rhino engine in one shared top-level scope. loadJsFile compiles and
 * runs script bytes into that scope and creates it on first use, so it must come before eval or
 * callFunc, which both pass the scope to Assert.notNull. When given libVars, eval and callFunc put
 * those Java values on a child object whose prototype is the shared scope. The values are then
 * visible for that one call without being written into the shared scope. resultCast and numberCast
 * turn each Rhino result into the requested Java type. The stream helpers open files by absolute
 * path or from the app's assets through the Activity stored by init.
 */
package com.prinorio.fancy.javascript;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JavaScriptHelper {
    /**
     * Used only to reach the asset manager; getFISWithRelaPath throws NullPointerException if init
     * was never called.
     */
    private static Activity context;
    private static final String ASSETS_PREFIX = "assets/";
    /**
     * Set inside the synchronized loadJsFile but read without the lock by eval and callFunc, so
     * volatile makes the created scope visible to them.
     */
    private static volatile ScriptableObject scope;

    public static void init(Activity context) {
        JavaScriptHelper.context = context;
    }

    /**
     * Any failure is caught and 0 is returned, so an error can't be told apart from a real 0.
     * Failures include a missing function, a script error, a non-number result, or a null Integer
     * that fails to unbox.
     */
    public static int callGlobalFunction(String name, Object[] args) {
        int ret = 0;
        try {
            ret = callFunc(name, args, Integer.class);
        } catch (Exception e) {

        }
        return ret;
    }

    final static InputStream getFISWithAbsPath(String abs) throws FileNotFoundException {
        File file = new File(abs);
        return new FileInputStream(file);
    }

    /**
     * Strips one leading "assets/", so "assets/js/a.js" and "js/a.js" both open "js/a.js" in the
     * asset manager.
     */
    final static InputStream getFISWithRelaPath(String rela) throws IOException {
        String filePath = rela;
        boolean isAssetsPre = rela.startsWith(ASSETS_PREFIX);
        if (isAssetsPre){
            filePath = rela.substring(ASSETS_PREFIX.length(), rela.length());
        }
        AssetManager assetManager = context.getAssets();
        return assetManager.open(filePath);
    }


    /**
     * Only the first size bytes of content are read; null content or a size of 0 returns false and
     * leaves the scope untouched. Synchronized so two loads can't both create the scope or run at
     * once.
     */
    public synchronized static boolean loadJsFile(byte[] content, int size) {
        boolean result = true;
        if(content == null || size == 0) {
            result = false;
        } else {
            InputStream is = new ByteArrayInputStream(content, 0, size);
            try {
                Context ctx = Context.enter();
                // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
                // Android cannot load.
                ctx.setOptimizationLevel(-1);
                if (scope == null) {
                    // The true argument seals the standard objects, so loaded scripts can't
                    // redefine built-ins such as Object or Array.
                    scope = ctx.initStandardObjects(null, true);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                // Every load runs in the same scope, so functions from earlier loads stay callable
                // and a later definition with the same name replaces them.
                Script runScript = ctx.compileReader(reader, "script", 1, null);
                runScript.exec(ctx, scope);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Context.exit();
            }
        }
        return result;
    }

    public static void eval(String script, int[] args, Class<Integer> intClass) {
        eval(script, Void.class, null);
    }

    public static void eval(String script, Map<String, Object> libVars){
        eval(script, Void.class, libVars);
    }

    public static <T> T eval(String script, Class<T> retClass){
        return eval(script, retClass, null);
    }

    /**
     * Evaluation and conversion errors are rethrown with the script text. These include a
     * ClassCastException when the result doesn't match retClass. The Assert.notNull check runs
     * before the try, so its failure is not wrapped.
     */
    public static <T> T eval(String script, Class<T> retClass, Map<String, Object> libVars) {
        Assert.notNull(scope, "must call loadJsFile first");
        try {
            Context ctx = Context.enter();
            ctx.setOptimizationLevel(-1);
            Scriptable execScope;
            if (libVars == null) {
                execScope = scope;
            } else {
                // Lookups fall through the prototype to the shared globals, while libVars are
                // stored only on this object; a null parent makes it behave as a top-level scope.
                execScope = ctx.newObject(scope);
                execScope.setPrototype(scope);
                execScope.setParentScope(null);
                for (Map.Entry<String, Object> libVar : libVars.entrySet()) {
                    // javaToJS wraps Java objects so scripts can call their methods, while strings
                    // and numbers become plain JS values.
                    execScope.put(libVar.getKey(), execScope, Context.javaToJS(libVar.getValue(), execScope));
                }
            }
            // 0 is the starting line number reported in script error messages.
            Object result = ctx.evaluateString(execScope, script, "eval script", 0, null);
            return resultCast(result, retClass);
        } catch (Exception e) {
            throw new RuntimeException("eval script error, script: " + script, e);
        } finally {
            Context.exit();
        }
    }

    public static void callFunc(String funcName, Object[] args) {
        callFunc(funcName, args, Void.class);
    }

    public static <T> T callFunc(String funcName, Object[] args, Class<T> retClass){
        return callFunc(funcName, args, retClass, null);
    }

    public static <T> T callFunc(String funcName, Object[] args, Class<T> retClass, Map<String, Object> libVars) {
        Assert.notNull(scope, "must call loadJsFile first");
        try {
            Context ctx = Context.enter();
            ctx.setOptimizationLevel(-1);
            Scriptable execScope;
            if(libVars == null) {
                execScope = scope;
            } else {
                execScope = ctx.newObject(scope);
                execScope.setPrototype(scope);
                execScope.setParentScope(null);
                for (Map.Entry<String, Object> libVar : libVars.entrySet()) {
                    execScope.put(libVar.getKey(), execScope, Context.javaToJS(libVar.getValue(), execScope));
                }
            }
            Object funcObj;
            // The call scope is searched before its prototype, so a libVars entry shadows a
            // shared-scope function with the same name.
            Scriptable proto = execScope.getPrototype();
            if (execScope.has(funcName, execScope)) {
                funcObj = execScope.get(funcName, execScope);
            } else if (proto != null && proto.has(funcName, execScope)) {
                funcObj = proto.get(funcName, execScope);
            } else {
                funcObj = Scriptable.NOT_FOUND;
            }
            // Both exceptions are thrown inside the try, so callers see them wrapped in the "run
            // script function error" exception.
            if (funcObj == Scriptable.NOT_FOUND) {
                throw new RuntimeException("function " + funcName + " not found!");
            } else if (!(funcObj instanceof Function)) {
                throw new RuntimeException(funcName + " is not a function!");
            }
            Function func = (Function) funcObj;
            // execScope serves as both the lookup scope and the this object of the call.
            Object result = func.call(ctx, execScope, execScope, args);
            return resultCast(result, retClass);
        } catch (Exception e) {
            throw new RuntimeException("run script function error, func: " + funcName, e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Rhino usually returns JS numbers as Double, so numbers go through numberCast: a result of 3
     * becomes Integer 3 when retClass is Integer. With retClass Void, a numeric result reaches
     * numberCast's unsupported branch and throws. Undefined becomes null only for Void. Wrapped
     * Java objects are unwrapped before the cast.
     */
    private static <T> T resultCast(Object result, Class<T> retClass) {
        T ret;
        if (result instanceof Number) {
            ret = numberCast((Number) result, retClass);
        } else if(result instanceof Undefined && retClass == Void.class) {
            ret = null;
        } else if(result instanceof NativeJavaObject) {
            NativeJavaObject jobj = (NativeJavaObject)result;
            ret = retClass.cast(jobj.unwrap());
        } else {
            ret = retClass.cast(result);
        }
        return ret;
    }

    /**
     * Narrowing follows Number's rules: for Integer, a Double of 2.9 truncates to 2; for Byte,
     * 300.0 keeps its low 8 bits and gives 44.
     */
    private static <T> T numberCast(Number val, Class<T> retClass) {
        T ret = null;
        if (retClass == Byte.class) {
            ret = retClass.cast(val.byteValue());
        } else if (retClass == Short.class) {
            ret = retClass.cast(val.shortValue());
        } else if (retClass == Integer.class) {
            ret = retClass.cast(val.intValue());
        } else if (retClass == Long.class) {
            ret = retClass.cast(val.longValue());
        } else if (retClass == Float.class) {
            ret = retClass.cast(val.floatValue());
        } else if (retClass == Double.class) {
            ret = retClass.cast(val.doubleValue());
        } else {
            throw new RuntimeException("unsupported number type" + retClass);
        }
        return ret;
    }
}
