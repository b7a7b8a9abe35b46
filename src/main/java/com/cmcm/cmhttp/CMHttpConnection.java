/*
 * Runs one HTTP or HTTPS request over a single URLConnection. prepareRequest (or the simpler open)
 * creates and configures the connection, then performGet or performPost connects, sends any body,
 * reads the status and body into a CMHttpResponse, and disconnects. When DNS use is on, the URL
 * host is replaced by a resolved IP while the original name is kept in requestHostName, sent as
 * the Host header and used for certificate host checks. The three connection fields are shared
 * state: openUrl sets connection plus the typed field matching the scheme, and disconnect clears
 * all of them. Failures come back as negative int codes, and timings, step numbers and errors are
 * recorded in request.monitorData rather than thrown.
 */
package com.cmcm.cmhttp;

import android.text.TextUtils;

import com.cmcm.cmtools.CMDnsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CMHttpConnection {
    /**
     * Generic handle used for headers and streams; null means nothing is open, which
     * hasNoConnection reports and performGet/performPost refuse with -3.
     */
    protected URLConnection connection;
    /**
     * Set only for http URLs and refers to the same object as connection; code throughout tries
     * this field before httpsConnection.
     */
    protected HttpURLConnection httpConnection;
    /**
     * Set only for https URLs; every TLS setup step (verifier, socket factory) is skipped when
     * this is null.
     */
    protected HttpsURLConnection httpsConnection;
    /**
     * Host name taken from the request URL before any DNS substitution; the hostname verifier and
     * the Host header both use it so an IP-based URL still matches the server's name.
     */
    private String requestHostName;

    /**
     * Snapshot of the JVM proxy system properties and a VPN guess, taken once in the constructor;
     * a port stays 0 when its property is missing, empty or not a number.
     */
    public static class CMProxySettings {
        public String  httpProxyHost  = null;
        public int     httpProxyPort  = 0;
        public String httpsProxyHost = null;
        public int    httpsProxyPort = 0;
        /**
         * Starts at -1 but is always overwritten by detectVpnType in the constructor.
         */
        public int    vpnType        = -1;

        public CMProxySettings() {
            this.httpProxyHost = System.getProperty("http.proxyHost");
            String httpProxyPort = System.getProperty("http.proxyPort");
            // The port is parsed only when the property has text; for example "8080" gives 8080,
            // while "abc" is printed as an error and leaves the port at 0.
            if(!TextUtils.isEmpty(httpProxyPort))
            {
                try {
                    this.httpProxyPort = Integer.parseInt(httpProxyPort);
                }
                catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }

            this.httpsProxyHost = System.getProperty("https.proxyHost");
            String httpsProxyPort = System.getProperty("https.proxyPort");
            // Same parsing rule as the HTTP port: unparsable text leaves httpsProxyPort at 0.
            if(!TextUtils.isEmpty(httpsProxyPort))
            {
                try {
                    this.httpsProxyPort = Integer.parseInt(httpsProxyPort);
                }
                catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }

            this.vpnType = detectVpnType();
        }

        // 1000 for an active tun0 interface, 2000 for ppp0, 0 for none, -1 if interfaces cannot be listed
        private static int detectVpnType() {
            // Stays null if listing the interfaces throws, which the check below turns into -1
            // rather than 0.
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            }
            catch(SocketException e) {
                e.printStackTrace();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }

            if(null == interfaces) {
                return -1;
            }

            // Interfaces are scanned in enumeration order and the first up interface named tun0 or
            // ppp0 (ignoring case) decides the result, so a later match is never seen.
            while(interfaces.hasMoreElements()) {
                boolean result = false;
                String interfaceName = null;
                NetworkInterface ni = interfaces.nextElement();
                if(null == ni) {
                    continue;
                }

                // The name is read only for interfaces that are up; an exception from isUp leaves
                // result false, so that interface is skipped instead of ending the scan.
                try {
                    result = ni.isUp();
                    if(result) {
                        interfaceName = ni.getName();
                    }
                }
                catch(SocketException e) {
                    e.printStackTrace();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }

                if(!result || TextUtils.isEmpty(interfaceName)) {
                    continue;
                }

                if("tun0".equalsIgnoreCase(interfaceName)) {
                    return 1000;
                }

                if("ppp0".equalsIgnoreCase(interfaceName)) {
                    return 2000;
                }
            }

            return 0;
        }
    }

    /**
     * True before openUrl succeeds and again after disconnect.
     */
    private boolean hasNoConnection() {
        return(null == this.connection);
    }

    public final URLConnection getConnection() {
        return this.connection;
    }

    /**
     * Returns -1 only when there is no HTTPS connection; if setting the verifier throws, the error
     * is printed and 0 is still returned.
     */
    private int setStrictHostnameVerifier() {
        do {
            if(null == this.httpsConnection) {
                return -1;
            }

            try {
                this.httpsConnection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        } while(false);

        return 0;
    }

    /**
     * Installs a verifier that delegates to the platform default HttpsURLConnection verifier but
     * checks the certificate against the host name recorded by prepareRequest rather than the name
     * the connection reports, which after DNS substitution would be the IP. It falls back to the
     * reported name when none was recorded, and returns -1 for a plain HTTP connection.
     */
    private int setAllowAllHostnameVerifier() {
        do {
            if(null == this.httpsConnection) {
                return -1;
            }

            // Copied into a final local so the anonymous verifier keeps the host name as it was
            // when installed, even if the field changes later.
            final String expectedHost = this.requestHostName;
            try {
                this.httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        if(!TextUtils.isEmpty(expectedHost)) {
                            return verifier.verify(expectedHost, session);
                        }
                        return verifier.verify(hostname, session);
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        } while(false);

        return 0;
    }

    // installs a TLS socket factory backed by CMX509TrustManager
    private int setTlsSocketFactory()
    {
        // Returns -1 with no HTTPS connection, -2 if the TLS algorithm is unavailable, -4 if the
        // context cannot be initialised, else 0.
        do {
            if(null == this.httpsConnection) {
                return -1;
            }

            TrustManager[] tm = { new CMX509TrustManager() };
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null key managers let the provider pick its defaults; server trust decisions
                // come from the CMX509TrustManager array.
                sslContext.init(null, tm, new SecureRandom());

                javax.net.ssl.SSLSocketFactory ssf = sslContext.getSocketFactory();

                this.httpsConnection.setSSLSocketFactory(ssf);
            }
            catch(NoSuchAlgorithmException e) {
                e.printStackTrace();
                return -2;
            }
            catch(KeyManagementException e) {
                e.printStackTrace();
                return -4;
            }

        } while(false);

        return 0;
    }

    // opens and configures the connection for the request
    public final int prepareRequest(CMHttpRequest request) {
        // Must run after a request is built and before performGet or performPost; unlike open it
        // does not check for an already open connection. Returns 0, or -1 null request, -2 invalid
        // request, -3 no URL, -4 open failed, -5 strict verifier failed, -6 default factory
        // failed, -7 no connection for the Host header, -10 to -13 when setting the POST/PUT
        // method fails.
        do {
            if(null == request) {
                return -1;
            }

            if(request.isInvalid()) {
                return -2;
            }

            URL u = request.url;
            if(null == u) {
                return -3;
            }

            String hostName = u.getHost();
            // Recorded before the DNS rewrite so later steps still know the real host name.
            this.requestHostName = hostName;

            // Resolution time is recorded in parseTime and parseDur even when no IP comes back.
            if(request.config.useDns) {
                request.monitorData.parseTime = System.currentTimeMillis();

                //ip
                String hostIp = CMDnsManager.resolveHost(u.getHost());

                request.monitorData.parseDur = System.currentTimeMillis() - request.monitorData.parseTime;
                request.monitorData.ip = hostIp;

                // If resolution gives nothing, or building the new URL fails, u keeps the original
                // host name and the request goes on without substitution; only monitorData.error
                // records the failure.
                do {
                    if(TextUtils.isEmpty(hostIp)) {
                        break;
                    }

                    URI uri = null;
                    try {
                        // Rebuilds scheme, user info, resolved IP and port, then appends getFile
                        // (path plus query), so only the host changes; a port of -1 is left out by
                        // the URI constructor, and an IPv6 literal is wrapped in brackets by it.
                        uri = new URI(u.getProtocol(), u.getUserInfo(), hostIp, u.getPort(), null, null, null);

                        u = new URL(uri.toString() + u.getFile());
                    }
                    catch(URISyntaxException e) {
                        request.monitorData.error = e;
                        e.printStackTrace();
                        break;
                    }
                    catch(MalformedURLException e) {
                        request.monitorData.error = e;
                        e.printStackTrace();
                        break;
                    }
                    catch(Exception e) {
                        request.monitorData.error = e;
                        e.printStackTrace();
                        break;
                    }
                    catch(Throwable e) {
                        request.monitorData.error = e;
                        e.printStackTrace();
                        break;
                    }
                } while(false);
            }

            //open url connection
            if(!openUrl(u.toString(), request)) {
                return -4;
            }

            // Strict checking applies only to HTTPS with the option set; every other case goes to
            // the default-based verifier, which returns -1 for plain HTTP and that result is
            // ignored.
            if(request.config.strictHostnameVerifier && null != this.httpsConnection) {
                if(0 != setStrictHostnameVerifier()) {
                    return -5;
                }
            }
            else {
                setAllowAllHostnameVerifier();
            }

            do {
                // With defaultSslSocketFactory off, HTTPS gets the CMX509TrustManager factory and
                // its return code is ignored; with it on, the platform default SSL socket factory
                // is installed instead. Plain HTTP skips both.
                if(!request.config.defaultSslSocketFactory || null == this.httpsConnection) {
                    if(null != this.httpsConnection) {
                        setTlsSocketFactory();
                    }
                    break;
                }

                int hr = -1;
                do {
                    if (null == this.httpsConnection) {
                        hr = -1;
                        break;
                    }

                    javax.net.ssl.SSLSocketFactory ssf = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
                    this.httpsConnection.setSSLSocketFactory(ssf);
                    hr = 0;
                } while(false);

                if(0 != hr) {
                    return -6;
                }
            } while(false);

            do {
                // Only needed when the URL may now carry an IP: the original name is sent as Host
                // so the server can tell which site is meant.
                if(!request.config.useDns) {
                    break;
                }

                //allow overriding the restricted Host header
                boolean r = false;
                if(!hasNoConnection()) {
                    // These JVM-wide properties let HttpURLConnection accept a caller-set Host
                    // header; they stay set for every later connection in the process.
                    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                    System.setProperty("sun.net.https.allowRestrictedHeaders", "true");
                    r = true;
                }

                if(!r) {
                    return -7;
                }

                this.connection.setRequestProperty("Host", hostName);
            } while(false);

            //request 参数
            if(null != request.params && !request.params.isEmpty()) {
                request.monitorData.params = request.params.toQueryString();
            }
            else {
                request.monitorData.params = null;
            }

            //connection configure
            this.configureConnection(request.connectTimeout, request.readTimeout);

            do {
                // Only POST and PUT change the method and enable output; any other request keeps
                // HttpURLConnection's default method, GET.
                if(!request.isPost() && !request.isPut()) {
                    break;
                }

                try {
                    do {
                        // httpConnection is tried first; -10 is returned when neither typed field
                        // is set.
                        if (null != this.httpConnection) {
                            this.httpConnection.setRequestMethod(request.method);
                            this.httpConnection.setDoOutput(true);
                            break;
                        }

                        if (null == this.httpsConnection) {
                            return -10;
                        }

                        this.httpsConnection.setRequestMethod(request.method);
                        this.httpsConnection.setDoOutput(true);

                    } while (false);
                }
                catch(ProtocolException e) {
                    e.printStackTrace();

                    // The error text and exception go into monitorData so the caller can see why
                    // -11 to -13 was returned.
                    request.monitorData.rmsg = e.toString();
                    request.monitorData.error = e;

                    return -11;
                }
                catch(Exception e) {
                    e.printStackTrace();

                    request.monitorData.rmsg = e.toString();
                    request.monitorData.error = e;

                    return -12;
                }
                catch(Throwable e) {
                    e.printStackTrace();

                    request.monitorData.rmsg = e.toString();
                    request.monitorData.error = e;

                    return -13;
                }
            } while(false);

            //成功
            return 0;
        } while(false);
    }

    //request init
    public final int open(String method, String requestUrl) {
        // Simpler set-up than prepareRequest: no DNS, proxy rule, hostname verifier or socket
        // factory changes, fixed timeouts, and -3 if a connection is already open. method must not
        // be null; an empty one gives -1.
        if(method.isEmpty()) {
            return -1;
        }

        if(null == requestUrl || requestUrl.isEmpty()) {
            return -2;
        }

        if(!hasNoConnection()) {
            return -3;
        }

        //open url connection
        if(!openUrl(requestUrl, null)) {
            return -4;
        }

        // 15000 ms to connect and 120000 ms to read.
        this.configureConnection(15000, 120000);

        try {
            do {
                if (null != this.httpConnection) {
                    this.httpConnection.setRequestMethod(method);
                    // Output is enabled for every method here except GET.
                    this.httpConnection.setDoOutput(!"GET".equalsIgnoreCase(method));
                    break;
                }

                if (null == this.httpsConnection) {
                    return -10;
                }

                this.httpsConnection.setRequestMethod(method);
                this.httpsConnection.setDoOutput(!"GET".equalsIgnoreCase(method));
            } while(false);
        }
        catch(ProtocolException e) {
            e.printStackTrace();
            return -11;
        }
        catch(Exception e) {
            e.printStackTrace();
            return -12;
        }
        catch(Throwable e) {
            e.printStackTrace();
            return -13;
        }

        return 0;
    }

    /**
     * Disconnects whichever typed connection is set, prints and ignores any error, then clears all
     * three fields so open can be used again.
     */
    public final void disconnect() {
        try {
            do {
                if (null != this.httpConnection) {
                    this.httpConnection.disconnect();
                    break;
                }

                if (null == this.httpsConnection) {
                    break;
                }

                this.httpsConnection.disconnect();
            } while(false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }

        this.connection = null;
        this.httpConnection = null;
        this.httpsConnection = null;
    }

    /**
     * Parses the text twice: as a URI for syntax and scheme, then as a URL to open. With a request
     * whose config.useProxy is false, proxies are bypassed with Proxy.NO_PROXY; with no request,
     * or useProxy true, the system proxy selection applies. Only http and https are accepted; any
     * other scheme clears connection and returns false. When a request is given, error text goes
     * to its monitorData.rmsg.
     */
    private boolean openUrl(String requestUrl, CMHttpRequest request) {
        do {
            if (null == requestUrl || requestUrl.isEmpty()) {
                return false;
            }

            URI uri = null;
            String errMsg = null;
            try {
                uri = new URI(requestUrl);
            }
            catch(URISyntaxException e) {
                e.printStackTrace();
                errMsg = e.toString();
            }
            catch(Exception e) {
                e.printStackTrace();
                errMsg = e.toString();
            }
            catch(Throwable t) {
                t.printStackTrace();
                errMsg = t.toString();
            }

            // A URI syntax error stops here before any connection object is made.
            if(null == uri) {
                do {
                    if(null == request) {
                        break;
                    }

                    request.monitorData.rmsg = errMsg;
                } while(false);

                return false;
            }

            errMsg = null;
            URL url = null;
            try {
                url = new URL(requestUrl);
                do
                {
                    // A null request falls through to the plain openConnection call below.
                    if(null != request)
                    {
                        if(!request.config.useProxy)
                        {
                            this.connection = url.openConnection(Proxy.NO_PROXY);
                            break;
                        }
                    }

                    this.connection = url.openConnection();
                } while(false);
            }
            catch(MalformedURLException e) {
                e.printStackTrace();
                errMsg = e.toString();
            }
            catch(IOException e) {
                e.printStackTrace();
                errMsg = e.toString();
            }
            catch(Exception e) {
                e.printStackTrace();
                errMsg = e.toString();
            }
            catch(Throwable t) {
                t.printStackTrace();
                errMsg = t.toString();
            }

            if(null == this.connection) {
                do {
                    if(null == request) {
                        break;
                    }

                    request.monitorData.rmsg = errMsg;
                } while(false);

                return false;
            }

            // The cast matches the scheme, because the platform returns an HttpURLConnection for
            // http and an HttpsURLConnection for https URLs.
            if("http".equalsIgnoreCase(uri.getScheme())) {
                this.httpConnection = (HttpURLConnection)this.connection;
            }
            else if("https".equalsIgnoreCase(uri.getScheme())) {
                this.httpsConnection = (HttpsURLConnection)this.connection;
            }
            else {
                if(null != request) {
                    request.monitorData.rmsg = "UNKNOW PROTOCOL NAME!";
                }

                // Clearing connection makes the instance look unopened again after an unsupported
                // scheme.
                this.connection = null;
                return false;
            }

            return true;
        } while(false);
    }

    /**
     * Requires a successful openUrl, since connection and one typed field are used without null
     * checks. Sets timeouts in milliseconds, headers that turn off caching and keep-alive, asks
     * for gzip (which readResponse then decompresses itself), enables input and redirect
     * following. Always returns 0.
     */
    private int configureConnection(int connectTimeout, int readTimeout) {
        this.connection.setUseCaches(false);
        this.connection.setConnectTimeout(connectTimeout);
        this.connection.setReadTimeout(readTimeout);

        this.connection.setRequestProperty("Connection", "close");
        this.connection.setRequestProperty("Charset", "UTF-8");
        this.connection.setRequestProperty("accept", "*/*");
        this.connection.setRequestProperty("user-agent", "CMHTTP_CLIENT");

        // must avoid cache
        this.connection.setRequestProperty("Pragma", "no-cache");
        this.connection.setRequestProperty("Cache-Control", "no-cache");

        // accept compress data
        this.connection.setRequestProperty("Accept-Encoding", "gzip");

        // accept data
        this.connection.setDoInput(true);

        // If httpConnection is null, httpsConnection is assumed to be set.
        do {
            if(null != this.httpConnection) {
                //plain
                this.httpConnection.setInstanceFollowRedirects(true);
                break;
            }

            //secure
            this.httpsConnection.setInstanceFollowRedirects(true);
        } while(false);

        return 0;
    }

    /**
     * Casting to HttpURLConnection works for both schemes because HttpsURLConnection extends it.
     * Callers check for a null connection first. Records the start time, step 4, duration and
     * ecode, and returns 0, -10 for an IOException, -11 for another Exception or -12 for any other
     * Throwable, with the message in rmsg.
     */
    private int performConnect(CMHttpRequest request, CMHttpResponse response) {
        do {
            if(null == request || null == response) {
                return -1;
            }

            HttpURLConnection connection = (HttpURLConnection)this.connection;

            request.monitorData.connectTime = System.currentTimeMillis();
            request.monitorData.step = 4;

            int errcode = 0;
            String errmsg = null;
            do {
                try {
                    //start connect
                    connection.connect();
                }
                catch (IOException e) {

                    errcode = -10;
                    errmsg = e.toString();

                    e.printStackTrace();
                    request.monitorData.rmsg = "performConnect " + errmsg;
                    request.monitorData.error = e;
                    break;
                }
                catch (Exception e) {

                    errcode = -11;
                    errmsg = e.toString();

                    e.printStackTrace();
                    request.monitorData.rmsg = "performConnect " + errmsg;
                    request.monitorData.error = e;
                    break;
                }
                catch (Throwable t) {

                    errcode = -12;
                    errmsg = t.toString();

                    t.printStackTrace();
                    request.monitorData.rmsg = "performConnect " + errmsg;
                    request.monitorData.error = t;
                    break;
                }
            } while(false);

            request.monitorData.connectDur = System.currentTimeMillis() - request.monitorData.connectTime;
            request.monitorData.ecode = errcode;
            return errcode;
        } while(false);
    }

    // default : 8KB
    private static int copyResponseBody(CMHttpResponse response, InputStream is) {
        // Copies the stream into the response's output stream in 8192-byte chunks, adding each
        // written count to response.receiveLength; for a gzip body these are decompressed bytes.
        // Reading stops at end of stream (-1) or a read failure (-50, -51, -52). Returns -1
        // without reading if the response has no output stream. The output stream is flushed, not
        // closed, so its owner still holds it.
        OutputStream os = response.getOutputStream();
        if (null == os) {
            return -1;
        }

        int errcode = 0;

        byte[] buffer = new byte[8192];

        while (true) {
            int len;
            try {
                len = is.read(buffer);
            }
            catch(IOException e) {
                e.printStackTrace();
                errcode = -50;
                break;
            }
            catch(Exception e) {
                e.printStackTrace();
                errcode = -51;
                break;
            }
            catch(Throwable e) {
                e.printStackTrace();
                errcode = -52;
                break;
            }

            if (-1 == len) {
                break;
            }

            // A zero-byte read is retried after a 333 ms pause; if the sleep is interrupted the
            // exception is printed and reading goes on.
            if(0 == len) {
                try {
                    Thread.sleep(333);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            try {
                os.write(buffer, 0, len);
                response.receiveLength += len;
            }
            catch(IOException e) {
                e.printStackTrace();
                errcode = -55;
            }
            catch(Exception e) {
                e.printStackTrace();
                errcode = -56;
            }
            catch(Throwable e) {
                e.printStackTrace();
                errcode = -57;
                break;
            }
        }

        try {
            os.flush();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        catch(Throwable e) {
            e.printStackTrace();
        }

        return errcode;
    }

    /**
     * Works in two phases, marked as monitor steps 6 and 7: first the status code, message and
     * Content-Length, then the body. Returns the status-phase code (-10, -11, -12) if that fails,
     * -20 with no input stream, -21 if the gzip wrapper could not be built, otherwise
     * copyResponseBody's code. request must not be null; only response is checked.
     */
    private int readResponse(CMHttpRequest request, CMHttpResponse response) {
        do {
            if(null == response) {
                return -1;
            }

            HttpURLConnection connection = (HttpURLConnection) this.connection;

            //read data
            request.monitorData.step = 6;
            request.monitorData.responseTime = System.currentTimeMillis();
            request.monitorData.responseDur = 0;

            int errcode = 0;
            String errmsg = null;
            do {

                try {

                    if (null != this.httpConnection) {
                        // An HTTP error status does not throw here; getContentLength gives -1 when
                        // the server sent no length.
                        response.responseCode = this.httpConnection.getResponseCode();
                        response.responseMessage = this.httpConnection.getResponseMessage();
                        response.contentLength = this.httpConnection.getContentLength();
                        break;
                    }

                    if (null != this.httpsConnection) {
                        response.responseCode = this.httpsConnection.getResponseCode();
                        response.responseMessage = this.httpsConnection.getResponseMessage();
                        response.contentLength = this.httpsConnection.getContentLength();
                        break;
                    }

                }
                catch (IOException e) {
                    errcode = -10;
                    errmsg = e.toString();

                    e.printStackTrace();
                    request.monitorData.error = e;
                    break;
                }
                catch (Exception e) {
                    errcode = -11;
                    errmsg = e.toString();

                    e.printStackTrace();
                    request.monitorData.error = e;
                    break;
                }
                catch (Throwable t) {
                    errcode = -12;
                    errmsg = t.toString();

                    t.printStackTrace();
                    request.monitorData.error = t;
                    break;
                }
            } while(false);

            request.monitorData.responseDur = System.currentTimeMillis() - request.monitorData.responseTime;
            request.monitorData.ecode = errcode;
            request.monitorData.rcode = response.responseCode;
            // On success errmsg is null, so rmsg holds the text null, a semicolon and then the
            // status message.
            request.monitorData.rmsg = errmsg + "; " + response.responseMessage;
            request.monitorData.contentLength = response.contentLength;

            if (0 != errcode) {
                return errcode;
            }

            //read descriptor
            request.monitorData.step = 7;
            request.monitorData.dataTime = System.currentTimeMillis();
            request.monitorData.dataDur = 0;

            //request accept application/gzip
            boolean isGzip = false;
            do {
                // Compares against the response's Content-Encoding header; null means the body is
                // not compressed.
                String compressType = this.connection.getContentEncoding();
                if (null == compressType) {
                    break;
                }

                // The check asks whether the header value contains "gzip", so "x-gzip" also
                // counts as gzip, while an empty value does not.
                isGzip = compressType.contains("gzip");
            } while(false);

            InputStream is = null;
            GZIPInputStream gis = null;
            // HttpURLConnection throws here for status codes of 400 and above, leaving is null and
            // leading to -20. GZIPInputStream reads the gzip header in its constructor, so a bad
            // header leaves gis null while is is open.
            try {
                is = connection.getInputStream();
                if (isGzip) {
                    gis = new GZIPInputStream(is);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                request.monitorData.rmsg += "; " + e.toString();
                request.monitorData.error = e;
            }
            catch (Exception e) {
                e.printStackTrace();
                request.monitorData.rmsg += "; " + e.toString();
                request.monitorData.error = e;
            }
            catch (Throwable t) {
                t.printStackTrace();
                request.monitorData.rmsg += "; " + t.toString();
                request.monitorData.error = t;
            }

            do {
                if (null == is) {
                    errcode = -20;
                    request.monitorData.ecode = errcode;
                    request.monitorData.dataDur = System.currentTimeMillis() - request.monitorData.dataTime;
                    return errcode;
                }

                // The raw stream is closed before -21 is returned because nothing else will read
                // it.
                if (isGzip && null == gis) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        request.monitorData.error = e;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        request.monitorData.error = e;
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                        request.monitorData.error = t;
                    }

                    errcode = -21;
                    request.monitorData.ecode = errcode;
                    request.monitorData.dataDur = System.currentTimeMillis() - request.monitorData.dataTime;
                    return errcode;
                }

                //copy body to the response
                errcode = copyResponseBody(response, isGzip ? gis : is);

                //close streams
                try {
                    // Closing the gzip wrapper also closes the underlying stream, so the second
                    // close acts on a stream that is already closed.
                    if (null != gis) {
                        gis.close();
                    }

                    if (null != is) {
                        is.close();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }

                if (0 != errcode) {
                    break;
                }

                //the gzip way does not have content-length
                if (response.contentLength < 0) {
                    response.contentLength = response.receiveLength;
                }

                // For gzip the header counts compressed bytes and receiveLength counts
                // decompressed ones, so the received count wins: 1200 bytes on the wire expanding
                // to 5000 leaves contentLength at 5000.
                if (isGzip && response.contentLength != response.receiveLength) {
                    response.contentLength = response.receiveLength;
                }
            } while(false);

            request.monitorData.dataDur = System.currentTimeMillis() - request.monitorData.dataTime;
            request.monitorData.contentLength = response.contentLength;
            request.monitorData.receiveLength = response.receiveLength;

            return errcode;
        } while(false);
    }

    //同步方式 不建议在UI线程中调用
    public final int performGet(CMHttpRequest request, CMHttpResponse response) {
        // Runs a request set up by prepareRequest or open: connect, read the response, record
        // total time from initTime, then disconnect the underlying connection while leaving this
        // object's fields set, unlike disconnect(). Returns 0, -1 to -3 for bad input or no
        // connection, -10 if connecting failed (returned before any disconnect), or -20 if reading
        // failed.
        if(null == request || null == response) {
            return -1;
        }

        do {
            if(request.isInvalid()) {
                return -2;
            }

            if(hasNoConnection()) {
                return -3;
            }

            //connect
            int conn = performConnect(request, response);
            if(0 != conn) {
                return -10;
            }

            int rd = readResponse(request, response);

            // initTime is set elsewhere on the monitor data, so allDur covers the whole request
            // from that point.
            request.monitorData.doneTime = System.currentTimeMillis();
            request.monitorData.allDur = request.monitorData.doneTime - request.monitorData.initTime;

            try {
                do {
                    if (null != this.httpConnection) {
                        this.httpConnection.disconnect();
                        break;
                    }

                    if (null == this.httpsConnection) {
                        break;
                    }

                    this.httpsConnection.disconnect();
                } while(false);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Throwable t) {
                t.printStackTrace();
            }

            if(0 != rd) {
                return -20;
            }

            // Step 100 and the log call happen only on full success.
            request.monitorData.step = 100;
            request.monitorData.log();

            return 0;
        } while(false);
    }

    //同步方式 不建议在UI线程中调用
    //POST
    public final int performPost(CMHttpRequest request, CMHttpResponse response) {
        // Serves both POST and PUT: sets a form-urlencoded Content-Type before connecting, since
        // headers cannot change once connected, writes the body through writeBody for POST or
        // writeUploadFile for PUT, closes the stream, then reads and disconnects as performGet
        // does. Returns -21 with no output stream, -22 if the body writer returned non-zero (the
        // request is neither POST nor PUT gives -1000 and so -22), -30 if reading failed.
        do {
            if(null == request || null == response) {
                return -1;
            }

            if(request.isInvalid()) {
                return -2;
            }

            if(hasNoConnection()) {
                return -3;
            }

            //content type
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            //connect
            int r2 = performConnect(request, response);
            if(0 != r2) {
                return -10;
            }

            //write data
            request.monitorData.requestTime = System.currentTimeMillis();
            request.monitorData.requestDur = 0;

            int errcode = 0;
            String errmsg = null;

            OutputStream os = null;

            try {
                // Requires output to have been enabled by prepareRequest or open, which is done
                // for POST and PUT.
                os = this.connection.getOutputStream();

                do {
                    if(null == os) {
                        break;
                    }

                    do {
                        if (request.isPost()) {
                            errcode = request.writeBody(os);
                            break;
                        }

                        if (request.isPut()) {
                            errcode = request.writeUploadFile(os);
                            break;
                        }

                        errcode = -1000;
                        break;
                    } while(false);

                } while(false);
            }
            catch (IOException e) {
                errmsg = e.toString();

                e.printStackTrace();
                request.monitorData.rmsg = "performPOST " + errmsg;
                request.monitorData.error = e;
            }
            catch (Exception e) {
                errmsg = e.toString();

                e.printStackTrace();
                request.monitorData.rmsg = "performPOST " + errmsg;
                request.monitorData.error = e;
            }
            catch (Throwable t) {
                errmsg = t.toString();

                t.printStackTrace();
                request.monitorData.rmsg = "performPOST " + errmsg;
                request.monitorData.error = t;
            }

            // os stays null when getOutputStream threw; the error is already in monitorData and
            // -21 is returned without disconnecting.
            if (null == os) {
                request.monitorData.ecode = -21;
                request.monitorData.requestDur = System.currentTimeMillis() - request.monitorData.requestTime;
                return -21;
            }

            try {
                os.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                request.monitorData.error = e;
            }
            catch (Exception e) {
                e.printStackTrace();
                request.monitorData.error = e;
            }
            catch (Throwable e) {
                e.printStackTrace();
                request.monitorData.error = e;
            }

            // A writer failure is reported only after the stream has been closed, so the close
            // happens in both cases.
            if (0 != errcode) {
                request.monitorData.ecode = -22;
                request.monitorData.requestDur = System.currentTimeMillis() - request.monitorData.requestTime;
                return -22;
            }

            request.monitorData.requestDur = System.currentTimeMillis() - request.monitorData.requestTime;

            //read data from server
            int rd = readResponse(request, response);

            request.monitorData.doneTime = System.currentTimeMillis();
            request.monitorData.allDur = request.monitorData.doneTime - request.monitorData.initTime;

            // Disconnecting after the read ends this connection; the fields stay set, so this
            // instance is not reused through open without calling disconnect().
            try {
                do {
                    if (null != this.httpConnection) {
                        this.httpConnection.disconnect();
                        break;
                    }

                    if (null == this.httpsConnection) {
                        break;
                    }

                    this.httpsConnection.disconnect();
                } while(false);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            catch(Throwable t) {
                t.printStackTrace();
            }

            if(0 != rd) {
                return -30;
            }

            request.monitorData.step = 100;
            request.monitorData.log();

            return 0;
        } while(false);
    }
}
