/*
 * A card gift's name and count, Serializable with its bundle card.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class CardReward(var name: String = "", var num: String = "") : Serializable
