/*
 * Declares an open class with no members, which other classes can extend.
 */
package com.tormelin.ereader.repository

open class Repository {
}
