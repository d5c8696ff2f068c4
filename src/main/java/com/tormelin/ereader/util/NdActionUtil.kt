package com.tormelin.ereader.util

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.web.CDWebViewActivity

/**
 * Action links: `ndaction://<kind>?actionid=…&…&trackposition=…`. Pages route `page` links by their actionid themselves
 * (9002 book detail by bookid; 9004 book list by title, id, type, channel); `dynamic` links run here.
 */
object NdActionUtil {

    /** Parses an action link, or null when [action] is none. */
    fun parseUrl(action: String): NdAction? {
        val uri = Uri.parse(action)
        if (uri.scheme != "ndaction") return null
        val params = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
        return NdAction(params, params["trackposition"])
    }

    /** Runs [action] if it is a dynamic action and returns it; null for any other link. */
    fun parseAction(activity: FragmentActivity?, action: String): NdAction? {
        if (Uri.parse(action).host != "dynamic") return null
        val ndAction = parseUrl(action) ?: return null
        open(activity, ndAction)
        return ndAction
    }

    /** Runs any link: a web page in the web view, an action link by its actionid. */
    fun handleNdAction(activity: FragmentActivity, action: String?) {
        if (action.isNullOrBlank()) return
        if (action.startsWith("http")) {
            CDWebViewActivity.start(activity, action)
        } else {
            parseUrl(action)?.let { open(activity, it) }
        }
    }

    private fun open(context: Context?, action: NdAction) {
        val p = action.params
        when (p["actionid"]) {
            "9004" -> BookListActivity.start(context, p["title"] ?: "", p["id"] ?: "", p["type"] ?: "", p["channel"] ?: "0")
            "9002" -> BookDetailActivity.startById(context, p["bookid"] ?: "")
        }
    }
}
