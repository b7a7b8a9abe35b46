/*
 * Sends a file and text fields to a URL as one multipart/form-data POST and returns the response
 * body as text. upload writes each field as its own part, writeFilePart streams the file as the
 * last part before the closing boundary, and readResponse joins the response lines. The connection
 * is disconnected whether or not the exchange succeeds, and I/O errors propagate as IOException.
 */
package com.cmcm.log

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object FileUploadUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun upload(
        filename: String,
        url: String,
        fileparam: String,
        file: File,
        params: Map<String, String>
    ): String {

        val TWO_HYPHENS = "--"
        val BOUNDARY = "7d51e5840296"
        val LINE_END = "\r\n"

        val uri = URL(url)
        val conn = uri.openConnection() as HttpURLConnection
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        conn.doInput = true
        conn.doOutput = true
        conn.useCaches = false
        conn.requestMethod = "POST"

        conn.setRequestProperty("Connection", "Keep-Alive")
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY)
        conn.setRequestProperty(
            "User-Agent",
            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;"
        )

        try {
        val outStream = DataOutputStream(conn.outputStream)
        // Each field is one part: boundary line, Content-Disposition line, blank line, then the
        // value; key a with value 1 yields the boundary line, a header naming a, an empty line,
        // then 1.
        for ((key, value) in params) {
            outStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END)
            // Keys and values are written as UTF-8 bytes.
            outStream.write(("Content-Disposition: form-data; name=\"" + key + "\";" + LINE_END).toByteArray(Charsets.UTF_8))
            outStream.writeBytes(LINE_END)
            outStream.write((value + LINE_END).toByteArray(Charsets.UTF_8))
        }
        outStream.flush()

        outStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END)
        writeFilePart(filename, fileparam, file, outStream)
        // The closing boundary carries two trailing hyphens, which marks the end of the multipart
        // body.
        outStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END)
        outStream.flush()
        outStream.close()

        // Reading the input stream completes the request; an error status makes this call throw
        // IOException.
        val stream = conn.inputStream
        return readResponse(stream)
        } finally {
            conn.disconnect()
        }
    }

    @Throws(IOException::class)
    private fun readResponse(stream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val sb = StringBuilder()
        // Every line gets \n appended, so CRLF line endings come back as \n.
        do {
            val line = reader.readLine()
            if (line != null) {
                sb.append(line).append('\n')
            }
        } while (line != null)

        reader.close()
        return sb.toString()
    }

    @Throws(IOException::class)
    private fun writeFilePart(
        filename: String,
        fileparam: String,
        file: File,
        outStream: DataOutputStream
    ) {
        val LINE_END = "\r\n"
        val buffer = ByteArray(1024)
        var len = 0

        val header = (("Content-Disposition: form-data; name=\"" + fileparam
                + "\"; filename=\"" + filename + "\"") + LINE_END)
        outStream.write(header.toByteArray(Charsets.UTF_8))
        outStream.writeBytes(LINE_END)
        outStream.flush()

        val fileStream = FileInputStream(file)
        try {
        // Copies in 1 KB chunks until read returns no more bytes.
        while (true) {
            len = fileStream.read(buffer, 0, 1024)
            if (len > 0) {
                outStream.write(buffer, 0, len)
            } else {
                break
            }
        }
        } finally {
            fileStream.close()
        }
        // This CRLF ends the file part before the closing boundary.
        outStream.writeBytes(LINE_END)
    }
}
