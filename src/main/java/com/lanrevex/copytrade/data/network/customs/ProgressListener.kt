/*
 * Reports bytes written so far against the total length.
 */
package com.lanrevex.copytrade.data.network.customs

interface ProgressListener {
    fun update(bytesWritten: Long, contentLength: Long)
}
