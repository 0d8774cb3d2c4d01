/*
 * Checks that the push DAO stores pushes and splits them into read and unread. Every DAO call runs
 * on a separate thread through offMain, and the database is destroyed first so rows from other
 * tests cannot leak into the counts.
 */
package com.lanrevex.copytrade.dao

import org.robolectric.RuntimeEnvironment
import com.lanrevex.copytrade.model.PushData
import com.lanrevex.copytrade.utils.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PushStorageTest {

    /**
     * Runs the block on a new thread and blocks until it ends, then hands back its value; join
     * makes the write to result visible here.
     */
    private fun <T> offMain(block: () -> T): T {
        var result: T? = null
        thread { result = block() }.join()
        // The cast is unchecked because result is held as a nullable T.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun storesPushesAndTellsReadFromUnread() {
        // Starts from an empty database so the lists below hold only the two pushes added here.
        AppDatabase.destroyDataBase()
        val dao = AppDatabase.getAppDataBase(RuntimeEnvironment.getApplication())!!.pushDataDao()
        offMain {
            dao.addPush(PushData(null, "m1", "First", "body one", null, 1000L, "wallet", "open", false))
            dao.addPush(PushData(null, "m2", "Second", "body two", null, 2000L, null, "open", false))
        }
        // Finds m1 by message id rather than by position, so nothing depends on the order getPushs
        // returns.
        val first = offMain { dao.getPushs() }.first { it.message_id == "m1" }
        // Marks the push as read by updating a copy of the stored row, which keeps its key.
        offMain { dao.updatePush(first.copy(read = true)) }

        assertEquals(listOf("m2"), offMain { dao.getUnreadPushs() }.map { it.message_id })
        assertEquals(listOf("m1"), offMain { dao.getReadPushs() }.map { it.message_id })
        // Only m2's push, subject "Second", comes back as the last one.
        assertEquals(listOf("Second"), offMain { dao.getLastPush() }.map { it.subject })
    }
}
