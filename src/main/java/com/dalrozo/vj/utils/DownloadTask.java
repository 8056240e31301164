/*
 * Runs one HTTP request on a background thread as an AsyncTask and turns the outcome into a result
 * code plus a message. The constructor builds the connection at once, but the method, body, save
 * path and file name are read only when the request is sent, so their setters must run before
 * execute(). performDownload sends the request and maps failures to codes through setError. It
 * then either reads the body as a UTF-8 string or streams it into a .tmp file, which it resumes
 * with a Range header and renames when done. onPostExecute clears the notification and, unless
 * resultCode is still -1, hands the code, message and an AdInfo copy of the request to
 * BroadcastActions.dispatchResult.
 */
package com.dalrozo.vj.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.dalrozo.vj.model.AdInfo;
import com.dalrozo.vj.model.BroadcastActions;
import com.elnera.yysk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己封装的HttpUrlConnction抓取和下载数据类 1、自定义Handler,将service的handler对象和本类通过构造函数注入，可达到更新界面、提示信息等效果
 * 2、通过具体请求方法的定制(setContent、setRequestMethod、setSavePath、
 * setFileName)、设置内容以及请求方法类型、设置请求内容可以请求不同的服务 3、响应返回类型：1为返回一个String类型，0和2为从服务器获取输入流流入到文件中进行保存
 */
public class DownloadTask extends AsyncTask<Object, Integer, Void> {

    /**
     * 注入的Handler，用于更新界面以及和主线程沟通.一般用来更新数据通用界面等数据
     */
    private Handler handler = null;
    /**
     * 本类检测标志位，当标志位true时程序不执行下载数据
     */
    private boolean aborted = false;
    /**
     * 本类连接对象的URL
     */
    private URL url = null;
    /**
     * 本类连接对象的URL的字符串对象
     */
    private String downloadUrl = null;
    /**
     * 请求服务器的HttpURLConnection对象
     */
    private HttpURLConnection connection = null;
    /**
     * 应用提供的连接超时时间
     */
    private int connectTimeout = 10000;
    /**
     * 应用提供的读取服务器响应数据超时时间
     */
    private int readTimeout = 10000;
    /**
     * 请求服务器的方式(GET或POST)
     */
    private String requestMethod = "GET";
    /**
     * 本类从服务器获得的数据响应为字符串还是输入流按照参与该变量代表!String = 1,InputStream = 0或2
     */
    private int responseType = 0;
    /**
     * 请求服务器的内容(主体)
     */
    private String content = null;
    /**
     * 请求内容从服务器下载文件保存路径
     */
    private String savePath = null;
    /**
     * 请求内容从服务器下载文件保存名字
     */
    private String fileName = null;
    /**
     * 请求结果信息：出错信息或从服务器返回的字符串(UTF-8编码)
     */
    private String resultMessage = null;
    /**
     * Handler类发送什么样的信息到MainThread
     */
    private int resultCode = -1;
    /**
     * 日志标签
     */
    private String logTag = "XlmobiNet";
    /**
     * 保存文件的时候容量的阀值,低于这个阀值时将不再进行下载
     */
    private int spaceThreshold = 20;
    /**
     * 请求服务器的标志tag，为requestFrameWork时只接受application/zip数据
     */
    private String requestTag = null;
    /**
     * Gate checked first by notifyProgress: while false, neither the notification nor the static
     * listener hears about start, progress or finish.
     */
    private boolean notificationEnabled = false;// 是否使用通知栏提示
    private Notification.Builder notificationBuilder;// 通知栏builder
    private NotificationManager notificationManager;// 通知栏管理类
    private PendingIntent contentIntent = null;
    /**
     * Set by notifyProgress type 0 from the expected file length and used as the divisor for the
     * percentage in type 1.
     */
    private float totalSize = 0.0F;// 下载文件的总容量
    private Context context = null;// 上下文
    private String title = null;// 通知栏Title

    /**
     * The same id is used for notify and cancel, so each update replaces the progress notification
     * in place and type 2 removes it.
     */
    private int notificationId = 1;// 通知栏id
    /**
     * Only copied into the AdInfo as its request number.
     */
    private int type = 0;

    private String extraData;

