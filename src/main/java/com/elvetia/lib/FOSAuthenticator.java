/*
 * Runs a face capture and authentication session. The constructor starts the camera preview and
 * builds a video controller whose callbacks pass capture events to a listener. When capture ends,
 * the first collected photo goes to a server along with identity fields from config, encoded and
 * RSA-encrypted. Callers set a listener and then call startFaceWorking; finishWorking,
 * clearImageCache and cancel pass through to the same controller, and cancel also closes any
 * request in progress. Every listener call goes through CallbackHandler, which delivers it on the
 * main thread.
 */
package com.elvetia.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.elvetia.lib.face.FaceEngine;
import com.elvetia.lib.face.FaceEngineAdapter;
import com.elvetia.lib.face.FrameSource;
import com.elvetia.lib.face.Image;
import com.elvetia.lib.facework.AbstractVideoController;
import com.elvetia.lib.net.NetProcessor;
import com.elvetia.lib.ui.view.CameraPreview;
import com.elvetia.lib.util.FOSAWLogger;
import com.elvetia.lib.util.JsonMapHelper;
import com.elvetia.lib.util.RsaCrypto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸识别Manager
 */
public class FOSAuthenticator {

    /**
     * Holds the first collected image as Base64 with whitespace removed, and is sent as the photo
     * form field.
     */
    private String photoBase64;

    /**
     * Holds the last result from the controller's onFinished. onDone checks its error key to
     * decide between reporting the result and posting to the server.
     */
    private Map<String, Object> authResult = null;

    private NetProcessor authRequest;
    private Map<String, Object> responseMap = new HashMap<String, Object>();
    /**
     * The same list instance is cleared and refilled for each image batch and handed to the
     * listener each time.
     */
    private List<byte[]> imageBytes = new ArrayList<byte[]>();

    /**
     * The handler is created before initializeFaceDetection2, so the controller callbacks can use
     * it. The listener can be set afterwards, because CallbackHandler drops messages while no
     * listener is set.
     */
    public FOSAuthenticator(Context context, CameraPreview cameraPreview, Map<String, Object> config) {
        FOSAWLogger.logI(" FOSAuthenticator() ");
        this.context = context;
        postParams = new HashMap<String, Object>();
        callbackHandler = new CallbackHandler(this);
        this.cameraPreview = cameraPreview;
        this.config = config;
        this.initializeFaceDetection2();
    }

    public void setAuthenticatorListener(FOSAuthenticatorListener authenticatorListener) {
        callbackHandler.setListener(authenticatorListener);
    }


    /**
     * 功能：采集视频帧并检测
     */
    public void startFaceWorking() {
        FOSAWLogger.logD(" startFaceWorking() ");
        if (this.workerCallbacks != null) {
            this.workerCallbacks.startWorking2();
        }
    }

    /**
     * 功能：要求SDK结束视频帧采集和检测
     */
    public void finishWorking() {
        FOSAWLogger.logD(" finishWorking() ");
        if (this.workerCallbacks != null) {
            this.workerCallbacks.finishWorking2();
        }
    }

    /**
     * 功能：清除图像缓存
     */
    public void clearImageCache() {
        FOSAWLogger.logD("clearImageCache() ");
        if (this.workerCallbacks != null) {
            this.workerCallbacks.clearData();
        }
    }

    /**
     * 功能：要求SDK放弃采集视频帧,并且取消和服务器的网络连接
     *
     */
    public void cancel() {
        FOSAWLogger.logD(" cancel() ");
        if (this.workerCallbacks != null) {
            this.workerCallbacks.cancel2();
        }
        // authRequest exists only after postData2 has started a request, so an earlier cancel
        // stops only the capture side.
        if (this.authRequest != null) {
            this.authRequest.close2();
        }
    }

