/*
 * Wraps an OkHttp RequestBody so that its bytes are written through a ProgressOutputStream and
 * report upload progress, while content type and length come from the wrapped body.
 */
package com.lanrevex.copytrade.data.network.customs

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import okio.sink

class UploadProgressRequestBody(
    private val requestBody: RequestBody,
    private var progressListener: ProgressListener? = null
): RequestBody() {

    init {
        // When no listener is given, a no-op one is set, so progressListener is non-null after
        // construction.
        if (progressListener == null) {
            progressListener = getDefaultProgressListener()
        }
    }

    private fun getDefaultProgressListener(): ProgressListener {
        return object: ProgressListener {
            override fun update(bytesWritten: Long, contentLength: Long) {

            }
        }
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        // A length that cannot be read becomes -1, which ProgressOutputStream treats as unknown.
        return try {
            requestBody.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            -1
        }
    }

    override fun writeTo(sink: BufferedSink) {
        if (progressListener == null) {
            requestBody.writeTo(sink)
        } else {
            // The sink is wrapped as a stream and then back into a buffered okio sink; flushing it
            // pushes the buffered bytes into the outer sink before writeTo returns.
            val bufferedSink = ProgressOutputStream(sink.outputStream(), progressListener!!, contentLength()).sink().buffer()
            requestBody.writeTo(bufferedSink)
            bufferedSink.flush()
        }
    }
}