    /**
     * 本类构造函数，用于设置connection对象，和connection连接的时候超时时间以及缓存等信息
     *
     * @param handler      Handler对象，用于将数据抓取下来后通知主线程更新界面或提示信息
     * @param url          请求服务器的url地址
     * @param responseType 获取返回的服务器数据怎么样解析标志，String = 1,InputStream = 0或2
     * @param title        通知栏的title
     * @param requestTag   本次请求的标志
     * @param type         显示通知栏的类型
     */
    public DownloadTask(Handler handler, String url, int responseType,
                        String title, String requestTag, int type, Context context, String extraData) {
        // Because the constructor ends by opening the connection, a bad url is already recorded
        // here. A null or blank url gives code 100000 and one that fails gives 100001, both with
        // aborted set, so performDownload later does nothing and onPostExecute reports that code.
        this.handler = handler;
        this.downloadUrl = url;
        this.responseType = responseType;
        this.title = title;
        this.requestTag = requestTag;
        this.type = type;
        // context must be assigned before openConnection below, which passes it to
        // NetworkUtils.isWapNetwork to choose direct or proxied access.
        this.context = context;
        this.extraData = extraData;
        LogUtils.debug(this.logTag, "XlmobiNet()");
        // 初始化connection对象
        openConnection();
    }

    /**
     * Must be called before execute for any notification or listener callback to happen.
     */
    public void enableNotification() {
        this.notificationEnabled = true;
    }

    /**
     * 功能：初始化connection对象
     */
    private void openConnection() {
        try {
            LogUtils.debug(this.logTag, "init()");
            // The trim makes a url of only spaces count as missing.
            if (this.downloadUrl != null
                    && !"".equals(this.downloadUrl.trim())) {
                LogUtils.debug(this.logTag, "init() -- the url is:" + downloadUrl);
                this.url = new URL(this.downloadUrl);
                if (!NetworkUtils.isWapNetwork(this.context)) {
                    connection = (HttpURLConnection) url.openConnection();
                } else {
                    // 通过运营商的WAP代理连接
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
                    // On a WAP network every request goes through this fixed HTTP proxy instead of
                    // a direct connection.
                    connection = (HttpURLConnection) url.openConnection(proxy);
                }
                connection.setInstanceFollowRedirects(true);// 默认支持情况下重定向(跳转)
                connection.setConnectTimeout(connectTimeout);// 链接超时
                connection.setReadTimeout(readTimeout);// 设置读取服务器响应连接超时
                // The default method is set here; startRequest applies the one that
                // setRequestMethod chose before the request goes out.
                connection.setRequestMethod(this.requestMethod);// 默认get方法
                connection.addRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded"); // 设置网页参数的包体内容格式
            } else { // 无下载连接
                aborted = true;
                // These codes are not in setError's table, so they are set directly with their own
                // text. They reach onPostExecute unchanged because performDownload skips aborted
                // tasks.
                resultCode = 100000;
                resultMessage = "Error:下载地址为空!";
            }
        } catch (MalformedURLException e) {
            // A URL that fails to parse and a failed openConnection are reported the same way, as
            // code 100001.
            LogUtils.logException(e);
            aborted = true;
            resultCode = 100001;
            resultMessage = "Error:与服务器建立连接失败!";
        } catch (IOException e) {
            LogUtils.logException(e);
            aborted = true;
            resultCode = 100001;
            resultMessage = "Error:与服务器建立连接失败!";
        }
    }

    /**
     * 设置connection的参数，connection连接数据
     */
    private void startRequest() throws UnsupportedEncodingException,
            IOException, Exception {
        boolean doRange = false;
        File saveFile = null;
        // setRequestMethod keeps the text as given, for example " post", so it is trimmed and
        // upper-cased here before use.
        connection.setRequestMethod(this.requestMethod.trim().toUpperCase());
        // Only a POST carries the content as its body.
        connection.setDoOutput(content != null && "POST".equals(connection.getRequestMethod()));
        // Resuming is tried only when the save directory already exists and holds a non-empty
        // fileName + ".tmp". With a null savePath the request always starts from byte zero.
        File dir = this.savePath == null ? null : new File(this.savePath);
        if (dir != null && dir.exists()) {
            saveFile = new File(dir, this.fileName + ".tmp");
            if (saveFile.exists() && saveFile.length() > 0) {
                doRange = true;
            }
        }
        LogUtils.debug(this.logTag, "writeContent() -- the content is:" + content);
        LogUtils.debug(this.logTag, "writeContent() -- the (savePath+fileName) is:" + savePath + fileName);// 记录本次数据
        if (doRange) {
            // 断点续传：从临时文件已有的长度开始请求
            long fileLength = saveFile.length();
            // Example: a 4096-byte .tmp sends "Range: bytes=4096-", asking for everything after
            // the bytes already kept. downloadFile appends only if the server answers 206.
            connection.addRequestProperty("Range", "bytes=" + fileLength + "-");
            LogUtils.debug(this.logTag, "writeContent() -- Range bytes:" + fileLength);
            // Without a range the connection is opened implicitly, by getOutputStream below or
            // later by getResponseCode.
            connection.connect();
        } // end of condition
        // The body is written as UTF-8 bytes; a GET or a null content sends none.
        if (connection.getDoOutput()) {
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
        }
        // Reading the headers completes the request, so this must stay after the body is written.
        printHeaders();
    }

