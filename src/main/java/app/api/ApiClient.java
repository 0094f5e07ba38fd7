/*
 * Sends encrypted API calls through a shared Volley queue and turns each reply into a (code, JSON)
 * result for a ResultCallback. sendRequest checks the license, deny and network flags stored in
 * preferences, runs a zalreRen exchange first when its stored status is not complete, encrypts the
 * parameters and queues an ApiRequest. ResponseListener and ErrorListener both pass replies to
 * handleResponse. handleResponse decrypts the body, enforces a 30-minute idle window stamped in
 * "pref_last_api_time", and reports code "000" as success. On code "901" it starts zalreRen again
 * instead of calling back. The shared logEntry and logResponses fields are filled by sendRequest
 * and read later by handleResponse.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.activity.PrefsUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import apms.DateUtils;
import apms.PrefsStore;
import apms.PushSettings;
import apms.ApmsLog;
import apms.StringUtil;

import app.zalreren.ZalreRenManager;
import app.messages.MessageDatabase;
import app.util.AppLogger;

import codec.Base64;
import model.LogEntry;
import app.encoding.Encoder;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    public final Context context;
    public final LogEntry logEntry;
    /**
     * Read from "pref_zalreren_status" on every sendRequest; only "zalreren_complete" lets
     * ordinary URLs skip the zalreRen step.
     */
    public String zalreRenStatus;
    public final PrefsStore sessionPrefs;
    public final MessageDatabase logStore;
    public final AppConfig queueHolder;
    
    /**
     * Set by sendRequest before each call, false only for "collectLog.m"; handleResponse reads it
     * to decide whether to store the decrypted reply in logStore.
     */
    public Boolean logResponses = false;
    public static ApiClient instance = null;

    public ApiClient(Context context){
        this.context = context;
        this.sessionPrefs = new PrefsStore(context);
        this.logEntry = new LogEntry();
        this.logStore = MessageDatabase.getInstance(context);
        // Supplies the Volley RequestQueue that sendRequest adds requests to.
        this.queueHolder = AppConfig.Holder.INSTANCE;
    }

    /**
     * Runs for both successful and failed HTTP replies, because ErrorListener passes its own JSON
     * error string in here as well. Every outcome except "901" ends in exactly one
     * callback.onResult call when a callback is given.
     */
    public static
    void handleResponse(ApiClient client, String url, String result, JSONObject params, ResultCallback callback) {
        JSONObject jsonObject = null;
        Exception error;
        String code = null;
        LogEntry logEntry = client.logEntry;
        Context context   = client.context;

        int zalreren_flag = 0;
        long now            = 0;
        long last           = 0;
        long diff           = 0;

        try {
            // 결과가 null 인지 아닌지
            if (result != null && !"".equals(result)) {
                    ApmsLog.debug(" result:" + result);
                    // Plain JSON passes through unchanged, so the error JSON built by
                    // ErrorListener arrives here readable.
                    String decryptResult = client.decryptResponse(url, result);
                    ApmsLog.debug(" result decrypted String:" + decryptResult);
                    if(client.logResponses) {
                        logEntry.result = decryptResult;
                        if("Y".equals(PrefsUtil.getString(context, "api_log_flag"))) {
                            client.logStore.insertLog(logEntry);
                        }
                    }

                    now             = System.currentTimeMillis();
                    // Replies to zalreRen.m skip the idle check, so they are what first stamps the
                    // time and lets later calls pass it.
                    zalreren_flag = url.indexOf("zalreRen.m");
                    if(zalreren_flag < 0) {

                        PrefsStore prefs = client.sessionPrefs;
                        String s;
                        try {
                            s = prefs.prefs.getString("pref_last_api_time", "");
                        } catch(Exception e) {
                            e.printStackTrace();
                            s = "";
                        }
                        // An empty stored time counts as 0, so any ordinary call made before a
                        // zalreRen reply has stamped the time fails the check with "901".
                        last      = TextUtils.isEmpty(s) ? 0 : Long.parseLong(s);
                        diff      = now - last;

                        ApmsLog.info(" diffTime:"+diff);

                        // Allows up to 30 minutes (1,800,000 ms) between replies. For example,
                        // last=1,000,000 and now=2,900,000 gives 2,800,000 < now, so the session
                        // has expired.
                        if(last + 1000*60*30>=now) {

                        } else {
                            throw new CodedException("901", "expired session");
                        }
                    }

                    // The stamp is written before the code is parsed, so replies with an error
                    // code, or that fail to parse, still refresh the 30-minute window.
                    PrefsStore prefs = client.sessionPrefs;
                    String s         = now+"";

                    SharedPreferences.Editor editor = prefs.editor;
                    if (s==null) {
                        ApmsLog.error("[Prefs] value cannot be null");
                    } else {
                        try {
                            editor.putString("pref_last_api_time", s);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        editor.commit();
                    }

                    jsonObject = new JSONObject(decryptResult);
                    // Both getString calls throw when a key is missing. If "code" was read but
                    // "msg" is missing, the catch reports the parsed object with the server's
                    // code.
                    code       = jsonObject.getString("code");

                    String msg   = jsonObject.getString("msg");

                    if ("000".equals(code)) {
                        ApmsLog.info("API:success");
                        if (callback != null) callback.onResult(code, jsonObject);
                    } else {
                        throw new CodedException(code, msg);
                    }
            } else {
                throw new CodedException("903", "not response");
            }

        } catch (Exception e) {

            error = e;

            ApmsLog.error(error.getMessage());
            // An expired session or missing keys triggers a fresh zalreRen. Further handling is
            // left to ZalreRenRetryCallback, and no callback is made here.
            if(error instanceof CodedException && "901".equals(((CodedException) error).code)) {
                PushSettings.saveZalreRenStatus(context, "zalreren_pending");
                new ZalreRenManager(context).requestZalreRen(null, new ZalreRenRetryCallback(client, url, params, callback));
            } else {
                if (code == null) {
                    // No code was read from a response: report the error's own, as sendRequest does.
                    code = error instanceof CodedException ? ((CodedException) error).code : "902";
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("code", code);
                        jsonObject.put("msg", error instanceof CodedException ? ((CodedException) error).message : error.getMessage());
                    } catch (JSONException ignored) {
                    }
                }
                if (callback != null) callback.onResult(code, jsonObject);
            }
        }
    }

    /**
     * Returns the decrypted text, or the input unchanged whenever it is already JSON, starts with
     * "GIF" in any case, is shorter than 33 characters, has no key, or fails to decode.
     */
    public
    String decryptResponse(String url, String result) {
        try {
            if(isJSONValid(result) || result.toUpperCase().startsWith("GIF")) {
                return result;
            }

            String decryptResult     = null;
            String encryptKey        = null;
            int zalreren_flag      = 0;
            zalreren_flag          = url.indexOf("zalreRen.m");
            if(zalreren_flag>-1) {
                // zalreRen.m replies use a fixed built-in key, because the per-user "enc_key" is
                // not stored until zalreRen has run.
                encryptKey    = "ENCRYPTION_KEY_PLACEHOLDER";
            } else {
                encryptKey    = PrefsUtil.getString(context, "enc_key");
            }

            if(encryptKey!=null&&result.length()>=33) {

                try {
                    // The block loop works on the Base64-decoded bytes, not on the text.
                    byte[] result_byte_arr = Base64.decode(result);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int idx = 0;

                    byte[] key = encryptKey.getBytes();

                    int KeySize = 256;
                    // Holds 32 round-key words (256 / 8), filled from the key bytes by expandKey
                    // and consumed two per round.
                    int KeyWords[] = new int[KeySize / 8];

                    byte block[] = new byte[16];
                    byte decryptedBlock[] = new byte[16];

                    PrefsUtil.expandKey(KeyWords, key);

                    while (idx < result_byte_arr.length) {

                        // Zero-fills the block so a short final chunk is padded. For example, 40
                        // decoded bytes give chunks of 16, 16 and 8, and 48 output bytes.
                        for (int i = 0; i < 16; i++)
                            block[i] = 0;
                        int len = (result_byte_arr.length - idx) > 16 ? 16 : (result_byte_arr.length - idx);
                        System.arraycopy(result_byte_arr, idx, block, 0, len);

                        // Single-element arrays let cipherRound modify the four words in place.
                        int I0[] = new int[1];
                        int I1[] = new int[1];
                        int I2[] = new int[1];
                        int I3[] = new int[1];
                        int KW[] = new int[2];

                        I0[0] = 0;
                        I1[0] = 0;
                        I2[0] = 0;
                        I3[0] = 0;

                        // Packs the 16 bytes into four big-endian 32-bit words.
                        I0[0] = block[0] & 0xff;
                        I0[0] = I0[0] << 8 ^ block[1] & 0xff;
                        I0[0] = I0[0] << 8 ^ block[2] & 0xff;
                        I0[0] = I0[0] << 8 ^ block[3] & 0xff;

                        I1[0] = block[4] & 0xff;
                        I1[0] = I1[0] << 8 ^ block[5] & 0xff;
                        I1[0] = I1[0] << 8 ^ block[6] & 0xff;
                        I1[0] = I1[0] << 8 ^ block[7] & 0xff;

                        I2[0] = block[8] & 0xff;
                        I2[0] = I2[0] << 8 ^ block[9] & 0xff;
                        I2[0] = I2[0] << 8 ^ block[10] & 0xff;
                        I2[0] = I2[0] << 8 ^ block[11] & 0xff;

                        I3[0] = block[12] & 0xff;
                        I3[0] = I3[0] << 8 ^ block[13] & 0xff;
                        I3[0] = I3[0] << 8 ^ block[14] & 0xff;
                        I3[0] = I3[0] << 8 ^ block[15] & 0xff;

                        // Sixteen rounds use the key-word pairs in descending order, from 31/30
                        // down to 1/0. The word order alternates each round between (I0,I1,I2,I3)
                        // and (I2,I3,I0,I1).
                        KW[1] = KeyWords[31];
                        KW[0] = KeyWords[30];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[29];
                        KW[0] = KeyWords[28];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[27];
                        KW[0] = KeyWords[26];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[25];
                        KW[0] = KeyWords[24];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[23];
                        KW[0] = KeyWords[22];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[21];
                        KW[0] = KeyWords[20];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[19];
                        KW[0] = KeyWords[18];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[17];
                        KW[0] = KeyWords[16];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[15];
                        KW[0] = KeyWords[14];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[13];
                        KW[0] = KeyWords[12];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[11];
                        KW[0] = KeyWords[10];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[9];
                        KW[0] = KeyWords[8];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[7];
                        KW[0] = KeyWords[6];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[5];
                        KW[0] = KeyWords[4];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        KW[1] = KeyWords[3];
                        KW[0] = KeyWords[2];
                        PrefsUtil.cipherRound(I0, I1, I2, I3, KW);

                        KW[1] = KeyWords[1];
                        KW[0] = KeyWords[0];
                        PrefsUtil.cipherRound(I2, I3, I0, I1, KW);

                        // Writes the words back big-endian in the order I2, I3, I0, I1, which
                        // matches the swap left after the last round.
                        for (int i = 0; i < 4; i++) {
                            decryptedBlock[i] = (byte) (I2[0] >>> (3 - i) * 8 & 0xff);
                            decryptedBlock[i + 4] = (byte) (I3[0] >>> (3 - i) * 8 & 0xff);
                            decryptedBlock[i + 8] = (byte) (I0[0] >>> (3 - i) * 8 & 0xff);
                            decryptedBlock[i + 12] = (byte) (I1[0] >>> (3 - i) * 8 & 0xff);
                        }

                        baos.write(decryptedBlock);
                        idx += 16;
                    }

                    // Every 16-byte block is written whole, so this output always has a length
                    // that is a multiple of 16.
                    decryptResult = Encoder.encode(baos.toByteArray());

                } catch (Exception e) {
                    decryptResult = null;
                    e.printStackTrace();
                }
            }

            if(decryptResult != null) {
                return decryptResult;
            }

        } catch (Exception e){
        }

        return result;
    }

    /**
     * Accepts either a JSON object or a JSON array.
     */
    private static boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * ApiClient Singleton Instance를 불러온다.
     */
    public static ApiClient getInstance(Context context)
    {
        // Created on first use with that caller's Context, which is kept for every later caller.
        if(instance==null)
            instance = new ApiClient(context);

        return instance;
    }

    /**
     * An HTTP status takes precedence over the underlying cause. If neither exists, a generic
     * message is returned.
     */
    public static String describeError(VolleyError volleyError){
        if (volleyError.networkResponse != null) {
            return "[http] status code("+ volleyError.networkResponse.statusCode+")";
        } else if (volleyError.getCause() != null) {
            return "[volley] " + volleyError.getCause().toString();
        }

        return "[volley] undefined error";
    }

    /**
     * zalreRen.m parameters get one layer of encryption with the fixed key. Every other call
     * encrypts the parameters with "enc_key", wraps them as {"id": app user id, "data": ...} and
     * encrypts that wrapper with the fixed key.
     */
    public
    String encryptParams(String url, String paramString) throws CodedException, JSONException {
        int zalreren_flag = 0;
        zalreren_flag     = url.indexOf("zalreRen.m");
        if(zalreren_flag>-1) {

            String sdkKey = "ENCRYPTION_KEY_PLACEHOLDER";
            return AppLogger.compressAndEncrypt(paramString, sdkKey);
        } else {

            JSONObject appJson = new JSONObject();

            String appUserId   = PrefsUtil.getString(context, "app_user_id");
            String encKey      = PrefsUtil.getString(context, "enc_key");

            String[] nullChecks = {appUserId, encKey};

            boolean hasEmpty = false;
            for (int i = 0; i < nullChecks.length; i++) {
                if (StringUtil.isEmpty(nullChecks[i])) {
                    hasEmpty = true;
                    break;
                }
            }

            if(hasEmpty) {
                // When thrown from sendRequest this "901" reaches the callback directly through
                // sendRequest's catch. It does not start zalreRen the way a "901" in
                // handleResponse does.
                throw new CodedException("901", "appUserId or encKey is null, have to call zalreRen before");
            }
            appJson.put("id", appUserId);

            String dataEncryptAES = AppLogger.compressAndEncrypt(paramString, encKey);

            appJson.put("data", dataEncryptAES);

            String sdkKey = "ENCRYPTION_KEY_PLACEHOLDER";
            return AppLogger.compressAndEncrypt(appJson.toString(), sdkKey);
        }
    }

    /**
     * 비동기 통신 메소드
     * @param url 서비스 URL
     * @param callback 콜백 함수 포인터
     */
    public synchronized
    void sendRequest(final String url, final JSONObject params, final ResultCallback callback) throws JSONException {

        ApmsLog.info("API:request="+url);

        try {

            // Checks run in this order, and the first match decides the error code: lock "907",
            // deny "908", expired license "907", pending license "906".
            if("Y".equals(PrefsUtil.getString(context, "sdk_lock_flag"))) {
                throw new CodedException("907", "SDK License Expired");
            }

            // Denial applies only while notification or marketing consent is "N", and setConfig.m
            // is always exempt.
            if("Y".equals(PrefsUtil.getString(context, "app_deny_flag")) && !url.equals("setConfig.m") && ("N".equals(PrefsUtil.getString(context, "noti_flag"))||"N".equals(PrefsUtil.getString(context, "mkt_flag")))) {
                throw new CodedException("908", "APP Deny");
            }

            if("E".equals(PrefsUtil.getString(context, "license_flag"))) {
                throw new CodedException("907", "SDK License Expired");
            }

            if("P".equals(PrefsUtil.getString(context, "license_flag"))) {
                String yesterday      = PrefsUtil.getString(context, "license_yesterday");
                String current        = DateUtils.getCurrentDate();
                boolean localE = false;
                try {
                    localE = DateUtils.isAfter(yesterday, current);
                } catch (Exception e) {
                }
                // A pending license lets through only zalreRen.m, and only when
                // isAfter(license_yesterday, current) is true. That call moves license_yesterday
                // to today, and anything else, including a date parse error, yields "906".
                if(url.equals("zalreRen.m") && localE) {
                    PrefsUtil.putString(context, "license_yesterday", current);
                } else {
                    throw new CodedException("906", "SDK License Pending");
                }
            }

            if(url.equals("collectLog.m")) {
                logResponses = false;
            } else {
                logResponses = true;
            }

            if(logResponses) {
                //LOG
                logEntry.date = DateUtils.getCurrentDate();
                logEntry.time = DateUtils.getCurrentTime();
                logEntry.logTypeFlag = "A";
                // Drops the last two characters, so "setConfig.m" is logged as "setConfig".
                logEntry.api = url.substring(0, url.length()-2);
                logEntry.param = params.toString();
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fails with "902" only when neither Wi-Fi nor mobile data is connected or connecting.
            if (!connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()
                    && !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
                throw new CodedException("902", "network not available");
            }
            
            if("".equals(url)) {
                throw new CodedException("904", "url is null");
            }

            if(params == null) {
                throw new CodedException("905", "params are null");
            }

            if("".equals(params.toString())) {
                throw new CodedException("905", "params are null");
            }

            ApmsLog.debug(" params(json) = " + params.toString());

            SharedPreferences prefs = context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
            prefs.edit();

            try {
                this.zalreRenStatus      = prefs.getString("pref_zalreren_status", "");
            } catch (Exception e) {
                String s = "";
                e.printStackTrace();
                this.zalreRenStatus      = s;
            }

            ApmsLog.debug(" ZalreRen Status -> " + zalreRenStatus);

            // Ordinary calls wait for a successful zalreRen. On "000" the status is marked
            // complete and the same request is sent again. Otherwise the zalreRen result is
            // forwarded to the caller.
            if(!"zalreRen.m".equals(url)&&!"collectLog.m".equals(url)&&!"zalreren_complete".equals(zalreRenStatus)) {
                ApmsLog.debug(" ZalreRen Status -> " + zalreRenStatus);
                PushSettings.saveZalreRenStatus(context, "zalreren_progress");
                new ZalreRenManager(context).requestZalreRen(null, new ResultCallback() {
                    @Override
                    public void onResult(String code, JSONObject jsonObject) {
                        try{
                            if("000".equals(code)) {
                                PushSettings.saveZalreRenStatus(context, "zalreren_complete");
                                sendRequest(url, params, callback);
                            } else {
                                PushSettings.saveZalreRenStatus(context, "zalreren_fail");
                                if(callback!=null)callback.onResult(code, jsonObject);
                            }
                        }catch (Exception e){
                            ApmsLog.error(e.getMessage());
                        }
                    }
                });
            } else {

                String encryptedParam = encryptParams(url, params.toString());

                ApmsLog.debug(" encryptedParam:" + encryptedParam);

                String serverUrl = "";

                try {
                    serverUrl = PrefsUtil.getString(context, "server_url");
                    if(TextUtils.isEmpty(serverUrl))
                        serverUrl = PrefsUtil.getStoredString(context, "api_server_url");
                } catch(Exception e) {
                    e.printStackTrace();
                    serverUrl = "";

                }
                String finalUrl = "";
                // A full URL is used as given, and its body is cleared so ApiRequest sends no form
                // parameters. Otherwise the relative name is appended to the stored base, so "B/"
                // and "setConfig.m" give "B/setConfig.m".
                if(url.startsWith("http")) {
                    finalUrl = url+"";
                    encryptedParam = "";
                } else {
                    finalUrl = serverUrl + url;
                }
                ApmsLog.debug(" SERVER_URL + url = " + finalUrl);

                // Make New Request

                ApiRequest req = new ApiRequest(finalUrl, new ResponseListener(this, url, params, callback), new ErrorListener(this, url, params, callback), encryptedParam);

                // Default values are 2500 ms timeout, 1 retry and a backoff multiplier of 1, and
                // preferences may override each. A non-numeric value throws and is reported as
                // "902".
                int socketTimeout = 2500;
                String time = PrefsUtil.getString(context, "networkTimeout");
                if(!TextUtils.isEmpty(time))
                    socketTimeout = Integer.parseInt(time);
                int retryCount =1;
                String retry = PrefsUtil.getString(context, "networkRetryCount");
                if(!TextUtils.isEmpty(retry))
                    retryCount = Integer.parseInt(retry);
                float backoffMultiplier = 1;

                String backoffRetry = PrefsUtil.getString(context, "networkBackoffMultiplier");
                if(!TextUtils.isEmpty(backoffRetry))
                    backoffMultiplier = Float.parseFloat(backoffRetry);
                req.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, retryCount, backoffMultiplier));

                // Caching is off so every call reaches the server.
                req.setShouldCache(false);

                final RequestQueue rq = queueHolder.requestQueue;
                // With no queue, nothing is sent and the callback is never called.
                if(rq != null)
                    rq.add(req);


            }

        } catch (Exception e) {

            // Errors that carry no code, such as runtime exceptions, are reported as "902" with
            // the exception's message.
            String code = "902";
            if(e instanceof CodedException) {code = ((CodedException)e).code;}

            String msg = "";
            if(e instanceof CodedException) {msg= ((CodedException)e).message;} else { msg=e.getMessage(); }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);

            ApmsLog.error(msg);
            if(callback!=null)callback.onResult(code, jsonObject);
        }
    }

    /**
     * Same as sendRequest.
     */
    public void request(String url, JSONObject params, ResultCallback callback) throws JSONException {
        sendRequest(url, params, callback);
    }

    /**
     * API 호출 결과 수신 인터페이스
     */
    public interface ResultCallback
    {
        /**
         * A code of "000" means success. Any other code comes with a JSON object holding "code"
         * and "msg", or the server's full reply.
         */
        void onResult(String code, JSONObject jsonObject);
    }
}