    /**
     * 初始化人脸识别相关组件
     */
    private boolean initializeFaceDetection2() {
        FOSAWLogger.logD(" initializeFaceDetection() ");
        // The preview itself serves as the frame source, and it is started here, before the
        // controller is built.
        this.faceWorker = this.cameraPreview;
        this.faceWorker.start();
        this.workerCallbacks = new AbstractVideoController() {
            @Override
            protected FrameSource createCamera() {
                return faceWorker;
            }

            @Override
            protected FaceEngine createEngine() {
                // The engine is built from the same config map that later supplies the fields to
                // post.
                faceDetector = new FaceEngineAdapter(config);
                return faceDetector;
            }

            @Override
            protected void onStart() {
                FOSAWLogger.logD(" didStartWorking ");
                callbackHandler.notifyReadyForAuthenticating();
            }

            @Override
            protected void onStop() {
                FOSAWLogger.logD(" willStopWorking ");
                callbackHandler.notifyEndOfCollecting();
            }

            @Override
            protected void onFrameResult(Map<String, Object> faceStatus) {
                FOSAWLogger.logD(" onNewFaceStatus ");
                callbackHandler.notifyFaceStatus(faceStatus);
            }

            @Override
            protected void onFinished(Map<String, Object> result) {
                FOSAWLogger.logD(" onResult ");
                authResult = result;
            }

            @Override
            protected void onImagesCollected(List<Image> images, List<byte[]> metas) {
                FOSAWLogger.logD(" onCollectImages ");
                imageBytes.clear();
                photoBase64 = Base64.encodeToString(images.get(0).getData(), Base64.DEFAULT)
                        .replaceAll("[\\s*\t\n\r]", "");
                for (Image image : images) {
                    imageBytes.add(image.getData());
                }
                callbackHandler.notifyCollectedImages(imageBytes);
            }

            @Override
            protected void onDone() {
                FOSAWLogger.logD(" didStopWorking ");
                // A result with an error key goes straight to the listener and the server is never
                // contacted. In every other case, including when onFinished never ran, the data is
                // posted.
                if (authResult != null && authResult.get(FOSKeys.KEY_ERROR) != null) {
                    callbackHandler.notifyFinish(authResult);
                } else {
                    postData2();
                }
            }
        };
        this.workerCallbacks.setPreview(this.cameraPreview);
        return true;
    }

    /**
     * 功能：通过网络将采集到的数据发送到服务器
     */
    private void postData2() {
        FOSAWLogger.logD(" postData() ");

        // Each read passes a default for a key missing from config, so the request is built even
        // when config lacks some of these entries.
        String terminalId = JsonMapHelper.getString(this.config, FOSKeys.KEY_TERMINAL_ID, "");
        String memberId = JsonMapHelper.getString(this.config, FOSKeys.KEY_MEMBER_ID, "");
        String transId = JsonMapHelper.getString(this.config, FOSKeys.KEY_TRANS_ID, "");
        String tradeDate = JsonMapHelper.getString(this.config, FOSKeys.KEY_TRADE_DATE, "");
        String idCard = JsonMapHelper.getString(this.config, FOSKeys.KEY_ID_CARD, "");
        String idHolder = JsonMapHelper.getString(this.config, FOSKeys.KEY_ID_HOLDER, "");

        postParams.put(FOSKeys.KEY_TERMINAL_ID, terminalId);
        postParams.put(FOSKeys.KEY_MEMBER_ID, memberId);
        // The terminal and member ids go out as plain form fields and also inside the encrypted
        // payload.
        postParams.put("data_type", "json");

        String cerName = JsonMapHelper.getString(this.config, FOSKeys.KEY_CER_NAME, "");
        String cerPassword = JsonMapHelper.getString(this.config, FOSKeys.KEY_CER_PASSWORD, "");
        StringBuffer sb = new StringBuffer();
        // The keys come from FOSKeys in a fixed order, and the values are inserted as they are.
        // For example, terminal_id T1 and member_id M1 start the text as
        // {"terminal_id":"T1","member_id":"M1",...
        sb.append("{")
                .append("\"").append(FOSKeys.KEY_TERMINAL_ID).append("\":")
                .append("\"").append(terminalId).append("\",")
                .append("\"").append(FOSKeys.KEY_MEMBER_ID).append("\":")
                .append("\"").append(memberId).append("\",")
                .append("\"").append(FOSKeys.KEY_TRANS_ID).append("\":")
                .append("\"").append(transId).append("\",")
                .append("\"").append(FOSKeys.KEY_TRADE_DATE).append("\":")
                .append("\"").append(tradeDate).append("\",")
                .append("\"").append(FOSKeys.KEY_ID_CARD).append("\":")
                .append("\"").append(idCard).append("\",")
                .append("\"").append(FOSKeys.KEY_ID_HOLDER).append("\":")
                .append("\"").append(idHolder).append("\"").append("}");
        final String mJsonStr = sb.toString();
        // Base64
        String base64 = Base64.encodeToString(mJsonStr.getBytes(), Base64.DEFAULT)
                .replaceAll("[\\s*\t\n\r]", "");
        String data_content = RsaCrypto.encryptRsa(this.context, cerName, cerPassword, base64);
        postParams.put("data_content", data_content);
        postParams.put("photo", this.photoBase64);

        // A server entry in config replaces this default endpoint.
        String server = JsonMapHelper.getString(this.config, FOSKeys.KEY_SERVER, "https://id.faceauth.example/biology/v1/hdPhotoAuth");
        this.authRequest = new NetProcessor(server, postParams) {
            @Override
            public void onResult(final Object rawResponse) {
                FOSAWLogger.logD("onResponse");
                // An FOSError becomes an error map, and a Map response has its raw JSON string
                // parsed. Any other type leaves responseMap as it was, which at first is an empty
                // map. In every case notifyFinish is sent.
                if (rawResponse instanceof FOSError) {
                    responseMap = JsonMapHelper.errorMap((FOSError) rawResponse);
                } else if (rawResponse instanceof Map<?, ?>) {
                    Map<String, Object> dataMap = (Map<String, Object>) rawResponse;
                    String jsonStr = (String) dataMap.get(FOSKeys.KEY_JSON_STRING);
                    responseMap = JsonMapHelper.parseJson(jsonStr);
                }
                callbackHandler.notifyFinish(responseMap);
            }
        };
        // onResult reports through the handler, so onFinish reaches the listener on the main
        // thread whichever thread calls onResult.
        this.authRequest.start2();
    }