    /**
     * 抓取本次url对象请求的数据
     */
    public void performDownload() {
        LogUtils.debug(this.logTag, "run()");
        // A task already aborted by openConnection skips the request and keeps the error code it
        // set.
        if (!aborted) {
            try {
                // 设置connection的请求方式和首部版本相关信息
                startRequest();
                int responseCode = connection.getResponseCode();
                LogUtils.debug(this.logTag,
                        "run() -- the responseCode is:" + responseCode);
                // Only statuses 200 to 399 go on to read the reply. For example, 404 gets the
                // path-error text and 503 falls to setError's default text ending in
                // "ErrorCode:503".
                if (responseCode < HttpURLConnection.HTTP_OK
                        || responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    setError(responseCode, null);
                } else {
                    // A responseType other than 0, 1 or 2 reads nothing and leaves resultCode at
                    // -1, so onPostExecute dispatches nothing.
                    switch (responseType) {
                        case 0:
                        case 2:
                            // 调用下载数据方法
                            downloadFile();
                            break;
                        case 1: {
                            // 设置一个String类型数据
                            String body = readResponseBody();
                            // 100008 is the success code; setError gives it no text, so here the
                            // message is the body itself.
                            resultCode = 100008;
                            resultMessage = body;
                            LogUtils
                                    .debug(this.logTag,
                                            "run() -- the responseContent is:"
                                                    + resultMessage);
                            break;
                        }
                        default:
                            break;
                    } // end of case
                }// end of if
            } catch (SocketTimeoutException e) {
                LogUtils.warn(this.logTag, "SocketTimeoutException");
                LogUtils.logException(e);
                // A socket timeout is reported as HTTP 504, so it shares the timeout text with a
                // 408 reply.
                setError(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, null);
                aborted = true;
            } catch (SocketException e) {
                LogUtils.warn(this.logTag, "SocketException");
                // 这种异常原因也可能是添加头部数据的时候出现非法字符造成！
                setError(100002, null);
                LogUtils.logException(e);
                aborted = true;
            } catch (UnsupportedEncodingException e) {
                LogUtils.warn(this.logTag, "UnsupportedEncodingException");
                LogUtils.logException(e);
                setError(100003, null);
                aborted = true;
            } catch (IOException e) {
                LogUtils.warn(this.logTag, "IOException");
                setError(100005, null);
                LogUtils.logException(e);
                aborted = true;
            } catch (RuntimeException e) {
                LogUtils.warn(this.logTag, "RuntimeException");
                setError(100006, e);
                LogUtils.logException(e);
                aborted = true;
            } catch (Exception e) {
                LogUtils.logException(e);
                setError(100030, e);
            }
        }
    }

