/*
 * Declares the storage operations for PushData records: listing all, unread, read or the latest,
 * plus add, update, delete and clear.
 */
package com.lanrevex.copytrade.dao

import com.lanrevex.copytrade.model.PushData

interface PushDataDao {
    fun getPushs(): List<PushData>

    fun getUnreadPushs(): List<PushData>

    fun getReadPushs(): List<PushData>

    fun getLastPush(): List<PushData>

    fun addPush(push: PushData)

    fun updatePush(push: PushData)

    fun deletePush(push: PushData)

    fun deleteAll()
}
