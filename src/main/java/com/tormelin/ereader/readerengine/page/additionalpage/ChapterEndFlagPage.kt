/*
 * Chapter-end flag page that carries only an optional flag view, exposed as a Java field.
 */
package com.tormelin.ereader.readerengine.page.additionalpage

class ChapterEndFlagPage : AdditionalPage() {
    @JvmField
    var flagView: ReadPageChapterEndFlagView? = null
}
