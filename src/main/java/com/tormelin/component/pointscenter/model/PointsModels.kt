package com.tormelin.component.pointscenter.model

/** The points-center state of a user: energy gathered and walks left for today. */
data class User(
    val userId: Long = 0L,
    val totalEnergy: Long = 0L,
    val takeAWalkLeftTimes: Int = 0,
)

/** A book that can be donated, with how many copies the page's user has donated. */
data class Book(
    val id: Long = 0L,
    val name: String = "",
    val coverUrl: String? = null,
    val userDonateCount: Int = 0,
)

data class Medal(
    val id: Long = 0L,
    val name: String = "",
    val iconUrl: String? = null,
    val desc: String = "",
    val obtained: Boolean = false,
)

data class UserAchievement(
    val totalEnergy: Long = 0L,
    val donateNum: Int = 0,
    val medalNum: Int = 0,
)

/** Thumb-ups a user got; iconUrls holds the avatars of the latest three, comma-separated. */
data class ThumbUp(
    val number: Long = 0L,
    val numberStr: String = "0",
    val iconUrls: String = "",
)

data class AchievementsPage(
    val userAchievement: UserAchievement = UserAchievement(),
    val thumbUp: ThumbUp = ThumbUp(),
    val bookList: ArrayList<Book>? = null,
    val medalList: ArrayList<Medal>? = null,
)

/** One row of the donation ranking; the texts come ready to show. */
data class RankItem(
    val userId: Long = 0L,
    val rankNum: String? = null,
    val userIcon: String? = null,
    val headFrameUrl: String? = null,
    val nickname: String? = null,
    val donateCount: String? = null,
    val energy: String? = null,
)

data class BookDonationRankingPage(
    val userRank: RankItem = RankItem(),
    val rankList: List<RankItem>? = null,
    val week: String? = null,
)

data class Friend(
    val userId: Long = 0L,
    val nickname: String = "",
    val headUrl: String? = null,
    val donateNum: Int = 0,
    val thumbUpNum: String? = null,
    val hasThumbUp: Boolean = false,
)

/** status 1 is ripe (0 still growing); vipType 0 is an ordinary ball, others only the owner gathers. */
data class EnergyBall(
    val id: Long = 0L,
    val energy: Int = 0,
    val status: Int = 0,
    val vipType: Int = 0,
)

data class Event(
    val content: String = "",
    val time: String = "",
)

data class VisitUser(var userId: Long = 0L)

/** The answer to a collect: the slot, the grams gained, what the slot shows now, or that the friend resisted. */
data class CollectEnergyResult(
    val position: Int = 0,
    val energy: Int = 0,
    val newEnergyBall: EnergyBall? = null,
    val beResisted: Boolean = false,
    val user: User? = null,
)

/** The answer for a friend's home page: the friend, the balls, one page of events and the visitor's own state. */
data class OthersIndexPage(
    val user: User? = null,
    val friend: Friend = Friend(),
    val energyBalls: ArrayList<EnergyBall?> = arrayListOf(),
    val events: ArrayList<Event?> = arrayListOf(),
)

data class TakeAWalkResult(
    val user: User = User(),
    val visitors: ArrayList<VisitUser> = arrayListOf(),
)
