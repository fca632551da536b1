/*
 * Adds nothing to HistoryProgress, so the response body parses exactly as that type.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.progress.HistoryProgress

class GetHistoryProgressResponse : HistoryProgress()
