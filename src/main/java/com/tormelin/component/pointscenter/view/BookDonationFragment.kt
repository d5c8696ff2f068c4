/*
 * Shows one donated book from a user's achievements. newInstance puts the book id, user id and
 * self flag into the arguments. onViewCreated wires closing and the certificate, then reloads that
 * user's achievements and binds the book whose id matches.
 */
package com.tormelin.component.pointscenter.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.tormelin.component.pointscenter.R

/** A donated book's detail over the achievements page; on the user's own page it is their donation certificate. */
class BookDonationFragment : Fragment(R.layout.cdc_pc_fragment_book_donation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<View>(R.id.donationCloseBtn).setOnClickListener {
            // Removes only this fragment, uncovering the page beneath it.
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        view.findViewById<View>(R.id.certificateView).visibility =
            if (args.getBoolean("isSelf")) View.VISIBLE else View.GONE
        // If the page fails to load or holds no book with this id, the views keep their layout
        // defaults.
        bindFromAchievements({ page -> page.bookList?.firstOrNull { it.id == args.getLong("bookId") } }) { v, book ->
            Glide.with(v).load(book.coverUrl).into(v.findViewById<ImageView>(R.id.donationCoverView))
            v.findViewById<TextView>(R.id.donationBookNameView).text = book.name
            // The count goes into the placeholder as text; for example, 3 copies becomes "3".
            v.findViewById<TextView>(R.id.donationCountView).text =
                getString(R.string.cdc_pc_donated_copies_placeholder, "${book.userDonateCount}")
        }
    }

    companion object {
        fun newInstance(bookId: Long, userId: Long, isSelf: Boolean) = BookDonationFragment().apply {
            arguments = Bundle().apply {
                putLong("bookId", bookId)
                putLong("userId", userId)
                putBoolean("isSelf", isSelf)
            }
        }
    }
}