    /**
     * 功能：设置本次请求的内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 功能：设置下载文件保存的本地路径
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * 功能：设置下载文件保存的文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 功能：下载服务器返回的数据流，并写到文件中
     */
    private void downloadFile() throws IOException, RuntimeException,
            FileNotFoundException {
        File saveFile = null;
        InputStream inputStream = null;
        String fileLen = null;
        OutputStream outputStream;
        String contentType;
        // Data is copied 1 KB at a time; count tracks the bytes stored in the .tmp so far.
        byte[] buffer = new byte[1024];
        int count = 0;
        LogUtils.debug(this.logTag, "download() -- the savePath is:" + savePath);
        // 判断保存路径是否为空,不为空则创建文件夹否则抛出异常
        if (savePath != null && !"".equals(savePath.trim())) {
            // 创建指定的保存路径文件夹
            File saveFolder = new File(savePath);
            if (!saveFolder.exists()) {
                LogUtils
                        .debug(this.logTag,
                                "download() -- the savePath is not exist ,start create..");
                saveFolder.mkdirs();
                LogUtils.debug(this.logTag,
                        "download() -- the savePath is not exist ,create success.. exist is:"
                                + saveFolder.exists());
            }
            LogUtils.debug(this.logTag, "download() -- the savePath exist is:"
                    + saveFolder.exists());
        } else {
            // The exception reaches performDownload's RuntimeException branch, where its text
            // becomes the resultMessage.
            throw new RuntimeException("Error:下载文件保存的路径为空!");
        }
        // 设置数据的获取保存文件路径
        if (fileName == null || "".equals(fileName.trim())) {
            throw new RuntimeException("Error:下载文件保存的文件名为空!");
        }
        // 设置数据流的读取
        inputStream = connection.getInputStream();
        if (inputStream == null) {
            throw new RuntimeException("Error:从服务器端获取数据出错!");
        }
        LogUtils.debug(this.logTag, "download() -- the fileName is:" + fileName);
        // 数据流的文件下载保存地址
        saveFile = new File(savePath, this.fileName + ".tmp");
        LogUtils.debug(this.logTag, "download() -- the saveFile is:"
                + saveFile.getAbsolutePath());
        // A partial reply (206) to the range request is appended to the .tmp from an earlier run;
        // any other reply holds the whole file and replaces it. count starts at the kept length so
        // that progress covers the whole file and not just this response.
        outputStream = new FileOutputStream(saveFile,
                connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
        // A non-append stream has already truncated the file. So for a 206 reply with 4096 bytes
        // kept count starts at 4096, while any other reply starts it at 0.
        if (saveFile.exists()) {
            LogUtils.debug(this.logTag, "download() -- the tmp file is exist!");
            count = (int) saveFile.length();
        }
        // For a 206 reply this is only the length of the remainder, and -1 when the server gives
        // no length.
        int fileLength = connection.getContentLength();// 文件大小
        LogUtils.debug(this.logTag, "download() -- the content length is:"
                + fileLength);
        printHeaders();
        if (fileLength == -2) {
            resultCode = 100021;
            outputStream.flush();
            inputStream.close();
            outputStream.close();
        } else {
            // Content-Range holds the full size after the slash. For example "bytes
            // 4096-10239/10240" sets fileLength to 10240, so progress compares the whole count
            // with the whole file. A value that fails to parse keeps the Content-Length.
            String rangelength = connection.getHeaderField("Content-Range");
            LogUtils.debug(this.logTag, "download() -- rangelength is:"
                    + rangelength);
            if (rangelength != null && !"".equals(rangelength.trim())
                    && rangelength.contains("/")) {
                rangelength = rangelength
                        .substring(rangelength.lastIndexOf("/") + 1);
                try {
                    fileLength = Integer.parseInt(rangelength);
                } catch (NumberFormatException e) {
                    LogUtils.logException(e);
                }
            }
            LogUtils.debug(this.logTag,
                    "download() -- start@@@ write the data to local~ the fileLength is:"
                            + fileLength);
            int storageType = getStorageType();
            if (storageType == -1) {
                throw new RuntimeException("Error:下载文件保存的路径为空!");
            }
            // 数据流返回类型
            contentType = connection.getContentType();
            LogUtils.debug(this.logTag,
                    "download() -- contentType:" + contentType);

            // The reply is treated as a server message instead of file data when it has no content
            // type, when the task has no requestTag, or when the tag is "requestFrameWork" and the
            // type is not exactly application/zip. Any other tag saves every content type.
            if (contentType == null || requestTag == null
                    || (requestTag.equals("requestFrameWork")
                    && !contentType.equals("application/zip"))) {
                // 不是要下载的文件，按字符串读取服务器返回内容
                String str = readResponseBody();
                LogUtils.debug(this.logTag, "download() -- the str is:" + str);
                try {
                    // Example: {"result":0,"msg":"x"} yields the message "x", while other result
                    // values keep the raw body. A body that is not JSON, or lacks "result", gets
                    // the fixed error text.
                    int serverResult = parseResultCode(str);
                    if (serverResult == 0 || serverResult == 2) {
                        str = parseMessage(1, str);
                    }
                } catch (JSONException e) {
                    LogUtils.logException(e);
                    str = "Error:暂时没有合适的广告内容!";
                }
                resultMessage = str;
                // 100015 with a non-null extra makes the message exactly this string.
                setError(100015, resultMessage);
                outputStream.flush();
                inputStream.close();
                outputStream.close();
                // The .tmp file opened above stays on disk after this early return.
                return;
            }
            // Sets totalSize before the first progress update, which divides by it.
            notifyProgress(0, fileLength);
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // aborted is checked after each read, so a stop takes effect within one buffer.
                if (aborted) {
                    break;
                }
                count += read;
                // 检测空间是否足够下载
                if (!ApkInstaller.hasEnoughSpace(storageType, this.spaceThreshold)) {
                    LogUtils.warn(this.logTag,
                            "download() -- the free space is not enough");
                    notifyProgress(2, 0.0F);
                    setError(
                            100010,
                            responseType == 1 ? "Error:亲，下载失败！\r\n手机内存空间不足!"
                                    : "Error:亲，下载失败！\r\n内存卡空间不足!");
                    // Resetting count makes the code below delete the partial .tmp instead of
                    // renaming it.
                    count = 0;
                    break;
                }
                outputStream.write(buffer, 0, read);
                notifyProgress(1, count);
            } // end of while
            LogUtils
                    .debug(this.logTag,
                            "download() -- end@@@ write the data to local");
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            connection.disconnect();
            // Any stored byte counts as success. An existing file with the final name is deleted
            // first so the .tmp can take its name, and resultCode becomes 100008.
            if (count > 0) {
                // 修改文件名
                File f = new File(savePath, fileName);
                LogUtils.debug(this.logTag,
                        "download() -- f is:" + f.getAbsolutePath());
                if (f.exists()) {
                    f.delete();
                }
                saveFile.renameTo(f);
                resultCode = 100008;
                // onPostExecute calls type 2 again, so with notifications enabled the cancel, and
                // the listener's onFinish, run twice after a finished file.
                notifyProgress(2, 0.0F);
                LogUtils.debug(this.logTag,
                        "download() -- the file name is:"
                                + saveFile.getAbsolutePath());
            } else {
                saveFile.delete();
            }
        }
    }

