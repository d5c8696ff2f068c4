/*
 * A ranking answer: the viewer's own row, a page of rows and a week text.
 */
package com.tormelin.component.pointscenter.model

data class BookDonationRankingPage(
    val userRank: RankItem = RankItem(),
    val rankList: List<RankItem>? = null,
    val week: String? = null,
)
