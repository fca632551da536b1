/*
 * Paging metadata that holds only a total count, read from "total".
 */
package co.cytero.core.data.entity.pager

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagerMeta(@Json(name = "total") val total: Int)