    /**
     * Reads the whole reply line by line and joins the lines with no separator, so "a\nb" becomes
     * "ab". The connection is disconnected afterwards, so nothing more can be read from it.
     */
    private String readResponseBody() throws UnsupportedEncodingException,
            IOException {
        BufferedReader reader;
        StringBuilder sb;
        String str;
        reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream(), "UTF-8"));
        if (reader != null) {
            sb = new StringBuilder();
            str = "";
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            } // end of while
            connection.disconnect();
            return sb.toString();
        } else {
            connection.disconnect();
        }
        return null;
    }

    // 设置连接出错信息
    private void setError(int errorCode, Object extra) {
        // Maps a code to its user text and stores both, replacing any earlier resultCode and
        // resultMessage.
        String errorMessage = null;
        switch (errorCode) {
            case -1:
                errorMessage = "Error:服务器响应出错!";
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:// 提交的请求被服务器禁止
                errorMessage = "Error:亲，连接服务出错！\r\n请求被服务器禁止!";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:// 请求失败，在服务器找不到请求的网页
                errorMessage = "Error:访问路径出错!";
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:// 请求超时
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:// 服务器网桥或代理服务器存取超时
                errorMessage = "Error:网络连接超时!";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:// 服务器出错
                errorMessage = "Error:服务器出错!";
                break;
            case 100002:
                errorMessage = "Error:亲，下载失败！\r\n网络出现异常!";
                break;
            case 100003:
                errorMessage = "Error:亲，下载失败！\r\n字符编码出错!";
                break;
            case 100005:
                errorMessage = "Error:亲，下载失败！\r\n操作文件出错!";
                break;
            case 100006:
                // For 100006 the text comes from the exception. Without one, the text quotes the
                // resultCode from before this call, since the new code is stored only at the end.
                if (extra != null) {// 有异常
                    errorMessage = ((RuntimeException) extra).getMessage();
                } else {
                    errorMessage = "Error:未知错误! ErrorCode:" + resultCode;
                }
                break;
            case 100007:
            // Success codes leave resultMessage null.
            case 100008:
                break;
            case 100009:
                errorMessage = "Error:亲，下载失败！\r\n请求的地址端口号有错误!";
                break;
            case 100010: // 内存空间不足
                errorMessage = "Error:亲，下载失败！\r\n内存卡空间不足!";
                if (extra != null) {
                    errorMessage = String.valueOf(extra);
                }
                break;
            case 100015:
                errorMessage = "Error:下载数据失败!";
                if (extra != null) {
                    errorMessage = String.valueOf(extra);
                }
                break;
            case 100030:
                errorMessage = "Error:未知错误!";
                break;
            default:
                // Covers HTTP statuses not listed and unknown codes; for example 503 gives
                // "Error:未知错误! ErrorCode:503".
                errorMessage = "Error:未知错误! ErrorCode:" + errorCode;
        }
        resultCode = errorCode;
        resultMessage = errorMessage;
        LogUtils.debug(this.logTag, "handlerMessage() -- the responseContent:"
                + resultMessage);
    }

    /**
     * Example: "/data/data/app/files" gives 1, "/sdcard/x" gives 0, and a null or blank path gives
     * -1.
     */
    private int getStorageType() {
        int storageType = -1;
        if (savePath != null && !"".equals(savePath.trim())) {
            if (savePath.startsWith("/data/data")) {
                storageType = 1;
            } else {
                storageType = 0;
            }
        }
        return storageType;
    }

    /**
     * 功能：设置请求服务器的方式
     *
     * @param requestMethodName 描述：http请求的方式只支持post和get两种方式 异常：RuntimeException
     *                          异常信息：http请求服务器方式不合法
     */
    public void setRequestMethod(String requestMethodName) {
        LogUtils.debug(this.logTag,
                "setRequestMethodName() -- the requestMethodName is:"
                        + requestMethodName.toUpperCase());
        // GET or POST are accepted in any case and with surrounding spaces; the text is stored
        // unchanged and normalised in startRequest. Anything else throws on the caller's thread.
        if (requestMethodName != null
                && (requestMethodName.trim().toUpperCase().equals("GET") || requestMethodName
                .toUpperCase().trim().equals("POST"))) {
            this.requestMethod = requestMethodName;

        } else {
            throw new RuntimeException("Error:http请求服务器方式不合法!");
        }
    }

    /**
     * 完成抓取服务器数据后通知主线程界面(功能:清空通知栏、发送本次请求的内容到主线程)
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The notification is cleared on every outcome, success or failure.
        this.notifyProgress(2, 0.0F);
        // -1 means no code was recorded, for example for an unhandled responseType, so the result
        // is only logged.
        if (this.resultCode == -1) {
            LogUtils.warn(this.logTag, "onPostExecute() -- the what is:"
                    + resultCode + ";  the error is:" + resultMessage);
        } else {

            LogUtils.warn(this.logTag, "onPostExecute() -- the what is:"
                    + resultCode + ";  the error is:" + resultMessage);

            // The AdInfo carries the request's settings, not its outcome, alongside the code and
            // message.
            AdInfo downloadInfo = buildDownloadInfo();
            BroadcastActions.dispatchResult(resultCode, handler, resultMessage, downloadInfo);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Object... params) {
        // When any params are passed, all four must be present in this order: builder, manager,
        // intent, context. The context replaces the one given to the constructor.
        if (null != params && params.length > 0) {
            this.notificationBuilder = (Notification.Builder) params[0];
            this.notificationManager = (NotificationManager) params[1];
            this.contentIntent = (PendingIntent) params[2];
            context = (Context) params[3];
        }
        LogUtils.debug(this.logTag, "doInBackground -- context is:" + context);
        performDownload();
        return null;
    }

    /**
     * Each callback receives the task's url, so one listener can tell concurrent tasks apart.
     */
    public interface DownloadListener {
        void onProgress(float downloaded, float totalSize, String url);

        void onStart(String url);

        void onFinish(String url);
    }

    /**
     * The listener is static, so it is shared by every DownloadTask and setting it replaces the
     * previous one for all of them.
     */
    public static void setListener(DownloadListener listener) {
        DownloadTask.listener = listener;
    }

    public static DownloadListener listener;

    /**
     * 功能：更新通知栏进度并通知监听器
     *
     * @param sendMessageType 描述：发送消息的状态 0 ： 下载开始，初始化进度条 1 ： 下载中，更新进度条 2 ：
     *                        下载完毕，取消进度条
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void notifyProgress(int sendMessageType, float count) {
        // Types 0 and 1 are called from downloadFile on the background thread, so listener.onStart
        // and onProgress run there. Type 2 is also called from onPostExecute, on the main thread.
        if (!this.notificationEnabled)
            return;
        switch (sendMessageType) {
            case 0: // 启动通知栏进度,设置总大小
                LogUtils.debug(this.logTag,
                        "sendMessage() -- init the progressbar");
                // totalSize is stored even when the notification parts are missing, and onStart
                // fires in either case.
                this.totalSize = count;
                if (this.notificationBuilder != null
                        && this.notificationManager != null
                        && this.context != null && this.contentIntent != null) {
                    // The icon, title and intent are set at start; later updates change only the
                    // text on the same builder.
                    notificationBuilder
                            .setSmallIcon(R.drawable.account_alipay);
                    this.notificationBuilder.setContentTitle(title);
                    this.notificationBuilder.setContentText("已下载:0%");
                    this.notificationBuilder.setContentIntent(contentIntent);
                    this.notificationManager.notify(this.notificationId,
                            this.notificationBuilder.build());
                }

                if (listener != null) {
                    listener.onStart(downloadUrl);
                }
                break;
            case 1:
                if (this.notificationBuilder != null
                        && this.notificationManager != null
                        && this.context != null && this.contentIntent != null) {
                    // Example: count 5120 of totalSize 10240 shows "已下载:50%". The listener's
                    // onProgress fires only when all four notification parts are set.
                    int percent = (int) ((count / totalSize) * 100);
                    this.notificationBuilder.setContentTitle(title);
                    this.notificationBuilder.setContentText("已下载:" + percent + "%");
                    this.notificationBuilder.setContentIntent(contentIntent);
                    this.notificationManager.notify(this.notificationId,
                            this.notificationBuilder.build());

                    if (listener != null) {
                        listener.onProgress(count, totalSize, downloadUrl);
                    }
                }
                break;
            case 2:
                // onFinish fires only when a notification manager was supplied.
                if (this.notificationManager != null) {
                    this.notificationManager.cancel(this.notificationId);
                    if (listener != null) {
                        listener.onFinish(downloadUrl);
                    }
                }
                break;

        }
    }

    /**
     * Copies the request parameters, not the response, for BroadcastActions.dispatchResult.
     */
    private AdInfo buildDownloadInfo() {
        AdInfo downloadInfo = new AdInfo();
        downloadInfo.setDisplayName(title);
        downloadInfo.setContent(content);
        downloadInfo.setRequestMethodName(requestMethod);
        downloadInfo.setUrl(downloadUrl);
        downloadInfo.setRequestType(responseType);
        downloadInfo.setSavePath(savePath);
        downloadInfo.setFileName(fileName);
        downloadInfo.setRequestAction(requestTag);
        downloadInfo.setRequestNum(type);
        return downloadInfo;
    }

    /**
     * Logs each header with its name as the tag and its values run together without a separator.
     * The null key that HttpURLConnection uses for the status line is skipped.
     */
    private void printHeaders() {
        if (connection == null)
            return;
        Set<String> keys;
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers == null) {
            LogUtils.warn(this.logTag,
                    "printHeaders() -- the headers is null;");
            return;
        }
        keys = headers.keySet();
        for (String key : keys) {
            if (key != null) {
                List<String> list = headers.get(key);
                StringBuffer sb = new StringBuffer();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i));
                    }
                }
                LogUtils.info(key, sb.toString());
            }
        }

    }

    /**
     * Throws JSONException when the text is not a JSON object or has no integer "result".
     */
    public int parseResultCode(String str) throws JSONException {
        return new JSONObject(str).getInt("result");
    }

    /**
     * Only type 1 extracts "msg"; a null or blank input, or any other type, returns null.
     */
    public String parseMessage(int responseContentType, String responseMessage)
            throws JSONException {
        String message = null;
        JSONObject obj = null;
        if (responseMessage != null && !"".equals(responseMessage.trim())) {
            obj = new JSONObject(responseMessage);
            switch (responseContentType) {
                case 1:
                    if (obj != null) {
                        message = obj.getString("msg");
                    }
                    break;
                default:
                    break;
            }
        }
        return message;
    }
}
