/*
 * Describes one HTTP call and writes its outgoing payload: a method name, a URL, a parameter set,
 * optional upload files, timeouts and a monitoring record. A caller constructs it with a config
 * and calls prepare once to fix the method and URL. It may then add more parameters, after which
 * writeBody (POST) or writeUploadFile (PUT) streams the payload to a given output stream. prepare
 * folds the link's own query into the parameter set and puts the parameters back into the URL only
 * for GET, DELETE and HEAD; later additions rewrite the URL only for GET.
 */
package com.cmcm.cmhttp;

import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMSDK;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMHttpRequest {
    /**
     * Indexed by the method codes that prepare accepts: slot 0 is null so codes start at 1, and
     * codes 1 to 6 map to GET through OPTIONS; prepare rejects 0, negatives and 7 or more.
     */
    public final static String[] methodNames = {
            null,
            "GET",
            "POST",
            "PUT",
            "DELETE",
            "HEAD",
            "OPTIONS",
    };

    /**
     * Null until prepare succeeds; isInvalid and prepare rely on that to tell a fresh request from
     * a prepared one.
     */
    public URL url;
    public CMHttpConfig config;

    /**
     * Defaults to GET so that addParam, which refuses to run with no method, works while prepare
     * merges link parameters before the real method is assigned.
     */
    String method = "GET";

    /**
     * Holds every parameter from the link and from addParams; it feeds both the URL query and the
     * POST body.
     */
    CMHttpParams params = new CMHttpParams();

    /**
     * A non-empty list switches writeBody to multipart form output, while writeUploadFile accepts
     * exactly one entry.
     */
    private List<CMHttpUploadFile> uploadFiles = new ArrayList<CMHttpUploadFile>();

    /**
     * Per-request diagnostic record: prepare resets it and fills in the method, protocol, host,
     * port, path and parameters, alongside step and initTime.
     */
    public static class CMHttpMonitorData {
        public String key;
        public int step;
        public String proto;
        public String httpMethod;
        public String ip;
        public int port;
        public String host;
        public String path;
        public String params;
        public long ecode;
        public String emsg;
        public long rcode;
        public String rmsg;
        public long contentLength;
        public long receiveLength;
        public long dataCrc32;
        public long initTime;
        public long parseTime;
        public long parseDur;
        public long connectTime;
        public long connectDur;
        public long requestTime;
        public long requestDur;
        public long responseTime;
        public long responseDur;
        public long dataTime;
        public long dataDur;
        public long doneTime;
        public long allDur;
        public Throwable error;

        public CMHttpConnection.CMProxySettings proxySettings = new CMHttpConnection.CMProxySettings();

        /**
         * Full dump of every field, with the proxy settings rendered through their own toString.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CMHttpMonitorData{");
            sb.append("key='").append(key).append('\'');
            sb.append(", step=").append(step);
            sb.append(", proto='").append(proto).append('\'');
            sb.append(", method='").append(httpMethod).append('\'');
            sb.append(", ip='").append(ip).append('\'');
            sb.append(", host='").append(host).append('\'');
            sb.append(", port=").append(port);
            sb.append(", path='").append(path).append('\'');
            sb.append(", params='").append(params).append('\'');
            sb.append(", ecode=").append(ecode);
            sb.append(", emsg='").append(emsg).append('\'');
            sb.append(", rcode=").append(rcode);
            sb.append(", rmsg='").append(rmsg).append('\'');
            sb.append(", contentLength=").append(contentLength);
            sb.append(", receiveLength=").append(receiveLength);
            sb.append(", dataCRC32=").append(dataCrc32);
            sb.append(", initTime=").append(initTime);
            sb.append(", parseTime=").append(parseTime);
            sb.append(", parseDur=").append(parseDur);
            sb.append(", connectTime=").append(connectTime);
            sb.append(", connectDur=").append(connectDur);
            sb.append(", requestTime=").append(requestTime);
            sb.append(", requestDur=").append(requestDur);
            sb.append(", responseTime=").append(responseTime);
            sb.append(", responseDur=").append(responseDur);
            sb.append(", dataTime=").append(dataTime);
            sb.append(", dataDur=").append(dataDur);
            sb.append(", doneTime=").append(doneTime);
            sb.append(", allDur=").append(allDur);
            sb.append(", mProxySetting=").append(proxySettings);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Enables logging on the SDK instance first, then writes a compact line that leaves out
         * key, step, the sizes, the CRC and the absolute timestamps that toString includes.
         */
        public final void log() {
            CMIMSDK.getInstance().setLogEnabled(true);

            StringBuilder sb = new StringBuilder();
            sb.append("CMHTTP_MONITOR_DATA");
            sb.append(" VPN_STATE(").append(proxySettings.vpnType).append(")");
            sb.append(" HTTP_PROXY(").append(proxySettings.httpProxyHost).append(":").append(proxySettings.httpProxyPort).append(")");
            sb.append(" HTTPS_PROXY(").append(proxySettings.httpsProxyHost).append(":").append(proxySettings.httpsProxyPort).append(")");
            sb.append(" PROTO(").append(proto).append(")");
            sb.append(" METHOD(").append(httpMethod).append(")");
            sb.append(" ECODE(").append(ecode).append(")");
            sb.append(" RCODE(").append(rcode).append(")");
            sb.append(" RMSG(").append(rmsg).append(")");
            sb.append(" ALLDUR(").append(allDur).append(")");
            sb.append(" PARSEDUR(").append(parseDur).append(")");
            sb.append(" CONNDUR(").append(connectDur).append(")");
            sb.append(" REQUESTDUR(").append(requestDur).append(")");
            sb.append(" RESPONSEDUR(").append(responseDur).append(")");
            sb.append(" DATADUR(").append(dataDur).append(")");
            sb.append(" HOST(").append(host).append(")");
            sb.append(" IP(").append(ip).append(")");
            sb.append(" PORT(").append(port).append(")");
            sb.append(" PATH(").append(path).append(")");
            sb.append(" PARAMS(").append(params).append(")");
            CMIMCore.writeLogContent(false, sb.toString());
        }
    }

    /**
     * The field is final, but its contents, including the proxySettings object, are replaced on
     * each successful prepare.
     */
    public final CMHttpMonitorData monitorData = new CMHttpMonitorData();

    public long startTime;

    /**
     * Both timeouts are in milliseconds; they are package-private so same-package code such as
     * downloadToFile can adjust them after construction.
     */
    int connectTimeout = 10 * 1000;
    int readTimeout = 15 * 1000;

    private int retryCount = 0;

    public CMHttpRequest(CMHttpConfig config) {
        // A null config falls back to the default one, so right after construction config is set
        // and isInvalid depends only on method and url.
        if (null == config) {
            this.config = CMHttpConfig.createDefault();
        } else {
            this.config = config;
        }
    }

    /**
     * Straight after construction only url is missing, so this stays true until prepare has built
     * a URL.
     */
    public final boolean isInvalid() {
        if (null == method || method.isEmpty()) {
            return true;
        }

        if (null == url) {
            return true;
        }

        if (null == config) {
            return true;
        }

        return false;
    }

    private boolean isHttps() {
        if (null == url) {
            return false;
        }

        try {
            // toURI throws for URLs that are not valid URIs; every failure counts as not HTTPS,
            // which makes the monitor record say HTTP.
            URI uri = url.toURI();
            if (null != uri && "https".equalsIgnoreCase(uri.getScheme())) {
                return true;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return false;
    }

    public final boolean isPost() {
        if (null == method || method.isEmpty()) {
            return false;
        }

        // contentEquals compares characters exactly, so a lower-case method name would not count
        // as POST.
        return methodNames[2].contentEquals(method);
    }

    public final boolean isPut() {
        if (null == method || method.isEmpty()) {
            return false;
        }

        return methodNames[3].contentEquals(method);
    }

    /**
     * Returns 0 on success or a negative code: -1 and -2 for a method code outside the table, -3
     * for an empty link, -4 when isInvalid is false (a URL already exists), -10 for an empty host
     * or a URL that cannot be built, and -11 when a link parameter is rejected. Because of -4, a
     * request can be prepared only once.
     */
    public final int prepare(int httpMethod, String link) {
        if (httpMethod <= 0) {
            return -1;
        }

        if (httpMethod >= methodNames.length) {
            return -2;
        }

        if (null == link || link.isEmpty()) {
            return -3;
        }

        if (!isInvalid()) {
            return -4;
        }

        // The link parameters are merged while url is still null, so addParam only records them
        // without rebuilding anything; method is still the GET default, which lets addParam pass
        // its method check.
        CMUrl cmUrl = new CMUrl(link);
        if (cmUrl.isHostEmpty()) {
            return -10;
        }

        // add params to request which embeds in link
        if (!addParams(cmUrl.queryParams)) {
            return -11;
        }

        // try to build request's query string using request's params
        String query = params.toQueryString();
        try {
            // rebuild the url using url string without params embedding in it
            String urlString = cmUrl.toUrlString();

            // if method is get, delete or head and request's params is not empty, then append request's params query string to url string
            if ((1 == httpMethod || 4 == httpMethod || 5 == httpMethod) && null != query && !query.isEmpty()) {
                urlString += "?";
                urlString += query;
            }

            // A malformed string leaves url null, which the next check turns into -10.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (null == url) {
            return -10;
        }

        method = methodNames[httpMethod];

        if (null != url) {
            // reset all monitor data from previous request
            monitorData.key = null;
            monitorData.proto = null;
            monitorData.httpMethod = null;
            monitorData.ip = null;
            monitorData.host = null;
            monitorData.path = null;
            monitorData.params = null;
            monitorData.ecode = 0;
            monitorData.emsg = null;
            monitorData.rcode = 0;
            monitorData.rmsg = null;
            monitorData.contentLength = 0;
            monitorData.receiveLength = 0;
            monitorData.dataCrc32 = 0;
            monitorData.initTime = 0;
            monitorData.parseTime = 0;
            monitorData.parseDur = 0;
            monitorData.connectTime = 0;
            monitorData.connectDur = 0;
            monitorData.requestTime = 0;
            monitorData.requestDur = 0;
            monitorData.responseTime = 0;
            monitorData.responseDur = 0;
            monitorData.dataTime = 0;
            monitorData.dataDur = 0;
            monitorData.doneTime = 0;
            monitorData.allDur = 0;

            // A fresh proxy settings object replaces the old one rather than being cleared field
            // by field.
            monitorData.proxySettings = new CMHttpConnection.CMProxySettings();

            monitorData.step = 1;
            monitorData.initTime = System.currentTimeMillis();
            monitorData.httpMethod = CMHttpRequest.this.method;
            monitorData.proto = isHttps() ? "HTTPS" : "HTTP";
            monitorData.host = this.url.getHost();
            // URL.getPort returns -1 when the link names no explicit port, so a default port is
            // recorded as -1.
            monitorData.port = this.url.getPort();
            monitorData.path = this.url.getPath();

            if (null != params && !params.isEmpty()) {
                // Records the full merged parameter set, including parameters taken from the link,
                // even for POST where they are not in the URL.
                monitorData.params = params.toQueryString();
            } else {
                monitorData.params = null;
            }
        }

        return 0;
    }

    /**
     * Fails when no method is set or the name is null or empty, and succeeds without touching the
     * URL when there is no URL yet or the method is not GET.
     */
    private boolean addParam(final String name, final String value) {
        if (null == method || method.isEmpty()) {
            return false;
        }

        boolean added;
        if (null != name && !name.isEmpty()) {
            params.values.put(name, value);
            // queryCache is cleared with every change to values.
            params.queryCache = null;
            added = true;
        } else {
            added = false;
        }
        if (!added) {
            return false;
        }

        // no need to rebuild url if it is not set yet or its method is not GET
        if (null == url) {
            return true;
        } else if (!methodNames[1].contentEquals(method)) {
            return true;
        }

        // For a prepared GET request the URL is rebuilt as its query-free form plus the complete
        // current query string, so earlier parameters are kept and the new one joins them.
        CMUrl cmUrl = new CMUrl(this.url.toString());
        if (cmUrl.isHostEmpty()) {
            return false;
        }

        try {
            String urlString = cmUrl.toUrlString();
            urlString += "?";
            urlString += params.toQueryString();
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return (null != url);
    }

    /**
     * Stops at the first rejected entry and returns false, leaving entries processed before it in
     * place; a null or empty map returns true. Entries are added in the order the map's entry set
     * yields them.
     */
    public final boolean addParams(Map<String, String> map) {
        if (null != map && !map.isEmpty()) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (!addParam(entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * PUT body writer that streams the one upload file's raw bytes to output. Returns -1 for a
     * null stream, -2 for an unprepared request, -3 when the method is not PUT, -4 unless exactly
     * one upload file is listed, -5 for a null entry, -6 when the file cannot be opened, -100 when
     * fewer than fileSize bytes were written, and 0 otherwise.
     */
    final int writeUploadFile(OutputStream output) {
        if (null == output) {
            return -1;
        }

        if (isInvalid()) {
            return -2;
        }

        if (!isPut()) {
            return -3;
        }

        int uploadFilesCount = 1;
        if (null == uploadFiles || uploadFilesCount != uploadFiles.size()) {
            return -4;
        }

        CMHttpUploadFile uploadFile = uploadFiles.get(0);
        if (null == uploadFile) {
            return -5;
        }

        FileInputStream input = null;
        try {
            input = new FileInputStream(uploadFile.filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (null == input) {
            return -6;
        }

        int written = 0;
        // Reads in 64 KiB chunks until end of file, a read or write error, or fileSize bytes
        // written; a 100000-byte fileSize is sent as 65536 then 34464 bytes.
        byte[] data = new byte[65536];

        while (true) {
            int read = -1;
            try {
                read = input.read(data);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } catch (Throwable t) {
                t.printStackTrace();
                break;
            }
            if (read < 0) {
                break;
            }
            if (0 == read) {
                continue;
            }
            try {
                output.write(data, 0, read);
                written += read;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } catch (Throwable t) {
                t.printStackTrace();
                break;
            }
            if (written >= uploadFile.fileSize) {
                break;
            }
        }

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Any early stop before fileSize bytes were written, whether end of file, a read error or
        // a write error, ends here as -100.
        if (written < uploadFile.fileSize) {
            return -100;
        }

        return 0;
    }

    /**
     * POST body writer; for any other method it returns 0 without writing. Without upload files
     * the parameters are written as a plain form; with them, the parameters are written with the
     * boundary, then each file as a part, then the closing boundary line. Codes: -1 null stream,
     * -2 unprepared request, -101 parameter write failed, -110 to -113 for a file that is bad,
     * cannot be prepared, cannot be opened or fails while writing, and -200 to -202 for a failed
     * closing boundary.
     */
    final int writeBody(OutputStream output) {
        if (null == output) {
            return -1;
        }

        if (isInvalid()) {
            return -2;
        }

        if (!isPost()) {
            return 0;
        }

        boolean multipartForm = (null != uploadFiles && !uploadFiles.isEmpty());
        // The same boundary string is used for the parameters, for each file's prepare and for the
        // closing line, so that every part is delimited consistently.
        if ((multipartForm ? params.writeTo(output, "CM_HTTP_CLIENT_BOUNDARY") : params.writeTo(output, null)) != 0) {
            return -101;
        }

        if (multipartForm) {
            for (int i = 0; i < uploadFiles.size(); ++i) {
                CMHttpUploadFile uploadFile = uploadFiles.get(i);
                if (null == uploadFile || uploadFile.isInvalid()) {
                    return -110;
                }

                if (!uploadFile.prepare("CM_HTTP_CLIENT_BOUNDARY")) {
                    return -111;
                }

                if (!uploadFile.open(null)) {
                    return -112;
                }

                boolean canWrite = true;
                int result = 0;

                // The outer loop repeats until the file reports finished or a pass fails; the
                // inner do-while(false) is a single pass whose break jumps straight to the result
                // check.
                do {
                    do {
                        if (null == output) {
                            result = uploadFile.recordFailure(-1);
                            break;
                        }

                        if (uploadFile.isInvalid()) {
                            result = uploadFile.recordFailure(-2);
                            break;
                        }

                        if (null == uploadFile.fileInput || null == uploadFile.buffer) {
                            result = -3;
                            break;
                        }

                        if (uploadFile.isFinished()) {
                            result = 0;
                            break;
                        }

                        result = uploadFile.writeHeader(output);
                        if (0 != result) {
                            break;
                        }

                        result = uploadFile.writeFileData(output);
                        if (0 != result) {
                            break;
                        }

                        result = uploadFile.writeFooter(output);
                        if (0 != result) {
                            break;
                        }

                        // Timing is recorded only on the pass that finishes the file.
                        if (uploadFile.isFinished()) {
                            uploadFile.lastWriteTime = System.currentTimeMillis();
                            uploadFile.elapsedTime = uploadFile.lastWriteTime - uploadFile.startTime;
                        }

                        result = 0;
                    } while (false);

                    if (0 != result) {
                        canWrite = false;
                    }
                } while (canWrite && !uploadFile.isFinished());

                // The file is closed whether the loop ended by finishing or by failure, before a
                // failure is turned into -113.
                uploadFile.close();

                if (0 != result) {
                    return -113;
                }
            }

            try {
                // The closing delimiter is the boundary with two leading and two trailing dashes,
                // written once after all file parts.
                output.write("--CM_HTTP_CLIENT_BOUNDARY--\r\n".getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                return -200;
            } catch (Exception e) {
                e.printStackTrace();
                return -201;
            } catch (Throwable t) {
                t.printStackTrace();
                return -202;
            }
        }

        return 0;
    }
}
