/*
 * Wraps an OutputStream, passing every write through and reporting the running byte count to a
 * ProgressListener after each write.
 */
package com.lanrevex.copytrade.data.network.customs

import java.io.OutputStream

class ProgressOutputStream(
    private val stream: OutputStream?,
    private val listener: ProgressListener,
    private val total: Long
): OutputStream() {
    private var totalWritten = 0L


    override fun write(b: ByteArray, off: Int, len: Int) {
        stream!!.write(b, off, len)
        // A negative total means the length is unknown; each write then reports -1, -1 and the
        // count is not kept.
        if (total < 0) {
            listener.update(-1, -1)
            return
        }
        // The count grows by len, capped at the array size: writing 10 bytes from a 4096-byte
        // buffer adds 10.
        if (len < b.size) {
            totalWritten += len.toLong()
        } else {
            totalWritten += b.size.toLong()
        }
        listener.update(
            totalWritten,
            total
        )
    }

    override fun write(b: Int) {
        stream!!.write(b)
        if (total < 0) {
            listener.update(-1, -1)
            return
        }
        totalWritten++
        listener.update(
            totalWritten,
            total
        )
    }

    override fun close() {
        stream?.close()
    }

    override fun flush() {
        stream?.flush()
    }
}
