/*
 * The achievements answer: totals, thumb-ups, donated books and medals; either list may be null.
 */
package com.tormelin.component.pointscenter.model

data class AchievementsPage(
    val userAchievement: UserAchievement = UserAchievement(),
    val thumbUp: ThumbUp = ThumbUp(),
    val bookList: ArrayList<Book>? = null,
    val medalList: ArrayList<Medal>? = null,
)
