package com.tormelin.ereader.util

/** A parsed action link: its parameters (actionid, title, id, type, channel, bookid…) and its track position. */
class NdAction(val params: Map<String, String>, val trackPosition: String?)
