/*
 * Runs a caller's long device operation on one background thread and delivers the result on the
 * main thread. A caller method passes its arguments to run. LongTask reads that caller's method
 * name from the stack and takes any argument with a one-parameter OnReturn method as the listener.
 * Later it invokes the same-named public method on longTaskObj with the other arguments, using
 * reflection. Tasks run one at a time in submission order, and the worker waits until the
 * listener's OnReturn has run on the main thread before it moves on.
 */
package com.mf.mpos.yj;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ApiExecutorService {
    /**
     * A single thread keeps device calls strictly sequential, so one task's callback finishes
     * before the next task starts.
     */
    ExecutorService service = Executors.newSingleThreadExecutor();
    String longTaskReturnFuncName = "OnReturn";
    Object longTaskObj = null;
    Context appcxt;

    /**
     * obj is the object whose methods are invoked by name; it needs a public method named like
     * each method that calls run.
     */
    public ApiExecutorService(Object obj, Context c) {
        appcxt = c.getApplicationContext();
        this.longTaskObj = obj;
    }

    Object uiret = null;
    /**
     * Posts the runnable to the main thread and polls every 100 ms until uiret is non-null. The
     * runnable must set uiret, or call SetRet, with a non-null value. This must not run on the
     * main thread, because the posted runnable could then never run. Interruptions are printed and
     * polling continues.
     */
    public Object WaitRet(Runnable uirunable) {
        uiret = null;
        mainLooperPost(uirunable);
        while(uiret == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return uiret;
    }

    /**
     * Lets code outside this class end a pending WaitRet by supplying a non-null value.
     */
    public void SetRet(Object uiret) {
        this.uiret = uiret;
    }

    public void mainLooperPost(Runnable uirunable) {
        Handler handler = new Handler(appcxt.getMainLooper());
        handler.post(uirunable);
    }

    /**
     * Must be called directly from the method whose name should be invoked, because the task reads
     * the name two frames up the stack. The returned Future's value is null; the real result goes
     * only to the listener.
     */
    public Future<Object> run(Object... args) {
        LongTask l = new LongTask(args);
        return service.submit(l);
    }

    private class LongTask implements Callable<Object> {
        String funcname;
        Object[] args;
        Method onreturn;
        Object slistener = null;
        int argslen = 0;
        Object ret = null;

        public LongTask(Object[] args) {
            // Frame 0 is this constructor and frame 1 is run, so frame 2 is the method that called
            // run, and its name becomes funcname.
            StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
            funcname = traceElement.getMethodName();

            this.args = new Object[args.length];
            int i = 0;
            // Arguments keep their order, and a listener is not counted in argslen; if several
            // have OnReturn, the last one wins. Example: run(5, "abc", cb) gives args [5, "abc"],
            // argslen 2 and slistener cb.
            for(Object obj : args) {
                Method md = getOnReturn(obj);
                if(md != null) {
                    onreturn = md;
                    slistener = obj;
                }
                else {
                    this.args[i++] = obj;
                    ++argslen;
                }
            }
        }

        /**
         * Uses getMethods, so only public OnReturn methods are found, inherited ones included;
         * null never matches.
         */
        Method getOnReturn(Object obj) {
            if(obj != null) {
                Method[] mds = obj.getClass().getMethods();
                for(Method m : mds) {
                    if(m.getName().equals(longTaskReturnFuncName) && (m.getParameterTypes().length == 1)) {
                        return m;
                    }
                }
            }
            return null;
        }

        /**
         * getMethod matches exact parameter types, so boxed wrappers from varargs are mapped back
         * to primitives. An Integer argument therefore finds only a method declared with int. A
         * null argument makes getClass throw, which call catches and prints.
         */
        Class<?>[] getparameterTypes() {
            Class<?>[] ret = new Class[argslen];
            for(int i=0; i<argslen; ++i) {
                ret[i] = args[i].getClass();
                if(ret[i].getName().equals("java.lang.Long"))
                    ret[i] = long.class;
                else if(ret[i].getName().equals("java.lang.Integer"))
                    ret[i] = int.class;
                else if(ret[i].getName().equals("java.lang.Boolean"))
                    ret[i] = boolean.class;
                else if(ret[i].getName().equals("java.lang.Float"))
                    ret[i] = float.class;
                else if(ret[i].getName().equals("java.lang.Byte"))
                    ret[i] = byte.class;
                else if(ret[i].getName().equals("java.lang.Short"))
                    ret[i] = short.class;
                else if(ret[i].getName().equals("java.lang.Character"))
                    ret[i] = char.class;
                else if(ret[i].getName().equals("java.lang.Double"))
                    ret[i] = double.class;
            }
            return ret;
        }

        @Override
        public Object call() throws Exception {
            Log.w("LongTask", funcname + " start");
            try {
                Class<?> longTaskClass = longTaskObj.getClass();
                Method d = longTaskClass.getMethod(funcname, getparameterTypes());
                d.setAccessible(true); // the callers' task classes are private inner classes
                // Up to 12 arguments are handled; with more, no case matches and ret stays null.
                switch(argslen) {
                    case 0: ret = d.invoke(longTaskObj); break;
                    case 1: ret = d.invoke(longTaskObj, args[0]); break;
                    case 2: ret = d.invoke(longTaskObj, args[0], args[1]); break;
                    case 3: ret = d.invoke(longTaskObj, args[0], args[1], args[2]); break;
                    case 4: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3]); break;
                    case 5: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4]); break;
                    case 6: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5]); break;
                    case 7: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6]); break;
                    case 8: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]); break;
                    case 9: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]); break;
                    case 10: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9]); break;
                    case 11: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10]); break;
                    case 12: ret = d.invoke(longTaskObj, args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11]); break;
                }
            }
            catch(Exception ex) {
                // Failures are only printed, so the listener is still called and receives ret,
                // which stays null if the invoke failed.
                ex.printStackTrace();
            }

            if(slistener != null) { //有回调时在UI线程返回结果,并等待回调执行完
                WaitRet(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onreturn.setAccessible(true); // callbacks are anonymous classes
                            onreturn.invoke(slistener, ret);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // Setting uiret to the non-null function name ends the worker's wait in
                        // WaitRet.
                        uiret = funcname;
                    }
                });
            }
            Log.w("LongTask", funcname + " exit");
            return null;
        }
    }
}
