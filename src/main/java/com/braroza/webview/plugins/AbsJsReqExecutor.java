/*
 * Dispatches a request from a web page to a public method of the concrete executor, found by
 * reflection. The request's function name picks the method, and its string parameters follow the
 * request itself as arguments. The boolean result tells the caller whether this executor took the
 * request.
 */
package com.braroza.webview.plugins;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbsJsReqExecutor {

    /***
     * 对于所有的导出到javascript的函数，都是通过javascript发起的。
     * 命名必须为该类的函数的名称
     *
     * @param jsRequest
     * @return true:处理了js请求, false:没有处理该请求
     */
    public boolean handleJsRequest(KLJsRequest jsRequest) {
        return reflectHandleMethod(jsRequest);
    }

    /***
     * 对于所有的导出到javascript的函数，都是通过javascript发起的。
     * 命名必须为该类的函数的名称
     *
     * @param jsRequest
     * @return true:处理了js请求, false:没有处理该请求
     *
     */

    protected boolean reflectHandleMethod(KLJsRequest jsRequest) {
        boolean result = false;
        String[] params = jsRequest.getParams();

        int paramsLen = 0;
        if (params != null)
            paramsLen = params.length;

        // The signature is the request plus one String per parameter. For example, a function
        // "post" with 3 params is looked up as post(KLJsRequest, String, String, String).
        Object[] args = new Object[1 + paramsLen];
        Class[] argsClass = new Class[args.length];
        args[0] = jsRequest;
        argsClass[0] = KLJsRequest.class;

        for (int i = 1; i < args.length; i++) {
            args[i] = params[i - 1];
            argsClass[i] = String.class;
        }
        try {
            // getMethod finds only public methods, inherited ones included, so a wrong name or
            // parameter count throws here and ends up in the generic catch.
            Method method =  this.getClass().getMethod( jsRequest.getFuncName(), argsClass);
            method.invoke(this, args);
            result = true;
        } catch (InvocationTargetException ex) {
            // the method ran and failed: handled, so no later executor runs it again
            ex.getCause().printStackTrace();
            result = true;
        } catch (Exception ex) {
        }

        // This is false only when lookup or invocation itself failed, for example when no matching
        // public method exists.
        return result;
    }


}