    private Context context;
    private Map<String, Object> postParams;

    private AbstractVideoController workerCallbacks;
    private FaceEngine faceDetector;
    private CallbackHandler callbackHandler;

    private CameraPreview cameraPreview;
    private FrameSource faceWorker;

    private Map<String, Object> config;

    /**
     * 此类声明为static，不持有外部引用，不易造成外部对象的内存泄漏；
     * 回调在主线程里面执行
     */
    private static class CallbackHandler extends Handler {

        /**
         * This reference is weak, so the handler and its queued messages do not keep the
         * authenticator alive. Once the authenticator has been collected, messages are dropped.
         */
        private WeakReference<FOSAuthenticator> authenticatorRef;
        /**
         * Message 7 sets this, and nothing shown resets it. After that, only 3 (end of collecting)
         * and 8 (finish) reach the listener.
         */
        private boolean errorOccurred = false;
        private FOSAuthenticatorListener listener;

        CallbackHandler(FOSAuthenticator authenticator) {
            // Binding to the main looper makes every listener call run on the main thread,
            // whichever thread sends the message.
            super(Looper.getMainLooper());
            this.authenticatorRef = new WeakReference<FOSAuthenticator>(authenticator);
        }

        void setListener(FOSAuthenticatorListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            FOSAuthenticator authenticator = this.authenticatorRef.get();
            if (authenticator == null) {
                FOSAWLogger.logE("CallbackHandler#FOSAuthenticator is null");
                return;
            }
            // 如果有错误发生，则只处理采集结束和完成回调
            if (errorOccurred && msg.what != 3 && msg.what != 8) {
                return;
            }
            // 如果回调监听器为空，则故意放弃回调
            if (listener == null) {
                return;
            }
            // The codes are 1 ready, 2 face status, 3 end of collecting, 7 error, 8 finish and 9
            // collected images; other codes are ignored. The casts rely on each code being sent
            // with the matching obj type.
            switch (msg.what) {
                case 1:
                    listener.onReadyForAuthenticating();
                    break;
                case 2:
                    Map<String, Object> faceStatus = (Map<String, Object>) msg.obj;
                    listener.onFaceStatusChanged(faceStatus);
                    break;
                case 3:
                    listener.onEndOfCollecting();
                    break;
                case 7:
                    errorOccurred = true;
                    listener.onError((FOSError) msg.obj);
                    break;
                case 8:
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    listener.onFinish(data);
                    break;
                case 9:
                    List<byte[]> metas = (List<byte[]>) msg.obj;
                    listener.onCollectedImages(metas);
                    break;
                default:
                    break;
            }
        }

        void notifyReadyForAuthenticating() {
            // Message.obtain takes a pooled message; what carries the code and obj carries any
            // payload.
            this.sendMessage(Message.obtain(this, 1));
        }

        void notifyFaceStatus(Map<String, Object> faceStatus) {
            this.sendMessage(Message.obtain(this, 2, faceStatus));
        }

        void notifyEndOfCollecting() {
            this.sendMessage(Message.obtain(this, 3));
        }

        void notifyCollectedImages(List<byte[]> metas) {
            this.sendMessage(Message.obtain(this, 9, metas));
        }

        void notifyFinish(Map<String, Object> result) {
            this.sendMessage(Message.obtain(this, 8, result));
        }
    }

    /**
     * 执行人脸识别过程的回调函数
     */
    public static interface FOSAuthenticatorListener {

        void onReadyForAuthenticating();

        void onFaceStatusChanged(Map<String, Object> faceStatus);

        void onEndOfCollecting();

        void onCollectedImages(List<byte[]> imgs);

        /**
         * Once onError is delivered, the ready, face status and collected image callbacks are
         * suppressed.
         */
        void onError(FOSError error);

        void onFinish(Map<String, Object> result);

    }

}
